/*
 * Turns a standard SeekBar on its side. It swaps width and height when measuring and sizing, and
 * rotates the canvas before SeekBar draws. Touch Y is mapped to progress, with the top of the view
 * as the maximum. SeekBar's start and stop tracking hooks are reached by reflection, so tracking
 * callbacks still fire around each touch.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context contect) {
        super(contect);
    }

    public VerticalSeekBar(Context contect, AttributeSet attributeSet) {
        super(contect, attributeSet);
    }

    public VerticalSeekBar(Context contect, AttributeSet attributeSet, int defStyle) {
        super(contect, attributeSet, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by the view height brings the horizontal
        // drawing into the vertical bounds, with the bar's start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SeekBar measures with the specs swapped and the result is swapped back, so the measured
        // width is the bar's thickness and the height is its length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh) {
        // Sizes are passed to SeekBar swapped, to match the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldW);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (!isEnabled()) {
            return false;
        }
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
            try {
                // onStartTrackingTouch is not public on SeekBar, so it is looked up and called by
                // reflection. Any failure is only printed, and the touch still sets progress.
                Class<?> seekBar = Class.forName("android.widget.SeekBar");
                Method m = seekBar.getDeclaredMethod("onStartTrackingTouch");  
                m.setAccessible(true);
                m.invoke(this);
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            } catch (NoSuchMethodException e) {  
                e.printStackTrace();  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                e.printStackTrace();  
            } 
            // The top of the view is max and the bottom is 0: with max 100, height 200 and y 50,
            // progress is 100 - 25 = 75. A Y outside the view gives values outside 0 to max, which
            // are passed straight to setProgress.
            setProgress(getMax() - (int) (getMax() * evt.getY() / getHeight()));
            break;

        case MotionEvent.ACTION_MOVE:
            setProgress(getMax() - (int) (getMax() * evt.getY() / getHeight()));
            break;
            
        case MotionEvent.ACTION_UP:
            // Falls through to ACTION_CANCEL, so the stop hook runs after the final position is
            // set.
            setProgress(getMax() - (int) (getMax() * evt.getY() / getHeight()));
        case MotionEvent.ACTION_CANCEL:
            try {
                Class<?> seekBar = Class.forName("android.widget.SeekBar");
                Method m = seekBar.getDeclaredMethod("onStopTrackingTouch");  
                m.setAccessible(true);
                m.invoke(this);
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            } catch (NoSuchMethodException e) {  
                e.printStackTrace();  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            } catch (InvocationTargetException e) {  
                e.printStackTrace();  
            } 
            break;
        }
        // Claims every event while enabled, including actions the switch ignores.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the size-change path with the current size, so SeekBar places its thumb again
        // for the new progress in the swapped layout.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
