package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.app.ui.view.HatGridView;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;

/**
 * 网络列表的基类: the list's ListAdapter loads its items page by page. A refresh clears the items
 * and loads the first page under the first-loading view; a page ending with hasMore shows the
 * loading-more footer, and scrolling it into sight loads the next page. A list without items shows
 * the adapter's empty view, or the error view when a list fetched from the net found no network.
 * Pulling the list down past its top refreshes it (lists fetched from the net only).
 */
public class WebListView extends HatGridView {

	/**
	 * DARK draws the list's own texts and icons dark, for light backgrounds; LIGHT the other way.
	 */
	public enum UiStyle {
		DARK, LIGHT
	}

	public enum PullRefreshState {
		NO_REFRESH, PULL_DOWN, RELEASE_TO_REFRESH, REFRESHING, REFRESHED
	}

	private static final int SUGGESTED_COUNT = 20;
	private static final int REFRESHED_TIP_DURATION = 500;

	public static abstract class ListAdapter extends HatGridView.GridAdapter {

		private WebListView mListView;
		private boolean mLoading = false;
		private boolean mHasMore = true;
		// True once a load has started since the items were last cleared.
		private boolean mLoadStarted = false;
		private int mCountBeforeLoad = 0;

		/**
		 * Loads the next items; the adapter reports the end with notifyLoadingDone.
		 */
		protected abstract void onLoadMoreItems(int suggestedCount);

		protected abstract void onClearAllItems();

		public void notifyLoadingDone(boolean hasMore) {
			mLoading = false;
			mHasMore = hasMore;
			notifyItemsChanged();
			if (mListView != null && mListView.getAdapter() == this) {
				mListView.onLoadingDone(getItemCount() > mCountBeforeLoad);
			}
		}

		/**
		 * Clears the items and loads them again.
		 */
		public void adapterRefresh() {
			onClearAllItems();
			mLoading = false;
			mHasMore = true;
			mLoadStarted = false;
			loadMore();
		}

		private void loadMore() {
			if (mLoading) {
				return;
			}
			mLoading = true;
			mLoadStarted = true;
			mCountBeforeLoad = getItemCount();
			notifyItemsChanged();
			if (mListView != null && mListView.getAdapter() == this) {
				mListView.updateFootView();
			}
			onLoadMoreItems(SUGGESTED_COUNT);
		}
	}

	private UiStyle mUiStyle = UiStyle.DARK;
	private PullRefreshState mPullRefreshState = PullRefreshState.NO_REFRESH;
	private boolean mShowFirstLoading = true;
	private final FrameLayout mPullFrame;
	private final View mPullView;
	private final View mLoadingMoreView;
	private View mFirstLoadingView;
	private View mErrorView;
	private final int mPullViewHeight;
	private final int mTouchSlop;
	private boolean mPulling = false;
	private float mPullStartY;
	private final Rect mVisibleRect = new Rect();

	private final Runnable mCheckLoadMore = new Runnable() {
		@Override
		public void run() {
			checkLoadMore();
		}
	};

	public WebListView(Context context) {
		this(context, null);
	}

	public WebListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		// The pull view keeps its own height and shows from its bottom edge as the frame above the
		// hat grows.
		mPullFrame = new FrameLayout(context);
		mPullView = inflater.inflate(R.layout.general__web_pull_refresh_view, mPullFrame, false);
		mPullView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPullViewHeight = mPullView.getMeasuredHeight();
		mPullFrame.addView(mPullView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				mPullViewHeight, Gravity.BOTTOM));
		setHeadView(mPullFrame);
		setPullDistance(0);

		mLoadingMoreView = inflater.inflate(R.layout.general__web_loading_more_view, this, false);
		setFootView(mLoadingMoreView);
		mLoadingMoreView.setVisibility(GONE);
		setUiStyle(mUiStyle);
	}

	public void setUiStyle(UiStyle style) {
		mUiStyle = style;
		final int color = style == UiStyle.DARK ? 0xff666666 : 0xffffffff;
		int[] tips = { R.id.general__web_pull_refresh_view__pull_down_tip,
				R.id.general__web_pull_refresh_view__release_tip,
				R.id.general__web_pull_refresh_view__refreshing_tip,
				R.id.general__web_pull_refresh_view__refreshed_tip };
		for (int id : tips) {
			((TextView) mPullView.findViewById(id)).setTextColor(color);
		}
		((ImageView) mPullView.findViewById(R.id.general__web_pull_refresh_view__icon))
				.setImageResource(style == UiStyle.DARK ? R.drawable.general__web_pull_refresh_view__icon
						: R.drawable.general__web_pull_refresh_view__icon_light);
		updatePullView();
	}

	@Override
	public void setAdapter(HatGridView.GridAdapter adapter) {
		if (adapter instanceof ListAdapter) {
			((ListAdapter) adapter).mListView = this;
		}
		super.setAdapter(adapter);
		updateFootView();
	}

	@Override
	public ListAdapter getAdapter() {
		return (ListAdapter) super.getAdapter();
	}

	public PullRefreshState getPullRefreshState() {
		return mPullRefreshState;
	}

	/**
	 * Clears the items and loads them again under the first-loading view.
	 */
	public void refresh() {
		refresh(true);
	}

	/**
	 * Clears the items and loads them again; showFirstLoading false loads with no first-loading
	 * view.
	 */
	public void refresh(boolean showFirstLoading) {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return;
		}
		mShowFirstLoading = showFirstLoading;
		adapter.adapterRefresh();
	}

	/**
	 * Refreshes only a list that has no items and is not loading.
	 */
	public void refreshOnlyByEmpty() {
		ListAdapter adapter = getAdapter();
		if (adapter != null && adapter.getItemCount() == 0 && !adapter.mLoading) {
			refresh();
		}
	}

	/**
	 * Lists fetched from the net can be pulled to refresh and show the error view when no
	 * network was found.
	 */
	protected boolean isFetchDataFromNet() {
		return true;
	}

	@Override
	protected View obtainEmptyView(View convertView) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || !adapter.mLoadStarted
				|| mPullRefreshState == PullRefreshState.REFRESHING) {
			return null;
		}
		if (adapter.mLoading) {
			if (!mShowFirstLoading) {
				return null;
			}
			if (mFirstLoadingView == null) {
				mFirstLoadingView = LayoutInflater.from(getContext()).inflate(
						R.layout.general__web_first_loading_view, this, false);
			}
			return mFirstLoadingView;
		}
		if (isFetchDataFromNet() && !NetWorkUtils.isNetworkConnected(getContext())) {
			if (mErrorView == null) {
				mErrorView = LayoutInflater.from(getContext()).inflate(R.layout.general__web_error_view, this, false);
				mErrorView.findViewById(R.id.general__dk_web_error_view__refresh).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								refresh();
							}
						});
			}
			return mErrorView;
		}
		return super.obtainEmptyView(convertView == mFirstLoadingView || convertView == mErrorView ? null
				: convertView);
	}

	@Override
	protected void onContentScrolled() {
		checkLoadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPullStartY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mPullStartY > mTouchSlop && !canScrollVertically(-1)) {
				mPulling = true;
				mPullStartY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setPullRefreshState(PullRefreshState.PULL_DOWN);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The list follows the finger at half its speed.
			int distance = Math.max(0, Math.round((ev.getY() - mPullStartY) / 2));
			setPullDistance(distance);
			setPullRefreshState(distance >= mPullViewHeight ? PullRefreshState.RELEASE_TO_REFRESH
					: PullRefreshState.PULL_DOWN);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& mPullRefreshState == PullRefreshState.RELEASE_TO_REFRESH) {
				setPullDistance(mPullViewHeight);
				setPullRefreshState(PullRefreshState.REFRESHING);
				refresh(false);
			} else {
				setPullDistance(0);
				setPullRefreshState(PullRefreshState.NO_REFRESH);
			}
			break;
		}
		return true;
	}

	private boolean canPull() {
		return isEnabled() && isFetchDataFromNet() && getAdapter() != null
				&& (mPulling || mPullRefreshState == PullRefreshState.NO_REFRESH);
	}

	private void onLoadingDone(boolean itemsAdded) {
		updateFootView();
		if (mPullRefreshState == PullRefreshState.REFRESHING) {
			setPullRefreshState(PullRefreshState.REFRESHED);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPullRefreshState == PullRefreshState.REFRESHED) {
						setPullDistance(0);
						setPullRefreshState(PullRefreshState.NO_REFRESH);
					}
				}
			}, REFRESHED_TIP_DURATION);
		}
		// A page that brought items may leave the footer in sight: the next page then loads too.
		// A page that brought none waits for the user to scroll.
		if (itemsAdded) {
			UiUtils.runAfterLayout(this, mCheckLoadMore);
		}
	}

	private void updateFootView() {
		ListAdapter adapter = getAdapter();
		boolean show = adapter != null && adapter.mHasMore && adapter.getItemCount() > 0;
		mLoadingMoreView.setVisibility(show ? VISIBLE : GONE);
	}

	private void checkLoadMore() {
		ListAdapter adapter = getAdapter();
		if (adapter == null || adapter.mLoading || !adapter.mHasMore || adapter.getItemCount() == 0) {
			return;
		}
		if (mLoadingMoreView.isShown() && mLoadingMoreView.getLocalVisibleRect(mVisibleRect)) {
			adapter.loadMore();
		}
	}

	private void setPullRefreshState(PullRefreshState state) {
		mPullRefreshState = state;
		updatePullView();
	}

	private void updatePullView() {
		showIf(R.id.general__web_pull_refresh_view__pull_down_tip, mPullRefreshState == PullRefreshState.PULL_DOWN);
		showIf(R.id.general__web_pull_refresh_view__release_tip,
				mPullRefreshState == PullRefreshState.RELEASE_TO_REFRESH);
		showIf(R.id.general__web_pull_refresh_view__refreshing_tip, mPullRefreshState == PullRefreshState.REFRESHING);
		showIf(R.id.general__web_pull_refresh_view__refreshed_tip, mPullRefreshState == PullRefreshState.REFRESHED);
		View icon = mPullView.findViewById(R.id.general__web_pull_refresh_view__icon);
		icon.setVisibility(mPullRefreshState == PullRefreshState.PULL_DOWN
				|| mPullRefreshState == PullRefreshState.RELEASE_TO_REFRESH ? VISIBLE : INVISIBLE);
		icon.setRotation(mPullRefreshState == PullRefreshState.RELEASE_TO_REFRESH ? 180 : 0);
	}

	private void showIf(int id, boolean show) {
		mPullView.findViewById(id).setVisibility(show ? VISIBLE : GONE);
	}

	private void setPullDistance(int distance) {
		mPullFrame.getLayoutParams().height = distance;
		mPullFrame.requestLayout();
	}
}
