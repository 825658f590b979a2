/*
 * Stands for one segment on a slider bar. Its RelativeLayout parameters carry the segment's
 * position (leftMargin) and length (width), three flags say which parts may be dragged, and an
 * optional listener hears taps. Sorting sliders uses compareTo, which orders them by leftMargin.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.youku.paike.R;

public class Slider extends View implements Comparable {

    public String tip;
    
    public String label;
    
    public int maxValue;
    
    public int minValue;

    /** Where in the video (ms) the recording this slider stands for starts. */
    public int offset;
    
    /**
     * Only the leftMargin constructor creates these; with the other constructors the field stays
     * null until setParams is called, and compareTo would throw.
     */
    private RelativeLayout.LayoutParams params = null;
    
    private boolean leftDraggable = true;
    
    private boolean middleDraggable = true;
    
    private boolean rightDraggable = true;
    
    private SliderClickListener clickListener;
    
    /**
     * Starts full size in both directions at the given left margin, using the slider background
     * drawable.
     */
    public Slider(Context context, int leftMargin) {
        super(context);
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        setBackgroundResource(R.drawable.tad_filter_slider);
    }

    public Slider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public RelativeLayout.LayoutParams getParams() {
		return params;
	}

	public void setParams(RelativeLayout.LayoutParams params) {
		this.params = params;
	}
	
	public final boolean isLeftDraggable() {
		return leftDraggable;
	}

	public void setLeftDraggable(boolean leftDraggable) {
		this.leftDraggable = leftDraggable;
	}

	public final boolean isMiddleDraggable() {
		return middleDraggable;
	}

	public void setMiddleDraggable(boolean middleDraggable) {
		this.middleDraggable = middleDraggable;
	}

	public final boolean isRightDraggable() {
		return rightDraggable;
	}

	public void setRightDraggable(boolean rightDraggable) {
		this.rightDraggable = rightDraggable;
	}

	@Override
	public int compareTo(Object arg0) {
		Slider another = (Slider) arg0;
		// Ascending by left margin: 120 against 40 gives 80, so this slider sorts after the other,
		// and equal margins give 0. The argument must be a Slider.
		return this.params.leftMargin - another.getParams().leftMargin;
	}

	/**
	 * Clears all three drag flags at once; each can be set back on its own.
	 */
	public final void disableDrag() {
		this.leftDraggable = false;
		this.middleDraggable = false;
		this.rightDraggable = false;
	}

	public SliderClickListener getSliderClickListener() {
		return clickListener;
	}

	public void setSliderClickListener(SliderClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** Told when a slider is tapped without being dragged. */
	public interface SliderClickListener {
		void onSliderClick(Slider slider);
	}
}
