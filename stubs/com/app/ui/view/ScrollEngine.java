// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.app.ui.gesture.Scrollable.OverScrollMode;
import com.app.ui.gesture.Scrollable.ScrollState;

/**
 * Scrolling shared by LinearScrollView and FrameScrollView: finger drags with over-scroll modes,
 * flings, springs back and smooth scrolls with finish/cancel callbacks, and the scroll state. The
 * view's scrollX/scrollY are the scroll position.
 */
final class ScrollEngine {

	interface Host {
		int getMaxScrollX();

		int getMaxScrollY();

		int getScrollSlop();

		void onStateChanged(ScrollState oldState, ScrollState newState);

		/** The finger left with this scroll velocity (px/s, positive = scroll position grows). */
		void onRelease(float velocityX, float velocityY);
	}

	private final View mView;
	private final Host mHost;
	private final OverScroller mScroller;
	private final int mMinFling;
	private final int mMaxFling;
	private VelocityTracker mTracker;
	private ScrollState mState = ScrollState.IDLE;
	private OverScrollMode mHorMode = OverScrollMode.AUTO;
	private OverScrollMode mVerMode = OverScrollMode.AUTO;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging = false;
	private Runnable mOnFinish;
	private Runnable mOnCancel;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mState != ScrollState.SLIDE) {
				return;
			}
			boolean more = mScroller.computeScrollOffset();
			mView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			if (more && !mScroller.isFinished()) {
				mView.postOnAnimation(this);
			} else {
				Runnable onFinish = mOnFinish;
				mOnFinish = null;
				mOnCancel = null;
				setState(ScrollState.IDLE);
				if (onFinish != null) {
					onFinish.run();
				}
			}
		}
	};

	ScrollEngine(View view, Host host) {
		mView = view;
		mHost = host;
		mScroller = new OverScroller(view.getContext());
		ViewConfiguration config = ViewConfiguration.get(view.getContext());
		mMinFling = config.getScaledMinimumFlingVelocity();
		mMaxFling = config.getScaledMaximumFlingVelocity();
	}

	ScrollState getState() {
		return mState;
	}

	void setOverScrollMode(boolean horizontal, OverScrollMode mode) {
		if (horizontal) {
			mHorMode = mode;
		} else {
			mVerMode = mode;
		}
	}

	boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mView.isEnabled() && exceedsSlop(ev)) {
				startDrag(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				release(ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			break;
		}
		return mDragging;
	}

	/**
	 * @return true when the event moved the content; otherwise the view handles it as a press
	 */
	boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mView.isEnabled() && exceedsSlop(ev)) {
				startDrag(ev);
			}
			if (mDragging) {
				dragBy(mLastX - ev.getX(), mLastY - ev.getY());
				mLastX = ev.getX();
				mLastY = ev.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				release(ev.getActionMasked() == MotionEvent.ACTION_UP);
				return true;
			}
			return false;
		}
		return mDragging;
	}

	/**
	 * Flings with the velocity, or springs back when the content is past its edges.
	 */
	void fling(float velocityX, float velocityY, Runnable onFinish, Runnable onCancel) {
		abortSlide();
		final int sx = mView.getScrollX();
		final int sy = mView.getScrollY();
		final int maxX = mHost.getMaxScrollX();
		final int maxY = mHost.getMaxScrollY();
		int vx = maxX > 0 && Math.abs(velocityX) >= mMinFling ? Math.round(velocityX) : 0;
		int vy = maxY > 0 && Math.abs(velocityY) >= mMinFling ? Math.round(velocityY) : 0;
		if (sx < 0 || sx > maxX || sy < 0 || sy > maxY) {
			mScroller.springBack(sx, sy, 0, maxX, 0, maxY);
		} else if (vx != 0 || vy != 0) {
			mScroller.fling(sx, sy, vx, vy, 0, maxX, 0, maxY);
		} else {
			setState(ScrollState.IDLE);
			if (onFinish != null) {
				onFinish.run();
			}
			return;
		}
		startSlide(onFinish, onCancel);
	}

	/**
	 * Scrolls by (dx, dy) over durationMs; the target stays within the content unless overScroll.
	 */
	void slideBy(int dx, int dy, int durationMs, boolean overScroll, Runnable onFinish, Runnable onCancel) {
		abortSlide();
		final int sx = mView.getScrollX();
		final int sy = mView.getScrollY();
		int tx = sx + dx;
		int ty = sy + dy;
		if (!overScroll) {
			tx = clamp(tx, mHost.getMaxScrollX());
			ty = clamp(ty, mHost.getMaxScrollY());
		}
		if (tx == sx && ty == sy) {
			setState(ScrollState.IDLE);
			if (onFinish != null) {
				onFinish.run();
			}
			return;
		}
		mScroller.startScroll(sx, sy, tx - sx, ty - sy, Math.max(durationMs, 0));
		startSlide(onFinish, onCancel);
	}

	/**
	 * Brings a resting position back within the content, e.g. after the content shrank.
	 */
	void clampScroll() {
		if (mState != ScrollState.IDLE) {
			return;
		}
		int x = clamp(mView.getScrollX(), mHost.getMaxScrollX());
		int y = clamp(mView.getScrollY(), mHost.getMaxScrollY());
		if (x != mView.getScrollX() || y != mView.getScrollY()) {
			mView.scrollTo(x, y);
		}
	}

	private void down(MotionEvent ev) {
		mDownX = mLastX = ev.getX();
		mDownY = mLastY = ev.getY();
		// A down the view got back from its own interception keeps the drag going.
		mDragging = mState == ScrollState.DRAG;
		if (mState == ScrollState.SLIDE && mView.isEnabled()) {
			// A finger on moving content stops it and holds it.
			abortSlide();
			mDragging = true;
			disallowParentIntercept();
			setState(ScrollState.DRAG);
		}
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastX = ev.getX();
		mLastY = ev.getY();
		disallowParentIntercept();
		setState(ScrollState.DRAG);
	}

	private void release(boolean up) {
		mDragging = false;
		float vx = 0;
		float vy = 0;
		if (up && mTracker != null) {
			mTracker.computeCurrentVelocity(1000, mMaxFling);
			vx = -mTracker.getXVelocity();
			vy = -mTracker.getYVelocity();
		}
		if (mTracker != null) {
			mTracker.recycle();
			mTracker = null;
		}
		mHost.onRelease(vx, vy);
	}

	private void dragBy(float dx, float dy) {
		int x = dragAxis(mView.getScrollX(), dx, mHost.getMaxScrollX(), mHorMode, mView.getWidth());
		int y = dragAxis(mView.getScrollY(), dy, mHost.getMaxScrollY(), mVerMode, mView.getHeight());
		mView.scrollTo(x, y);
	}

	private static int dragAxis(int current, float delta, int max, OverScrollMode mode, int size) {
		int next = Math.round(current + delta);
		if (!canOverScroll(mode, max)) {
			return clamp(next, max);
		}
		if (next < 0 || next > max) {
			// Past the edges the content follows the finger at half speed, up to half the view.
			next = Math.round(current + delta / 2);
			next = Math.max(-size / 2, Math.min(next, max + size / 2));
		}
		return next;
	}

	private static boolean canOverScroll(OverScrollMode mode, int max) {
		return mode == OverScrollMode.ALWAYS || (mode == OverScrollMode.AUTO && max > 0);
	}

	private boolean exceedsSlop(MotionEvent ev) {
		final float dx = Math.abs(ev.getX() - mDownX);
		final float dy = Math.abs(ev.getY() - mDownY);
		final int slop = mHost.getScrollSlop();
		if (dx > slop && dx > dy && (mHost.getMaxScrollX() > 0 || mHorMode == OverScrollMode.ALWAYS)) {
			return true;
		}
		return dy > slop && dy > dx && (mHost.getMaxScrollY() > 0 || mVerMode == OverScrollMode.ALWAYS);
	}

	private void startSlide(Runnable onFinish, Runnable onCancel) {
		mOnFinish = onFinish;
		mOnCancel = onCancel;
		setState(ScrollState.SLIDE);
		mView.removeCallbacks(mTick);
		mView.postOnAnimation(mTick);
	}

	private void abortSlide() {
		if (mState != ScrollState.SLIDE) {
			return;
		}
		mScroller.abortAnimation();
		mView.removeCallbacks(mTick);
		Runnable onCancel = mOnCancel;
		mOnFinish = null;
		mOnCancel = null;
		if (onCancel != null) {
			onCancel.run();
		}
	}

	private void setState(ScrollState state) {
		if (state == mState) {
			return;
		}
		ScrollState old = mState;
		mState = state;
		mHost.onStateChanged(old, state);
	}

	private void track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mTracker != null) {
			mTracker.clear();
		}
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(ev);
	}

	private void disallowParentIntercept() {
		ViewParent parent = mView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, Math.max(max, 0)));
	}
}
