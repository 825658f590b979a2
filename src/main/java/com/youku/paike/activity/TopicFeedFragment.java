/*
 * Loads a paged list of videos for an activity, category or topic and shows one text row per
 * video. An optional bar of sort tabs and an empty-list text sit above the list. load(page) builds
 * the URL from the arguments and the current sort, starts a request and keeps it as mTask. onPage
 * accepts only the latest task's response; it replaces the list for page 1 and appends for later
 * pages. scrollState and ScrollState.atTop are static and shared with the host screen, and they
 * are reset when the view is destroyed or the panel stops moving.
 */
package com.youku.paike.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.BaseFragment;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.main.space.ScrollState;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动或话题的视频列表。type 1、2 为活动（id 为活动 id，活动类型），3 为分类（id 为分类 id），
 * 4 为话题（id 为话题名）；sortType 为第一次加载的排序，setSortTypes 给出可切换的排序（多于一种时
 * 列表上方显示排序标签）。refreshEnabled 为 true 时可以下拉刷新（活动页自己处理下拉，传 false）。
 * 列表的滚动状态放在 scrollState 和 ScrollState.atTop，活动页据此决定拖动的是面板还是列表；
 * 第一页的响应里有 state 时交给 PanelStateListener（1 可以参加，2 不显示，3 已结束）。
 */
public class TopicFeedFragment extends BaseFragment {

	/**
	 * Argument keys written by newInstance and read back through initArguments().
	 */
	private static final String ARG_ID = "feed_id";
	private static final String ARG_SORT = "feed_sort";
	private static final String ARG_TYPE = "feed_type";
	private static final String ARG_REFRESH = "feed_refresh";
	/**
	 * Page size sent as pz. A page shorter than this ends paging.
	 */
	private static final int PAGE_SIZE = 20;

	/** 列表的滚动状态（AbsListView.OnScrollListener 的 SCROLL_STATE_*），0 为静止 */
	public static int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private final List<JSONObject> mVideos = new ArrayList<JSONObject>();
	private final VideoAdapter mAdapter = new VideoAdapter();
	private PanelStateListener mPanelStateListener;
	private int[] mSortTypes;
	private int mSort;
	/**
	 * Last page that was applied successfully; 0 until the first response.
	 */
	private int mPage = 0;
	/**
	 * True only when the last page applied came back full.
	 */
	private boolean mHasMore = false;
	/**
	 * Latest request. Responses from older tasks are ignored in onPage.
	 */
	private HttpRequestTask mTask;
	private PullToRefreshListView mRefreshList;
	private ListView mListView;
	private LinearLayout mSortBar;
	private TextView mEmptyText;

	public static TopicFeedFragment newInstance(String id, int sortType, int type, boolean refreshEnabled) {
		TopicFeedFragment fragment = new TopicFeedFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, id);
		args.putInt(ARG_SORT, sortType);
		args.putInt(ARG_TYPE, type);
		args.putBoolean(ARG_REFRESH, refreshEnabled);
		fragment.setArguments(args);
		return fragment;
	}

	public void setPanelStateListener(PanelStateListener listener) {
		mPanelStateListener = listener;
	}

	/** 可切换的排序（SortType/VideoSortType 的值）；null 或只有一种时不显示排序标签 */
	public void setSortTypes(int[] sortTypes) {
		mSortTypes = sortTypes;
		updateSortBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first sort comes from the arguments, and tab clicks change it later.
		mSort = initArguments().getInt(ARG_SORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		mSortBar = new LinearLayout(getActivity());
		mSortBar.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mSortBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyText = new TextView(getActivity());
		mEmptyText.setGravity(Gravity.CENTER);
		mEmptyText.setText(R.string.act_feed_empty);
		mEmptyText.setVisibility(View.GONE);
		root.addView(mEmptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DimenUtils.dipToPx(50.0F)));
		View listContainer;
		// With refresh enabled, pulling down reloads page 1.
		if (initArguments().getBoolean(ARG_REFRESH)) {
			mRefreshList = new PullToRefreshListView(getActivity());
			mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					load(1);
				}
			});
			mListView = mRefreshList.getRefreshableView();
			listContainer = mRefreshList;
		} else {
			mListView = new ListView(getActivity());
			listContainer = mListView;
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				// atTop is recomputed both on state changes and on every scroll frame.
				updateAtTop();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateAtTop();
				// Loads more when the last item is visible, more pages are expected and no request
				// is in flight. Example: with 20 items, first visible 14 and 6 visible, 20 ≥ 20,
				// so page mPage + 1 is requested. The isRunning check keeps repeated onScroll
				// calls from starting duplicate requests.
				if (mHasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& (mTask == null || !mTask.isRunning())) {
					load(mPage + 1);
				}
			}
		});
		// Weight 1 with zero height gives the list all the space left after the sort bar and the
		// empty text.
		root.addView(listContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		updateSortBar();
		// The first page is requested as soon as the view is built.
		load(1);
		return root;
	}

	@Override
	public void initView() {
		// Rebuilds the tabs in case setSortTypes ran before the views existed.
		updateSortBar();
	}

	/** 面板移动结束：列表回到静止状态，重新判断是否在顶上 */
	public void onPanelAnimationFinished() {
		// The list is treated as idle once the panel stops.
		scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		updateAtTop();
	}

	/** 活动页下拉刷新时重新加载第一页 */
	public void onEvent(ActivityInfo.RefreshEvent event) {
		load(1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets the shared statics so the host does not see a stale scrolling state after this
		// view is gone.
		scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		ScrollState.atTop = true;
	}

	final void updateAtTop() {
		if (mListView == null) {
			return;
		}
		View first = mListView.getChildAt(0);
		// The list is at the top when the first item is shown and its top edge has not scrolled
		// above the list. An empty list counts as at the top.
		ScrollState.atTop = mListView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	final String buildUrl(int page) {
		Bundle args = initArguments();
		String id = args.getString(ARG_ID);
		int type = args.getInt(ARG_TYPE);
		String url;
		// Type 3 queries by category id and type 4 by URL-encoded topic name. Any other type,
		// including 1 and 2, uses the activity path and passes the type as a parameter.
		if (type == 3) {
			url = ApiConfig.BASE_URL + "v1/topic/videos?cat_id=" + id;
		} else if (type == 4) {
			url = ApiConfig.BASE_URL + "v1/topic/videos?topic_name=" + URLEncoder.encode(id == null ? "" : id);
		} else {
			url = ApiConfig.BASE_URL + "v1/activities/" + id + "/videos?type=" + type;
		}
		// Example: activity 42, type 1, sort 2 and page 3 give BASE_URL +
		// v1/activities/42/videos?type=1&sort=2&pg=3&pz=20.
		return url + "&sort=" + mSort + "&pg=" + page + "&pz=" + PAGE_SIZE;
	}

	final void load(final int page) {
		// Replacing mTask makes any older request stale. The older request is not stopped; its
		// response is simply ignored in onPage.
		mTask = new HttpRequestTask(buildUrl(page), new HttpRequestTask.RequestListener() {
			@Override
			public void onResponse(String response, Exception exception) {
				onPage(getTask(), page);
			}
		});
		mTask.start();
	}

	final void onPage(HttpRequestTask task, int page) {
		// Drops stale responses and any that arrive after the fragment has left its activity.
		if (task != mTask || getActivity() == null) {
			return;
		}
		if (mRefreshList != null) {
			// Ends the pull indicator whether or not the request succeeded.
			mRefreshList.onRefreshComplete();
		}
		if (task.isSuccess() && task.hasJson()) {
			JSONObject json = task.getJson();
			// Page 1 replaces the list, as after a refresh or a sort change, and it is the only
			// page whose state is passed to the panel listener.
			if (page == 1) {
				mVideos.clear();
				if (json.has("state") && mPanelStateListener != null) {
					mPanelStateListener.setPanelState(json.optInt("state"));
				}
			}
			JSONArray results = json.optJSONArray("results");
			int count = 0;
			// Entries that are not objects are skipped and not counted.
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject video = results.optJSONObject(i);
				if (video != null) {
					mVideos.add(video);
					count++;
				}
			}
			mPage = page;
			// Example: 20 valid videos set mHasMore and 13 clear it. On failure, mPage and
			// mHasMore keep their old values, so scrolling can request the same page again.
			mHasMore = count >= PAGE_SIZE;
			mAdapter.notifyDataSetChanged();
		}
		// On failure the old list stays, and the empty text shows only if nothing has been loaded.
		mEmptyText.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
	}

	final void updateSortBar() {
		if (mSortBar == null) {
			return;
		}
		mSortBar.removeAllViews();
		// With fewer than two sorts there is nothing to switch between, so the bar is hidden.
		if (mSortTypes == null || mSortTypes.length < 2) {
			mSortBar.setVisibility(View.GONE);
			return;
		}
		mSortBar.setVisibility(View.VISIBLE);
		int padding = DimenUtils.dipToPx(10.0F);
		for (final int sort : mSortTypes) {
			TextView tab = new TextView(getActivity());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(sortLabel(sort));
			// The selected sort is orange and the others are dark gray.
			tab.setTextColor(sort == mSort ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the current tab does nothing. Another tab rebuilds the bar with new
					// colors and reloads from page 1.
					if (sort != mSort) {
						mSort = sort;
						updateSortBar();
						load(1);
					}
				}
			});
			// Equal weights split the bar width evenly among the tabs.
			mSortBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		}
	}

	/** 排序的名字：2 最热，3 投票最多，其他按时间 */
	static int sortLabel(int sort) {
		switch (sort) {
			case 2:
				return R.string.act_sort_hot;
			case 3:
				return R.string.act_sort_vote;
			default:
				return R.string.act_sort_new;
		}
	}

	/** 一行一个视频：标题和播放数 */
	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mVideos.size();
		}

		@Override
		public Object getItem(int position) {
			return mVideos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are plain TextViews, so a recycled view can be cast directly and only a new one
			// needs styling.
			TextView row = (TextView) convertView;
			if (row == null) {
				row = new TextView(getActivity());
				int padding = DimenUtils.dipToPx(12.0F);
				row.setPadding(padding, padding, padding, padding);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				row.setTextColor(Color.BLACK);
			}
			JSONObject video = mVideos.get(position);
			row.setText(video.optString("title") + "  " + getString(R.string.act_feed_plays, video.optInt("total_pv")));
			return row;
		}
	}
}
