/*
 * Binds an AbsListView to a paged network data source. onCreate calls initList, which walks a
 * chain of overridable aliases down to refresh. It then starts a thread that only posts loadData
 * back to the main thread, where a subclass sets its data source. ListViewBinderImpl holds all
 * state: the shared item list, the adapter showing it, the DataProvider filling it page by page,
 * and the PageLoader that builds page URLs and decides whether more pages exist. Each response is
 * parsed through the subclass's DataSourceHandler, replaces the items on page 1 or is appended on
 * later pages, and the adapter is then notified.
 */
package com.youku.framework;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity extends BaseActivity implements ListViewBinder, ListInitializer {
	// Declared before delegate, whose initializer reads it.
	int pageSize = 100;
	/**
	 * The binder's constructor copies pageSize once, so later changes to pageSize do not reach it.
	 */
	private ListViewBinder delegate = new ListViewBinderImpl(this);
	/**
	 * Private and never reassigned in this class, so onCreate always schedules loadData.
	 */
	private boolean autoStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after BaseActivity.onCreate has called initView, so the views being bound already
		// exist. refresh at the end of the chain loads nothing unless a data source is already
		// set.
		initList();
		if (autoStart) {
			// The thread only posts to the main looper, so loadData runs on the main thread after
			// onCreate and the work already queued there.
			new Thread(new ListLoadTask(this)).start();
		}
	}

	
	@Override
	public final void bindGridView(GridView gridview, ListDataProvider dataProvider) {
		delegate.bindGridView(gridview, dataProvider);
	}

	@Override
	public final void bindListView(ListView listview, ListDataProvider dataProvider) {
		delegate.bindListView(listview, dataProvider);
	}

	@Override
	public final void bindListViewWithCallback(ListView listview,
			ListDataProvider dataProvider, ListCallback callback) {
		delegate.bindListViewWithCallback(listview, dataProvider, callback);
	}

	@Override
	public final void setPageLoader(PageLoader pageProcessor) {
		delegate.setPageLoader(pageProcessor);
	}

	@Override
	public final void setItemType(
			Class<? extends ListItem> itemType) {
		delegate.setItemType(itemType);
	}
	
	@Override
	public final void setDataSource(String url,
			DataSourceHandler dataProvider) {
		delegate.setDataSource(url, dataProvider);
	}
	
	@Override
	public final void setColumnCount(int columnCount) {
		delegate.setColumnCount(columnCount);
	}

	@Override
	public final void setRefreshEnabled(boolean enabled) {
		delegate.setRefreshEnabled(enabled);
	}
	
	@Override
	public final BaseAdapter getAdapter() {
		return delegate.getAdapter();
	}
	
	@Override
	public final void setLoadingEnabled(boolean enabled) {
		delegate.setLoadingEnabled(enabled);
	}
	
	@Override
	public final ListController getController() {
		return delegate.getController();
	}
	
	@Override
	public final DataProvider getDataProvider() {
		return delegate.getDataProvider();
	}
	
	@Override
	public final AbsListView getListView() {
		return delegate.getListView();
	}

	@Override
	public final void bindAdapterView(AbsListView view, ListDataProvider dataProvider) {
		delegate.bindAdapterView(view, dataProvider);
	}

	@Override
	public final ListController getDataAdapter() {
		return delegate.getDataAdapter();
	}

	@Override
	public final DataProvider getDataLoader() {
		return delegate.getDataLoader();
	}

	@Override
	public final DataProvider getListLoader() {
		return delegate.getListLoader();
	}

	/**
	 * 绑定列表（onCreate 里调用）。子类重写这一个，或者重写它依次转调的别名之一：
	 * initListView、bindList、bindAdapter、setupAdapter、setupListView、refresh。
	 */
	@Override
	public void initList() {
		initListView();
	}

	public void initListView() {
		bindList();
	}

	public void bindList() {
		bindAdapter();
	}

	public void bindAdapter() {
		setupAdapter();
	}

	public void setupAdapter() {
		setupListView();
	}

	public void setupListView() {
		refresh();
	}

	/** 重新加载第一页（还没有数据源时什么也不做） */
	public void refresh() {
		// Null until setDataSource has been called.
		DataProvider provider = getDataProvider();
		if (provider != null) {
			provider.reload();
		}
	}

	/**
	 * 设置数据源（onCreate 之后在主线程上调用）。子类重写这一个，或者重写它依次转调的别名之一：
	 * initData、initDataSource。
	 */
	@Override
	public void loadData() {
		initData();
	}

	public void initData() {
		initDataSource();
	}

	/** 不重写时列表没有数据源，只显示子类自己放进去的项 */
	public void initDataSource() {
	}

	/** 列表里的一项：响应解析成的对象（BaseResponse 都是） */
	public interface ListItem extends Serializable {
	}

	/** 为列表的一项生成或复用视图 */
	public static abstract class ListDataProvider {
		public abstract View getView(int position, Object item, View convertView, ViewGroup parent);
	}

	/** 点击列表的一项（position 不算列表头） */
	public static abstract class ListCallback {
		public abstract void onItemClick(int position, Object item);
	}

	/**
	 * 解析数据源的响应。parse 把一页响应里的项加进 items，默认把 "results" 数组（或整个数组响应）
	 * 的每一项解析成列表项类型（没有设置类型时是 JSONObject）。一页加载结束后在主线程上调用
	 * onLoaded，success 为 false 时列表不变。
	 */
	public static abstract class DataSourceHandler {

		/**
		 * When an item type is set, the whole response text goes to HttpRequestTask.parseItems.
		 * Otherwise the raw elements of "results" are added as opt returns them. A
		 * RuntimeException leaves items holding whatever was added before it.
		 */
		public void parse(List<Object> items, JSONObject json, Class<?> itemType) {
			try {
				if (itemType != null) {
					items.addAll(HttpRequestTask.parseItems(json.toString(), itemType));
				} else {
					JSONArray results = json.optJSONArray("results");
					for (int i = 0; results != null && i < results.length(); i++) {
						items.add(results.opt(i));
					}
				}
			} catch (RuntimeException e) {
				// 格式不符的响应没有列表项
			}
		}

		public abstract void onLoaded(boolean success);
	}

	/**
	 * 由数据地址得出第几页（从 1 起）的地址，默认加上 pg（页号）和 pz（每页条数）参数；
	 * hasMore 判断已经有 loaded 项时还有没有下一页：响应里有 total 时比较它，否则看这一页是否满页。
	 */
	public static class PageLoader {

		public String getPageUrl(String url, int page, int pageSize) {
			// Example: "/list" with page 2 and size 20 becomes "/list?pg=2&pz=20", and "/list?a=1"
			// becomes "/list?a=1&pg=2&pz=20".
			return url + (url.indexOf('?') < 0 ? "?" : "&") + "pg=" + page + "&pz=" + pageSize;
		}

		/**
		 * Example with pageSize 20: total 45 and 40 loaded gives true. Without total, a full page
		 * of 20 gives true even if it was the last one, and the next, shorter page (say 0 items)
		 * then gives false.
		 */
		public boolean hasMore(JSONObject json, int pageCount, int loaded, int pageSize) {
			if (json != null && json.has("total")) {
				return loaded < json.optInt("total");
			}
			return pageCount >= pageSize;
		}
	}

	/** 列表控件的适配器：显示 DataProvider 加载的项，视图由 ListDataProvider 生成 */
	public static class ListController extends BaseAdapter {

		/**
		 * The same list object as ListViewBinderImpl.mItems, so DataProvider's changes appear here
		 * once notifyDataSetChanged is called.
		 */
		private final List<Object> mItems;
		private final ListDataProvider mViewProvider;

		ListController(List<Object> items, ListDataProvider viewProvider) {
			mItems = items;
			mViewProvider = viewProvider;
		}

		public List<Object> getItems() {
			return mItems;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an item's id changes when the list is cleared and refilled on
			// reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mViewProvider.getView(position, mItems.get(position), convertView, parent);
		}
	}

	/** 分页加载数据源：reload() 重新加载第一页，loadMore() 加载下一页并接在后面 */
	public static class DataProvider {

		private final ListViewBinderImpl mBinder;
		private final DataSourceHandler mHandler;
		private String mUrl;
		/**
		 * The latest request. onPage ignores responses from any older task, so a reload started
		 * while loadMore is in flight discards the stale page.
		 */
		private HttpRequestTask mTask;
		/**
		 * The last page loaded successfully. It stays 0 until the first success, and loadMore asks
		 * for mPage + 1.
		 */
		private int mPage = 0;
		private boolean mHasMore = false;
		/**
		 * Set by the first successful page. Together with mRefreshEnabled it limits reload to a
		 * single load when refresh is off.
		 */
		private boolean mLoaded = false;

		DataProvider(ListViewBinderImpl binder, String url, DataSourceHandler handler) {
			mBinder = binder;
			mUrl = url;
			mHandler = handler;
		}

		public List<Object> getItems() {
			return mBinder.mItems;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}

		public boolean isLoading() {
			return mTask != null && mTask.isRunning();
		}

		public boolean hasMore() {
			return mHasMore;
		}

		/** 重新加载第一页，成功后替换列表的项；关闭了刷新时只加载一次 */
		public void reload() {
			// Example with refresh disabled: the first reload requests page 1, and once that
			// succeeds later reloads return here. A failed first load leaves mLoaded false, so
			// reload can retry.
			if (mLoaded && !mBinder.mRefreshEnabled) {
				return;
			}
			load(1);
		}

		/** 还有下一页且没有在加载时，加载下一页接在后面 */
		public void loadMore() {
			// mHasMore is false until a page has loaded. The isLoading test keeps repeated
			// onScroll calls at the bottom from starting a second request while one is reported
			// running.
			if (mHasMore && !isLoading()) {
				load(mPage + 1);
			}
		}

		private void load(final int page) {
			// With no URL nothing is requested, and mTask keeps its previous value.
			if (mUrl == null) {
				return;
			}
			// Replacing mTask makes any earlier in-flight task stale for onPage's identity check.
			mTask = new HttpRequestTask(mBinder.mPageLoader.getPageUrl(mUrl, page, mBinder.mPageSize),
					new HttpRequestTask.RequestListener() {
						@Override
						public void onResponse(String response, Exception exception) {
							// page is captured per request, so the response knows whether to
							// replace or append.
							onPage(getTask(), page);
						}
					});
			mTask.start();
		}

		void onPage(HttpRequestTask task, int page) {
			if (task != mTask) {
				return;
			}
			// A failed request or a response without JSON leaves items, page number and mHasMore
			// as they were, but onLoaded(false) is still called.
			boolean success = task.isSuccess() && task.hasJson();
			if (success) {
				List<Object> items = new ArrayList<Object>();
				mHandler.parse(items, task.getJson(), mBinder.mItemType);
				// Clearing happens only after a successful parse, so a failed refresh keeps the
				// old list on screen.
				if (page == 1) {
					mBinder.mItems.clear();
				}
				mBinder.mItems.addAll(items);
				mPage = page;
				mLoaded = true;
				// hasMore gets this page's size and the whole list's size. Example: a 20-item page
				// bringing the list to 60 with total 60 ends paging.
				mHasMore = mBinder.mPageLoader.hasMore(task.getJson(), items.size(),
						mBinder.mItems.size(), mBinder.mPageSize);
				// Null when data arrives before any view is bound. The items are still stored and
				// appear when a view binds, because its adapter wraps the same list.
				if (mBinder.mController != null) {
					mBinder.mController.notifyDataSetChanged();
				}
			}
			// Called on success and failure alike, after the list has been updated.
			mHandler.onLoaded(success);
		}
	}

	/** onCreate 后在主线程上调用 loadData()（活动已经关闭时不再调用） */
	static class ListLoadTask implements Runnable {

		private final BaseListActivity mActivity;

		ListLoadTask(BaseListActivity activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Posting from a background thread defers loadData until the main thread has finished
			// its current work, including onCreate.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Skips loading if the activity started finishing before the posted task ran.
					if (!mActivity.isFinishing()) {
						mActivity.loadData();
					}
				}
			});
		}
	}

	/** 活动的 ListViewBinder：保存绑定的列表、适配器和数据源 */
	static class ListViewBinderImpl implements ListViewBinder {

		private final BaseListActivity mActivity;
		/**
		 * The single list shared by the adapter and the data provider. It is cleared and refilled
		 * in place, never replaced, so the adapter's reference stays valid.
		 */
		final List<Object> mItems = new ArrayList<Object>();
		AbsListView mListView;
		ListController mController;
		DataProvider mDataProvider;
		PageLoader mPageLoader = new PageLoader();
		Class<? extends ListItem> mItemType;
		/**
		 * Sent as pz in every page URL and passed to hasMore for the full-page test.
		 */
		int mPageSize;
		boolean mRefreshEnabled = true;
		/**
		 * Off by default, so scrolling to the end loads nothing until setLoadingEnabled(true).
		 */
		boolean mLoadingEnabled = false;

		ListViewBinderImpl(BaseListActivity activity) {
			mActivity = activity;
			mPageSize = activity.pageSize;
		}

		@Override
		public void bindListView(ListView listview, ListDataProvider dataProvider) {
			bindAdapterView(listview, dataProvider);
		}

		@Override
		public void bindGridView(GridView gridview, ListDataProvider dataProvider) {
			bindAdapterView(gridview, dataProvider);
		}

		@Override
		public void bindAdapterView(AbsListView view, ListDataProvider dataProvider) {
			mListView = view;
			// Binding again replaces the adapter, but the new one wraps the same item list, so
			// items already loaded stay visible.
			mController = new ListController(mItems, dataProvider);
			view.setAdapter(mController);
			view.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView v, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 滚到最后一项时加载下一页
					if (mLoadingEnabled && mDataProvider != null && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						mDataProvider.loadMore();
					}
				}
			});
		}

		@Override
		public void bindListViewWithCallback(ListView listview, ListDataProvider dataProvider,
				final ListCallback callback) {
			bindAdapterView(listview, dataProvider);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int index = position;
					ListAdapter adapter = ((ListView) parent).getAdapter();
					if (adapter instanceof HeaderViewListAdapter) {
						// Header rows shift adapter positions: with one header, a click at
						// position 3 is item 2. Clicks on headers (negative index) or past the
						// last item are dropped.
						index -= ((HeaderViewListAdapter) adapter).getHeadersCount();
					}
					if (index >= 0 && index < mItems.size()) {
						callback.onItemClick(index, mItems.get(index));
					}
				}
			});
		}

		@Override
		public void setPageLoader(PageLoader pageLoader) {
			mPageLoader = pageLoader;
		}

		@Override
		public void setItemType(Class<? extends ListItem> itemType) {
			mItemType = itemType;
		}

		@Override
		public void setDataSource(String url, DataSourceHandler handler) {
			// Each call builds a fresh provider with page 0 and no further pages. Since the new
			// provider has not loaded yet, reload always requests page 1 here.
			mDataProvider = new DataProvider(this, url, handler);
			mDataProvider.reload();
		}

		@Override
		public void setColumnCount(int columnCount) {
			mPageSize = columnCount;
		}

		@Override
		public void setRefreshEnabled(boolean enabled) {
			mRefreshEnabled = enabled;
		}

		@Override
		public void setLoadingEnabled(boolean enabled) {
			mLoadingEnabled = enabled;
		}

		@Override
		public BaseAdapter getAdapter() {
			return mController;
		}

		@Override
		public ListController getController() {
			return mController;
		}

		@Override
		public ListController getDataAdapter() {
			return mController;
		}

		@Override
		public DataProvider getDataProvider() {
			return mDataProvider;
		}

		@Override
		public DataProvider getDataLoader() {
			return mDataProvider;
		}

		@Override
		public DataProvider getListLoader() {
			return mDataProvider;
		}

		@Override
		public AbsListView getListView() {
			return mListView;
		}
	}

}
