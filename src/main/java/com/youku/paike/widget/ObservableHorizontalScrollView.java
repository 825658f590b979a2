package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Both listeners are stored, but the edge and visibility branches are empty.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {
	
	private OnScrollListener scrollListener = null;
	
	private VisibilityChangedListener visibilityListener;
	
	public ObservableHorizontalScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			if (l <= 0) {
				// left edge reached; the listener is not notified
			} 
			// This assumes a single child. For example, a child 1000 wide, a view 400 wide and
			// scrollX 600 count as the right edge.
			if (getChildAt(0).getMeasuredWidth() <= getScrollX() + getWidth()) {
				// right edge reached; the listener is not notified
			}
		}
	}
	
	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibilityListener != null) {
			// the listener is not notified
		}
	}

	public void setVisibilityChangedListener(VisibilityChangedListener visibilityListener) {
		this.visibilityListener = visibilityListener;
	}

	/** Meant to hear of the strip reaching its left or right edge. */
	public interface OnScrollListener {
		void onScrollToLeftEdge();

		void onScrollToRightEdge();
	}

	/** Meant to hear of the strip being shown or hidden. */
	public interface VisibilityChangedListener {
		void onVisibilityChanged(int visibility);
	}
}
