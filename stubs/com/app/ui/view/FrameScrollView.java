// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.ui.gesture.Scrollable;

/**
 * A FrameLayout whose content scrolls both ways like a ScrollView. Children are measured without
 * bound along the scroll axes; a MATCH_PARENT child is as wide as the viewport and at least as high.
 */
public class FrameScrollView extends FrameLayout implements Scrollable {

	private int mContentWidth = 0;
	private int mContentHeight = 0;
	private final ScrollEngine mEngine;

	public FrameScrollView(Context context) {
		this(context, null);
	}

	public FrameScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.scrollViewStyle);
		mEngine = new ScrollEngine(this, new ScrollEngine.Host() {
			@Override
			public int getMaxScrollX() {
				return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
			}

			@Override
			public int getMaxScrollY() {
				return Math.max(0, mContentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
			}

			@Override
			public int getScrollSlop() {
				return android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
			}

			@Override
			public void onStateChanged(ScrollState oldState, ScrollState newState) {
			}

			@Override
			public void onRelease(float velocityX, float velocityY) {
				mEngine.fling(velocityX, velocityY, null, null);
			}
		});
	}

	public void setHorizontalOverScrollMode(OverScrollMode mode) {
		mEngine.setOverScrollMode(true, mode);
	}

	public void setVerticalOverScrollMode(OverScrollMode mode) {
		mEngine.setOverScrollMode(false, mode);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int padW = getPaddingLeft() + getPaddingRight();
		final int padH = getPaddingTop() + getPaddingBottom();
		final int viewW = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padW);
		final int viewH = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padH);
		final boolean boundW = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		final boolean boundH = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int maxW = 0;
		int maxH = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int mw = lp.leftMargin + lp.rightMargin;
			int mh = lp.topMargin + lp.bottomMargin;
			int ws = axisSpec(lp.width, boundW ? viewW - mw : -1);
			int hs = axisSpec(lp.height, -1);
			child.measure(ws, hs);
			if (lp.height == LayoutParams.MATCH_PARENT && boundH && child.getMeasuredHeight() < viewH - mh) {
				child.measure(ws, MeasureSpec.makeMeasureSpec(viewH - mh, MeasureSpec.EXACTLY));
			}
			maxW = Math.max(maxW, child.getMeasuredWidth() + mw);
			maxH = Math.max(maxH, child.getMeasuredHeight() + mh);
		}
		setMeasuredDimension(resolveSize(Math.max(maxW + padW, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(maxH + padH, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = 0;
		int h = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			w = Math.max(w, child.getRight() + lp.rightMargin - getPaddingLeft());
			h = Math.max(h, child.getBottom() + lp.bottomMargin - getPaddingTop());
		}
		mContentWidth = w;
		mContentHeight = h;
		mEngine.clampScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEngine.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled()) {
			return super.onTouchEvent(ev);
		}
		final boolean wasDragging = mEngine.getState() == ScrollState.DRAG;
		if (mEngine.onTouchEvent(ev)) {
			if (!wasDragging) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	protected int computeVerticalScrollRange() {
		return mContentHeight;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContentWidth;
	}

	/**
	 * MATCH_PARENT: exactly the bound if there is one; WRAP_CONTENT: unbounded; else the size.
	 */
	private static int axisSpec(int size, int bound) {
		if (size >= 0) {
			return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}
		if (size == LayoutParams.MATCH_PARENT && bound >= 0) {
			return MeasureSpec.makeMeasureSpec(bound, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}
}
