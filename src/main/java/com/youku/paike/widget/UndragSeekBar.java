/*
 * A SeekBar subclass that adds no behavior: both constructors and the touch handler hand straight
 * to SeekBar.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class UndragSeekBar extends SeekBar {

    public UndragSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndragSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns SeekBar's own result, so dragging still changes progress as in the base class.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
