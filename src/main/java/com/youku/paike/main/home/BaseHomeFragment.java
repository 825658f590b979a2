/*
 * Builds a paged, pull-to-refresh list of timeline videos that subclasses customise. onCreateView
 * runs onPrepare, createContentView and initView in that order: onPrepare creates the HomeLoader
 * and HomeAdapter, and the other two build and wire the views. HomeLoader fetches pages over HTTP
 * into its own list, HomeAdapter reads that list directly, and each finished request comes back
 * through onPageLoaded, which updates the list, footer and empty text. Pull-to-refresh calls
 * refresh and scrolling to the end calls loadMore. The refreshing flag is written by both the
 * loader and the fragment. Only the newest request's result is ever applied; cancel drops it when
 * the view goes away.
 */
package com.youku.paike.main.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseFragment;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.po.TimelineVideo;
import com.youku.paike.po.TimelineVideoInfoEntity;
import com.youku.paike.videoinfo.VideoNavigator;
import com.youku.paike.widget.pulltorefresh.PullRefreshHeader;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 首页类页面的基类：一个可下拉刷新的视频时间线列表（rootView 里的 R.id.refreshable_view）和列表为空时的
 * 提示（R.id.empty）。子类在 createContentView() 里建 rootView；getTitleText() 给出时间线的地址，
 * getLoader() 从那里按页加载（TimelineVideoInfoEntity），点一项打开它的视频。
 * shouldAddHeader() 时下拉的状态显示在 createHeaderView() 建的 headerView 里（子类把它放到页面上），
 * shouldAddFooter() 时列表底部在加载下一页的时候显示进度。
 */
public abstract class BaseHomeFragment extends BaseFragment {

	/** 每页的条数 */
	static final int PAGE_SIZE = 20;

	/**
	 * createContentView in the subclass must set this; initView then looks up
	 * R.id.refreshable_view and R.id.empty inside it.
	 */
	protected ViewGroup rootView;
	/**
	 * Stays null unless the subclass calls createHeaderView. initView attaches it only when it is
	 * non-null and shouldAddHeader returns true.
	 */
	protected PullRefreshHeader headerView;
	protected HomeRefreshView refreshView;
	protected TextView emptyText;
	/** 正在加载第一页 */
	protected boolean refreshing = false;

	private HomeLoader mLoader;
	private HomeAdapter mAdapter;
	/**
	 * Null when shouldAddFooter is false, which is why onScroll and onPageLoaded check it first.
	 */
	private View mFooterView;

	/** 下拉的状态是否显示在 headerView 里 */
	protected abstract boolean shouldAddHeader();

	/** 列表底部是否显示加载下一页的进度 */
	protected abstract boolean shouldAddFooter();

	/** 时间线的地址，也是记下刷新时间用的名字 */
	protected abstract String getTitleText();

	/** 页面重新显示时调用：需要时重新加载，或结束还在显示的刷新 */
	protected abstract void reloadIfNeeded();

	/** 宿主 Activity 建好之后调用一次 */
	protected abstract void onHostAttached();

	/** 建 rootView：填充页面的布局，放好 headerView */
	protected abstract void createContentView();

	/** 建视图之前调用：准备加载器和列表的适配器 */
	protected void onPrepare() {
		// getTitleText is read only once, here. Pointing the page at another address later needs
		// HomeLoader.setUrl.
		mLoader = new HomeLoader(this, getTitleText());
		mAdapter = new HomeAdapter(this);
	}

	/** 建 headerView：随下拉状态显示提示文字的头部 */
	protected void createHeaderView() {
		headerView = new PullRefreshHeader(hostActivity, getString(R.string.refresh_pulltorefresh),
				getString(R.string.refresh_released_to_refresh), getString(R.string.refresh_loading));
	}

	/** 收 EventBus 的事件（已经收着时什么也不做） */
	protected void registerEventBus() {
		// The isRegistered check avoids registering twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	protected HomeLoader getLoader() {
		return mLoader;
	}

	protected BaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: initView installs the mAdapter that onPrepare created, and it reads
		// the rootView that createContentView set.
		onPrepare();
		createContentView();
		initView();
		return rootView;
	}

	@Override
	public void initView() {
		// The cast requires the layout to use HomeRefreshView for this id.
		refreshView = (HomeRefreshView) rootView.findViewById(R.id.refreshable_view);
		emptyText = (TextView) rootView.findViewById(R.id.empty);
		ListView list = refreshView.getRefreshableView();
		if (shouldAddHeader() && headerView != null) {
			// 下拉状态由页面上的 headerView 显示，列表自己的头部隐藏
			refreshView.setHeaderInVisible(true);
			refreshView.setMoniterHeaderView(headerView);
		}
		if (shouldAddFooter()) {
			mFooterView = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyleSmall);
			mFooterView.setVisibility(View.GONE);
			// Passing false for isSelectable keeps clicks on the spinner from counting as item
			// clicks. The footer is added before setAdapter because older Android versions require
			// that order.
			list.addFooterView(mFooterView, null, false);
		}
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for header rows. For the footer it yields null, which
				// the instanceof check filters out.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof TimelineVideoInfoEntity) {
					TimelineVideo video = ((TimelineVideoInfoEntity) item).getVideo();
					if (video != null && !TextUtils.isEmpty(video.getVid())) {
						VideoNavigator.playVideo(hostActivity, video.getVid());
					}
				}
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚到最后一项时接着加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mLoader.hasMore()
						&& !mLoader.isLoading()) {
					if (mFooterView != null) {
						// The footer is shown before the request starts, and onPageLoaded hides it
						// again.
						mFooterView.setVisibility(View.VISIBLE);
					}
					mLoader.loadMore();
				}
			}
		});
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// refresh returns at once if the same first page is already loading.
				mLoader.refresh();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The subclass hook runs first. The list starts in the refreshing state only when nothing
		// has loaded yet.
		onHostAttached();
		if (mLoader.getData().isEmpty()) {
			refreshView.setRefreshing();
		}
	}

	@Override
	public void onVisibilityChanged(boolean isVisibleToUser) {
		super.onVisibilityChanged(isVisibleToUser);
		// Visibility callbacks can arrive before initView has run; the null check keeps
		// reloadIfNeeded from touching views that do not exist yet.
		if (isVisibleToUser && refreshView != null) {
			reloadIfNeeded();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图不在了，还没回来的结果不再交给它
		mLoader.cancel();
		refreshing = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/** 一页加载完（success 为 false 时列表不变） */
	final void onPageLoaded(boolean success) {
		// The flag is cleared on every outcome, including failure and the case with no view.
		refreshing = false;
		// refreshView is null until initView runs.
		if (refreshView == null) {
			return;
		}
		// The pull indicator and footer are reset even after a failure, when the data itself has
		// not changed.
		refreshView.onRefreshComplete();
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}
		mAdapter.notifyDataSetChanged();
		// The empty text follows the loader's data after both success and failure.
		emptyText.setVisibility(mLoader.getData().isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 首页的下拉刷新列表。setup 给出它显示的数据的名字（地址），上次刷新的时间记在这个名字下。
	 */
	public static class HomeRefreshView extends PullToRefreshListView {

		public HomeRefreshView(Context context) {
			super(context);
		}

		public HomeRefreshView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** url 为列表数据的地址；showTime 时在头部显示上次刷新的时间 */
		public void setup(String url, boolean showTime) {
			loadData(url, showTime);
		}
	}

	/**
	 * 按页加载时间线：refresh() 重新加载第一页并替换列表，loadMore() 把下一页接在后面。
	 * 地址加上 pg（页号，从 1 起）和 pz（每页条数）参数，响应里 "results" 的每一项是一个 TimelineVideoInfoEntity。
	 */
	public static class HomeLoader {

		private final BaseHomeFragment mFragment;
		/**
		 * This list is shared with HomeAdapter and getData. It is typed Object because getItems is
		 * untyped, but getView casts each item to TimelineVideoInfoEntity.
		 */
		private final List<Object> mData = new ArrayList<Object>();
		private String mUrl;
		/**
		 * The request whose result will be used; while it is non-null, isLoading is true and
		 * loadMore does nothing.
		 */
		private HttpRequestTask mTask;
		/**
		 * Lets refresh recognise a duplicate request for the first page.
		 */
		private String mTaskUrl;
		/**
		 * Last page loaded successfully; 0 before any page has loaded.
		 */
		private int mPage = 0;
		/**
		 * Stays false until a page succeeds, so loadMore does nothing before the first successful
		 * refresh.
		 */
		private boolean mHasMore = false;

		HomeLoader(BaseHomeFragment fragment, String url) {
			mFragment = fragment;
			mUrl = url;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		/** 已加载的项，列表显示的就是它 */
		public List<Object> getData() {
			return mData;
		}

		public boolean hasMore() {
			return mHasMore;
		}

		public boolean isLoading() {
			return mTask != null;
		}

		/** 重新加载第一页；同一个地址的第一页正在加载时不再发一次 */
		public void refresh() {
			String url = pageUrl(1);
			// A refresh while loadMore is running uses a different address, so it replaces mTask
			// and the older request's result is dropped.
			if (mTask != null && url.equals(mTaskUrl)) {
				return;
			}
			// Only refresh sets this flag; onPageLoaded clears it.
			mFragment.refreshing = true;
			load(url, 1);
		}

		/** 还有下一页且没在加载时，加载下一页 */
		public void loadMore() {
			if (mHasMore && mTask == null) {
				// Example: after page 2 succeeds, mPage is 2 and this requests page 3. If that
				// fails, mPage stays 2, so the next attempt asks for page 3 again.
				load(pageUrl(mPage + 1), mPage + 1);
			}
		}

		/** 丢下正在进行的加载，它的结果不再用 */
		void cancel() {
			mTask = null;
			mTaskUrl = null;
		}

		private String pageUrl(int page) {
			// Example: "/feed" becomes "/feed?pg=1&pz=20", and "/feed?uid=5" becomes
			// "/feed?uid=5&pg=1&pz=20".
			return mUrl + (mUrl.indexOf('?') < 0 ? "?" : "&") + "pg=" + page + "&pz=" + PAGE_SIZE;
		}

		private void load(String url, final int page) {
			mTaskUrl = url;
			// The listener captures page. onPage compares the finishing task with mTask, so a
			// replaced or cancelled request changes nothing.
			mTask = new HttpRequestTask(url, new HttpRequestTask.RequestListener() {
				@Override
				public void onResponse(String response, Exception exception) {
					onPage(getTask(), page);
				}
			});
			mTask.setResultClass(TimelineVideoInfoEntity.class);
			mTask.start();
		}

		void onPage(HttpRequestTask task, int page) {
			// A stale response returns before the fragment is notified.
			if (task != mTask) {
				return;
			}
			mTask = null;
			mTaskUrl = null;
			// Success needs both a successful request and parsed JSON; on failure the data, mPage
			// and mHasMore all stay as they were.
			boolean success = task.isSuccess() && task.hasJson();
			if (success) {
				List<Object> items = task.getItems();
				// Page 1 replaces the whole list; later pages are appended.
				if (page == 1) {
					mData.clear();
				}
				mData.addAll(items);
				mPage = page;
				JSONObject json = task.getJson();
				// Example with "total" 45: after page 3, mData.size() is 45, so there is no more.
				// Without "total", a full page of 20 assumes more and a page of 13 stops. If the
				// last page holds exactly 20, one more request is made and may return none.
				mHasMore = json.has("total") ? mData.size() < json.optInt("total") : items.size() >= PAGE_SIZE;
			}
			// Called on every outcome of a current request, so the spinner and footer always stop.
			mFragment.onPageLoaded(success);
		}
	}

	/** 时间线列表的适配器：每项显示视频的封面、标题、发布人和播放次数 */
	static class HomeAdapter extends BaseAdapter {

		private final BaseHomeFragment mFragment;

		HomeAdapter(BaseHomeFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public int getCount() {
			// Reads the loader's list live, so onPrepare must have created mLoader before the list
			// asks for a count.
			return mFragment.mLoader.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return mFragment.mLoader.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_timeline_item, parent, false);
			}
			// The cast requires every loaded item to be a TimelineVideoInfoEntity.
			TimelineVideoInfoEntity entity = (TimelineVideoInfoEntity) getItem(position);
			TimelineVideo video = entity.getVideo();
			ImageView cover = (ImageView) view.findViewById(R.id.home_item_cover);
			TextView title = (TextView) view.findViewById(R.id.home_item_title);
			TextView info = (TextView) view.findViewById(R.id.home_item_info);
			// A missing video, creator or nickname each give an empty author instead of "null".
			String author = video != null && video.getCreator() != null ? video.getCreator().getNickname() : "";
			title.setText(video != null ? video.getTitle() : "");
			info.setText(mFragment.getString(R.string.home_item_info, author == null ? "" : author,
					entity.getTotal_play()));
			ImageLoader.getInstance().displayImage(video != null ? video.getCover() : null, cover,
					ImageOptions.getDisplayOptions());
			return view;
		}
	}
}
