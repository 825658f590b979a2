/*
 * Shows two pages of videos that can be shared to Weixin: videos friends shared and videos the
 * user shared. The user switches pages with two tab views or by swiping. Each page is a
 * ShareVideoFragment that loads a JSON list from its URL and, on a tap, calls shareToWeixin. After
 * a successful send, shareToWeixin broadcasts ACTION_SEARCH_FINISH, and SearchFinishReceiver then
 * closes this screen. The user id comes from UserSession in onResume, and the pages are built only
 * once it is known, so the first selectTab from onCreate only marks a tab. selectTab and
 * onPageSelected keep selectedTab and the pager's current page in step.
 */
package com.youku.paike.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.BaseFragmentActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.search.SearchFragmentActivity;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WXShareVideoListFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Tab ids, only ever compared with selectedTab; FRIEND maps to pager page 0 and MY to page 1,
	 * both in selectTab and in PageChangeListener.
	 */
	private static final int FRIEND_UPLOAD_TAG_ID = 100;
	private static final int MY_UPLOAD_TAG_ID = 102;

	private ViewPager pager;
	private View emptyView;
	private TextView actionText;
	private ShareVideoFragment videoFragment;
	private ShareVideoFragment shareFragment;
	View firstTab;
	View secondTab;
	private View searchButton;
	private String userId;
	/**
	 * Stays -1 until the first selectTab call; onResume falls back to the friend tab while it is
	 * still -1.
	 */
	int selectedTab = -1;
	/**
	 * SharePagerAdapter reads this list directly, so its order must match the page positions:
	 * friend fragment at 0, shared fragment at 1.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Cleared once the two fragments are added, so they are created once per activity even though
	 * selectTab runs many times.
	 */
	private boolean needsLoad = true;
	private BroadcastReceiver receiver;

	@Override
	public void initView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_video_list_fragment_activity);
		firstTab = findViewById(R.id.friend_sharevideo);
		secondTab = findViewById(R.id.shared_video);
		searchButton = findViewById(R.id.search_button);

		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.pager);
		emptyView = findViewById(R.id.empty_view);
		actionText = (TextView) findViewById(R.id.upload);
		pager.setAdapter(new SharePagerAdapter(this, getSupportFragmentManager()));
		pager.setOnPageChangeListener(new PageChangeListener(this));

		pager.setOffscreenPageLimit(1);
		actionText.setOnClickListener(new ActionClickListener(this));
		receiver = new SearchFinishReceiver(this);
		// Unregistered in onDestroy; a broadcast from shareToWeixin, sent from here or from the
		// search screen, finishes this activity.
		registerReceiver(receiver, new IntentFilter("com.youku.paike.search_finish_receiver"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the tab already shown refreshes its list instead of switching.
		if (id == firstTab.getId()) {
			if (selectedTab != FRIEND_UPLOAD_TAG_ID)
				selectTab(FRIEND_UPLOAD_TAG_ID, false);
			else
				selectTab(FRIEND_UPLOAD_TAG_ID, true);
		} else if (id == secondTab.getId()) {
			if (selectedTab != MY_UPLOAD_TAG_ID)
				selectTab(MY_UPLOAD_TAG_ID, false);
			else
				selectTab(MY_UPLOAD_TAG_ID, true);
		} else if (id == searchButton.getId()) {
			Intent intent = new Intent(this, SearchFragmentActivity.class);
			// The search screen gets all of this activity's extras plus isFromWeixin.
			intent.putExtras(getIntent());
			intent.putExtra("isFromWeixin", true);
			startActivity(intent);
		}
	}

	// Re-selecting the current tab with needRefresh set only refreshes its list.
	private void selectTab(int tag, boolean needRefresh) {
		if (tag == selectedTab && needRefresh) {
			switch (tag) {
				case FRIEND_UPLOAD_TAG_ID:
					if (videoFragment != null)
						videoFragment.refresh();
					break;
				case MY_UPLOAD_TAG_ID:
					if (shareFragment != null)
						shareFragment.refresh();
					break;
			}
		} else {
			// With no user id yet, as on the call from onCreate, no fragments exist and the
			// adapter count stays 0. The tab state is still set, and onResume calls back here once
			// UserSession gives an id.
			if (needsLoad && !TextUtils.isEmpty(userId)) {
				videoFragment = ShareVideoFragment.newInstance(ApiUrls.friendShareVideoUrl(userId));
				fragments.add(videoFragment);
				shareFragment = ShareVideoFragment.newInstance(ApiUrls.sharedVideoUrl(userId));
				fragments.add(shareFragment);
				// The adapter reads fragments live, so it must be told the count went from 0 to 2.
				pager.getAdapter().notifyDataSetChanged();
				needsLoad = false;
			}
			switch (tag) {
				case FRIEND_UPLOAD_TAG_ID:
					firstTab.setSelected(true);
					secondTab.setSelected(false);
					selectedTab = FRIEND_UPLOAD_TAG_ID;
					// If this changes the page, onPageSelected fires but finds selectedTab already
					// equal to the tag, so the two paths do not loop.
					pager.setCurrentItem(0);
					if (needRefresh && videoFragment != null)
						videoFragment.refresh();
					break;
				case MY_UPLOAD_TAG_ID:
					firstTab.setSelected(false);
					secondTab.setSelected(true);
					selectedTab = MY_UPLOAD_TAG_ID;
					pager.setCurrentItem(1);
					if (needRefresh && shareFragment != null)
						shareFragment.refresh();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before onResume has read the user id, so this only marks the friend tab and sets
		// selectedTab to 100.
		selectTab(FRIEND_UPLOAD_TAG_ID, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		// The id is fetched only while still empty, so once set a later resume does not rebuild
		// the pages. While no one is logged in, emptyView is shown and each resume tries again.
		if (TextUtils.isEmpty(userId)) {
			userId = UserSession.getUserId();
			if (TextUtils.isEmpty(userId))
				emptyView.setVisibility(View.VISIBLE);
			else {
				emptyView.setVisibility(View.GONE);
				// Keeps the tab chosen before the id arrived, e.g. 100 from onCreate, and builds
				// the fragments through selectTab.
				selectTab(selectedTab == -1 ? FRIEND_UPLOAD_TAG_ID : selectedTab, false);
			}
		}
		super.onResume();
	}

	/** 选好视频后发出的广播：搜索页和这一页收到后关闭 */
	public static final String ACTION_SEARCH_FINISH = "com.youku.paike.search_finish_receiver";

	/**
	 * 把一个视频分享给微信（聊天），分享开始后发出 search_finish_receiver 广播，结束选视频的各个界面
	 */
	public static void shareToWeixin(Activity activity, String vid, String title, String imgUrl) {
		WXUtils.ShareInfo info = new WXUtils.ShareInfo();
		info.setId(vid);
		info.setTitle(title);
		// The title serves as both title and description.
		info.setDesc(title);
		info.setImgUrl(imgUrl);
		info.setPageUrl("http://m.video.example/oap/paike?vid=" + vid);
		info.setTimeline(false);
		// The finish broadcast goes out only when sendSeqToWeixin returns true, so a failed send
		// leaves the list screens open.
		if (WXUtils.sendSeqToWeixin(activity, info)) {
			activity.sendBroadcast(new Intent(ACTION_SEARCH_FINISH));
		}
	}

	/** 两页：好友分享的视频（第 0 页）和自己分享的视频（第 1 页） */
	static class SharePagerAdapter extends FragmentPagerAdapter {
		private final WXShareVideoListFragmentActivity mActivity;

		SharePagerAdapter(WXShareVideoListFragmentActivity activity, FragmentManager fm) {
			super(fm);
			mActivity = activity;
		}

		@Override
		public Fragment getItem(int position) {
			// Position indexes straight into the activity's list, which is empty until selectTab
			// fills it.
			return mActivity.fragments.get(position);
		}

		@Override
		public int getCount() {
			return mActivity.fragments.size();
		}
	}

	/** 滑到一页时选中对应的标签 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final WXShareVideoListFragmentActivity mActivity;

		PageChangeListener(WXShareVideoListFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Page 0 is the friend tab, and any other page is the shared tab.
			int tag = position == 0 ? FRIEND_UPLOAD_TAG_ID : MY_UPLOAD_TAG_ID;
			// Ignoring the current tab stops a page change caused by selectTab's own
			// setCurrentItem from re-entering selectTab.
			if (tag != mActivity.selectedTab) {
				mActivity.selectTab(tag, false);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** 拍一段新视频来分享 */
	static class ActionClickListener implements View.OnClickListener {
		private final WXShareVideoListFragmentActivity mActivity;

		ActionClickListener(WXShareVideoListFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			CameraLauncher.launch(mActivity);
		}
	}

	/** 视频已选好（在这里或搜索页）：关闭这一页 */
	static class SearchFinishReceiver extends BroadcastReceiver {
		private final WXShareVideoListFragmentActivity mActivity;

		SearchFinishReceiver(WXShareVideoListFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes on any intent delivered to this receiver, without reading its contents.
			mActivity.finish();
		}
	}

	/** 一页可分享的视频：从参数里的地址加载（results 数组），点一个分享给微信 */
	public static class ShareVideoFragment extends Fragment {
		private static final String ARG_URL = "url";

		/**
		 * Backs mAdapter, so it is changed in place and followed by notifyDataSetChanged.
		 */
		private final List<JSONObject> mVideos = new ArrayList<JSONObject>();
		private ArrayAdapter<JSONObject> mAdapter;
		private TextView mEmptyText;
		private HttpRequestTask mTask;

		public static ShareVideoFragment newInstance(String url) {
			ShareVideoFragment fragment = new ShareVideoFragment();
			Bundle args = new Bundle();
			args.putString(ARG_URL, url);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout root = new FrameLayout(getActivity());
			ListView list = new ListView(getActivity());
			mEmptyText = new TextView(getActivity());
			mEmptyText.setGravity(Gravity.CENTER);
			mEmptyText.setText(R.string.search_result_loading);
			root.addView(list);
			root.addView(mEmptyText);
			// The loading or error text is visible only while mVideos is empty; once rows exist,
			// the list hides it.
			list.setEmptyView(mEmptyText);
			mAdapter = new ArrayAdapter<JSONObject>(getActivity(), android.R.layout.simple_list_item_1, mVideos) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView row = (TextView) super.getView(position, convertView, parent);
					// simple_list_item_1 is a single TextView, so the row shows the video's title
					// instead of the JSON object's toString.
					row.setText(getItem(position).optString("title"));
					return row;
				}
			};
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					JSONObject video = mAdapter.getItem(position);
					shareToWeixin(getActivity(), video.optString("vid"), video.optString("title"),
							video.optString("img_hd"));
				}
			});
			// The first load starts here, because refresh does nothing before mAdapter exists.
			refresh();
			return root;
		}

		/** 重新加载这一页的视频 */
		public void refresh() {
			// A call from the activity before this fragment has a view returns quietly, and
			// onCreateView loads the list later.
			if (mAdapter == null) {
				return;
			}
			// One task per fragment is built lazily and reused; each refresh reloads it with the
			// URL from the arguments.
			if (mTask == null) {
				mTask = new HttpRequestTask(getArguments().getString(ARG_URL), new HttpRequestTask.RequestListener() {
					@Override
					public void onResponse(String response, Exception exception) {
						onVideosLoaded(getTask());
					}
				});
			}
			mEmptyText.setText(R.string.search_result_loading);
			mTask.reload();
		}

		void onVideosLoaded(HttpRequestTask task) {
			// A response can arrive after the fragment has left its activity, and then there are
			// no views to update.
			if (getActivity() == null) {
				return;
			}
			// On failure the previous rows are kept and only the empty text changes, so the error
			// shows only when the list is empty.
			if (!task.isSuccess() || !task.hasJson()) {
				mEmptyText.setText(R.string.network_is_poor);
				return;
			}
			mVideos.clear();
			// A missing results array gives an empty list with the search hint, and entries that
			// are not objects are skipped one by one.
			JSONArray results = task.getJson().optJSONArray("results");
			for (int i = 0; results != null && i < results.length(); i++) {
				JSONObject video = results.optJSONObject(i);
				if (video != null) {
					mVideos.add(video);
				}
			}
			mAdapter.notifyDataSetChanged();
			if (mVideos.isEmpty()) {
				mEmptyText.setText(R.string.search_result_hint);
			}
		}
	}
}
