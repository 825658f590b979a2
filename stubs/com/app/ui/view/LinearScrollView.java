// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;

/**
 * Lays its children end to end like a LinearLayout and scrolls them along its orientation.
 * MATCH_PARENT children get the viewport's length (pages), WRAP_CONTENT children their own. The
 * scroll position is the view's scrollX/scrollY; the Scroller's hooks and the OnScrollListener hear
 * every state change and scroll.
 */
public class LinearScrollView extends ViewGroup implements Scrollable {

	private int mOrientation = LinearLayout.HORIZONTAL;
	private boolean mThumbEnabled = true;
	private int mContentLength = 0;
	private OnScrollListener mOnScrollListener;
	private Scroller mScroller;
	private final ScrollEngine mEngine;

	/**
	 * Reacts to the scrolling: its hooks run on each state change and scroll, and the release of a
	 * finger goes through slide(velocityX, velocityY, ...), which flings by default.
	 */
	public class Scroller {

		protected void onScrollStateChanged(ScrollState oldState, ScrollState newState) {
		}

		protected void onScroll(boolean viewportChanged) {
		}

		protected int getScrollSlop() {
			return ViewConfiguration.get(LinearScrollView.this.getContext()).getScaledTouchSlop();
		}

		protected void slide(float velocityX, float velocityY, Runnable onFinish, Runnable onCancel) {
			mEngine.fling(velocityX, velocityY, onFinish, onCancel);
		}

		/**
		 * Scrolls by (dx, dy) over durationMs; with overScroll false the target stays within the
		 * content.
		 */
		protected void slide(int dx, int dy, int durationMs, boolean overScroll, Runnable onFinish,
				Runnable onCancel) {
			mEngine.slideBy(dx, dy, durationMs, overScroll, onFinish, onCancel);
		}
	}

	public LinearScrollView(Context context) {
		this(context, null);
	}

	public LinearScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.scrollViewStyle);
		mEngine = new ScrollEngine(this, new ScrollEngine.Host() {
			@Override
			public int getMaxScrollX() {
				return isHorizontal() ? Math.max(0, mContentLength - viewportWidth()) : 0;
			}

			@Override
			public int getMaxScrollY() {
				return isHorizontal() ? 0 : Math.max(0, mContentLength - viewportHeight());
			}

			@Override
			public int getScrollSlop() {
				return scroller().getScrollSlop();
			}

			@Override
			public void onStateChanged(ScrollState oldState, ScrollState newState) {
				scroller().onScrollStateChanged(oldState, newState);
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(LinearScrollView.this, oldState, newState);
				}
			}

			@Override
			public void onRelease(float velocityX, float velocityY) {
				scroller().slide(velocityX, velocityY, null, null);
			}
		});
		updateThumb();
	}

	protected Scroller newScroller() {
		return new Scroller();
	}

	public void setOrientation(int orientation) {
		if (mOrientation != orientation) {
			mOrientation = orientation;
			updateThumb();
			requestLayout();
		}
	}

	public void setThumbEnabled(boolean enabled) {
		mThumbEnabled = enabled;
		updateThumb();
	}

	public void setHorizontalOverScrollMode(OverScrollMode mode) {
		mEngine.setOverScrollMode(true, mode);
	}

	public void setVerticalOverScrollMode(OverScrollMode mode) {
		mEngine.setOverScrollMode(false, mode);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	/**
	 * The visible part of the content, in the children's coordinates.
	 */
	public Rect getViewportBounds() {
		return new Rect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(),
				getScrollX() + getWidth() - getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
	}

	public int getContentWidth() {
		return isHorizontal() ? mContentLength : viewportWidth();
	}

	public boolean isChildViewable(int index) {
		View child = getChildAt(index);
		if (child == null || child.getVisibility() == GONE) {
			return false;
		}
		return Rect.intersects(getViewportBounds(),
				new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
	}

	public void scrollSmoothlyTo(int x, int y, int durationMs, Runnable onFinish, Runnable onCancel) {
		mEngine.slideBy(x - getScrollX(), y - getScrollY(), durationMs, false, onFinish, onCancel);
	}

	public void scrollSmoothlyBy(int dx, int dy, int durationMs, Runnable onFinish, Runnable onCancel) {
		mEngine.slideBy(dx, dy, durationMs, false, onFinish, onCancel);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		scroller().onScroll(true);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, true);
		}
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
				// The press turned into a drag: it is no longer a click.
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final boolean hor = isHorizontal();
		final int alongSpec = hor ? widthMeasureSpec : heightMeasureSpec;
		final int acrossSpec = hor ? heightMeasureSpec : widthMeasureSpec;
		final int alongPad = hor ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		final int acrossPad = hor ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
		final int alongMode = MeasureSpec.getMode(alongSpec);
		final int viewport = Math.max(0, MeasureSpec.getSize(alongSpec) - alongPad);

		int content = 0;
		int across = 0;
		boolean matchAcross = false;
		final int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			int alongMargins = hor ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
			int acrossMargins = hor ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
			int alongSize = hor ? lp.width : lp.height;
			int acrossSize = hor ? lp.height : lp.width;
			int childAlongSpec;
			if (alongSize == LayoutParams.MATCH_PARENT) {
				childAlongSpec = alongMode == MeasureSpec.UNSPECIFIED
						? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(Math.max(0, viewport - alongMargins), MeasureSpec.EXACTLY);
			} else if (alongSize == LayoutParams.WRAP_CONTENT) {
				childAlongSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else {
				childAlongSpec = MeasureSpec.makeMeasureSpec(alongSize, MeasureSpec.EXACTLY);
			}
			int childAcrossSpec = getChildMeasureSpec(acrossSpec, acrossPad + acrossMargins, acrossSize);
			child.measure(hor ? childAlongSpec : childAcrossSpec, hor ? childAcrossSpec : childAlongSpec);
			content += (hor ? child.getMeasuredWidth() : child.getMeasuredHeight()) + alongMargins;
			across = Math.max(across, (hor ? child.getMeasuredHeight() : child.getMeasuredWidth()) + acrossMargins);
			matchAcross |= acrossSize == LayoutParams.MATCH_PARENT;
		}
		mContentLength = content;
		final int alongResult = resolveSize(content + alongPad, alongSpec);
		final int acrossResult = resolveSize(across + acrossPad, acrossSpec);

		if (matchAcross && MeasureSpec.getMode(acrossSpec) != MeasureSpec.EXACTLY) {
			// Children filling the cross axis get the final cross size, as in a LinearLayout.
			final int acrossInner = acrossResult - acrossPad;
			for (int i = 0; i < count; ++i) {
				View child = getChildAt(i);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				if (child.getVisibility() == GONE || (hor ? lp.height : lp.width) != LayoutParams.MATCH_PARENT) {
					continue;
				}
				int acrossMargins = hor ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
				int acrossChild = MeasureSpec.makeMeasureSpec(Math.max(0, acrossInner - acrossMargins), MeasureSpec.EXACTLY);
				int alongChild = MeasureSpec.makeMeasureSpec(hor ? child.getMeasuredWidth() : child.getMeasuredHeight(),
						MeasureSpec.EXACTLY);
				child.measure(hor ? alongChild : acrossChild, hor ? acrossChild : alongChild);
			}
		}
		setMeasuredDimension(hor ? alongResult : acrossResult, hor ? acrossResult : alongResult);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final boolean hor = isHorizontal();
		int pos = hor ? getPaddingLeft() : getPaddingTop();
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (hor) {
				int left = pos + lp.leftMargin;
				int top = getPaddingTop() + lp.topMargin;
				child.layout(left, top, left + w, top + h);
				pos = left + w + lp.rightMargin;
			} else {
				int top = pos + lp.topMargin;
				int left = getPaddingLeft() + lp.leftMargin;
				child.layout(left, top, left + w, top + h);
				pos = top + h + lp.bottomMargin;
			}
		}
		mEngine.clampScroll();
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return isHorizontal() ? mContentLength : super.computeHorizontalScrollRange();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return isHorizontal() ? viewportWidth() : super.computeHorizontalScrollExtent();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return isHorizontal() ? super.computeVerticalScrollRange() : mContentLength;
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return isHorizontal() ? super.computeVerticalScrollExtent() : viewportHeight();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LinearLayout.LayoutParams;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LinearLayout.LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return isHorizontal()
				? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams ? new LinearLayout.LayoutParams((MarginLayoutParams) p)
				: new LinearLayout.LayoutParams(p);
	}

	private Scroller scroller() {
		if (mScroller == null) {
			mScroller = newScroller();
		}
		return mScroller;
	}

	private boolean isHorizontal() {
		return mOrientation == LinearLayout.HORIZONTAL;
	}

	private int viewportWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int viewportHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void updateThumb() {
		setHorizontalScrollBarEnabled(mThumbEnabled && isHorizontal());
		setVerticalScrollBarEnabled(mThumbEnabled && !isHorizontal());
	}
}
