/*
 * Provides a RelativeLayout that reports each size change to one optional listener, passing the
 * new and old width and height after the superclass has handled it.
 */
package com.youku.paike.videoinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout {
	private OnResizeListener resizeListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, a size change is handled by RelativeLayout alone.
		if (this.resizeListener != null) {
			OnResizeListener listener = this.resizeListener;
			listener.onResize(w, h, oldw, oldh);
		}
	}

	public void setOnResizeListener(OnResizeListener listener) {
		// Replaces any earlier listener; passing null stops the callbacks.
		this.resizeListener = listener;
	}

	/**
	 * ResizeLayout 尺寸变化（如软键盘弹出或收起）时的回调
	 */
	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
}
