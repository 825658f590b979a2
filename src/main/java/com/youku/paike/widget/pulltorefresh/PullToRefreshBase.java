package com.youku.paike.widget.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.R;

/**
 * A vertical layout holding a pull header above a refreshable view. Dragging the refreshable view
 * down while it shows its top pulls the header out; releasing it past the header's height starts
 * a refresh and calls the OnRefreshListener, and onRefreshComplete hides the header again.
 * Child views a layout puts inside this view go into the refreshable view when it is a plain
 * ViewGroup (a ScrollView).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** The header is hidden or being pulled but not far enough to refresh. */
	public static final int STATE_PULL_TO_REFRESH = 0;
	/** The header is pulled out far enough: releasing it starts a refresh. */
	public static final int STATE_RELEASE_TO_REFRESH = 1;
	/** A refresh is running. */
	public static final int STATE_REFRESHING = 2;

	/** Pulled distance is this many times the finger's distance. */
	private static final float FRICTION = 2.0f;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mHeaderSubText;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private boolean mViewsAdded;

	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_PULL_TO_REFRESH;
	private boolean mHeaderVisible = true;
	private boolean mBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeaderText = new TextView(context);
		mHeaderText.setId(R.id.pull_to_refresh_text);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		texts.addView(mHeaderText);
		mHeaderSubText = new TextView(context);
		mHeaderSubText.setId(R.id.pull_to_refresh_sub_text);
		mHeaderSubText.setVisibility(View.GONE);
		texts.addView(mHeaderSubText);
		mHeader.addView(texts);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mViewsAdded = true;
	}

	/** Builds the view this layout refreshes. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so that a drag down pulls the header. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The frame around the refreshable view, where empty views go. */
	protected final FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return mState == STATE_REFRESHING;
	}

	/**
	 * Shows the refreshing header and, unless a refresh already runs, calls the refresh listener
	 * once the current call returns.
	 */
	public final void setRefreshing() {
		if (isRefreshing()) {
			return;
		}
		setState(STATE_REFRESHING);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isRefreshing() && mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
		});
	}

	/** Ends the refresh: the header goes back to its pull text and hides. */
	public void onRefreshComplete() {
		if (mState != STATE_PULL_TO_REFRESH) {
			setState(STATE_PULL_TO_REFRESH);
		}
	}

	/** Hides (true) or shows (false) the built-in header while pulling and refreshing. */
	public final void setHeaderInVisible(boolean invisible) {
		mHeaderVisible = !invisible;
		setHeaderHeight(mHeaderVisible && isRefreshing() ? mHeaderHeight : 0);
	}

	protected final TextView getHeaderSubTextView() {
		return mHeaderSubText;
	}

	protected final int getState() {
		return mState;
	}

	/** Moves to a state and shows it on the header; subclasses pass it on. */
	protected void setState(int state) {
		mState = state;
		switch (state) {
			case STATE_REFRESHING:
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				mHeaderProgress.setVisibility(View.VISIBLE);
				setHeaderHeight(mHeaderVisible ? mHeaderHeight : 0);
				break;
			case STATE_RELEASE_TO_REFRESH:
				mHeaderText.setText(R.string.pull_to_refresh_release_label);
				mHeaderProgress.setVisibility(View.GONE);
				break;
			default:
				mHeaderText.setText(R.string.pull_to_refresh_pull_label);
				mHeaderProgress.setVisibility(View.GONE);
				if (!mBeingDragged) {
					setHeaderHeight(0);
				}
				break;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeader.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			mHeader.setLayoutParams(params);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from a layout file go into a refreshable ViewGroup such as a ScrollView.
		if (mViewsAdded && mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mBeingDragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
			default:
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || isRefreshing()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (mBeingDragged || (event.getY() - mInitialY > mTouchSlop && isReadyForPull())) {
					mBeingDragged = true;
					int pulled = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
					setHeaderHeight(mHeaderVisible ? pulled : 0);
					int state = pulled >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
					if (state != mState) {
						setState(state);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					if (mState == STATE_RELEASE_TO_REFRESH) {
						setRefreshing();
					} else {
						setState(STATE_PULL_TO_REFRESH);
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}
}
