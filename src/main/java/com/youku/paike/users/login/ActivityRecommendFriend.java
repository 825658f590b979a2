/*
 * Recommend-friends screen opened after registration: it loads recommended users and third-party
 * friends into two grids and lets the user tick whom to follow. The top-right button sends the
 * ticked ids to user/friends/add and closes the screen. loadData runs two requests,
 * recommendations and a token fetch, whose callbacks set and clear isRefreshing and isLoadingMore;
 * onLoadFinished ends pull-to-refresh only when both are clear. Both adapters wrap the activity's
 * lists directly, so parsing into those lists and then calling notifyAdapters updates the grids.
 * Back is ignored, so that button is the way out.
 */
package com.youku.paike.users.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.po.RecommendInfo;
import com.youku.paike.users.UserSession;
import com.youku.paike.widget.ScrollGridView;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐好友的界面
 * 
 */
public class ActivityRecommendFriend extends BaseActivity {

	private TextView inviteText;
	private ScrollGridView firstGrid;
	RecommendFriendAdapter firstAdapter;
	private ScrollGridView secondGrid;
	RecommendFriendAdapter secondAdapter;
	private View emptyView;
	private TextView firstGroupTitle;
	private TextView secondGroupTitle;

	PullToRefreshScrollView refreshLayout;
	ScrollView scrollView;
	boolean isRefreshing;
	boolean isLoadingMore;
	/**
	 * Filled at click time from the ticked items and cleared when the follow request answers.
	 */
	ArrayList<String> followedUserIds = new ArrayList<String>();
	/**
	 * Shared with firstAdapter, which reads it in place; refilled by parseUsers from the users
	 * array.
	 */
	ArrayList<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>();
	/**
	 * Shared with secondAdapter; refilled from the external_users array.
	 */
	ArrayList<RecommendInfo> externalRecommendInfos = new ArrayList<RecommendInfo>();

	private LinearLayout contentLayout;
	private HttpRequestTask recommendRequest;
	private HttpRequestTask tokenRequest;

	/**
	 * 启动这个界面
	 * 
	 * @param context
	 *            当前上下文
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityRecommendFriend.class);
		context.startActivity(intent);
	}

	/**
	 * 加载数据的逻辑
	 */
	final void loadData() {
		// Both request objects are built once and executed again on each pull-to-refresh.
		if (recommendRequest == null) {
			String userId = UserSession.getUserId();
			String url = ApiConfig.BASE_URL + "v1/users/" + userId
					+ "/external/recommend/friends?external_type=5";
			RecommendFriendsCallback callback = new RecommendFriendsCallback(
					this);
			recommendRequest = new HttpRequestTask(url, callback);
		}
		recommendRequest.execute();

		if (tokenRequest == null) {
			String url = ApiUrls.getTokenUrl();
			TokenCallback callback = new TokenCallback(
					this);
			tokenRequest = new HttpRequestTask(url, callback);

		}
		tokenRequest.execute();
	}

	/**
	 * 收集两个列表中被选中关注的用户id
	 */
	static void collectFollowedUserIds(ActivityRecommendFriend activity) {
		// Appends without clearing; the list is emptied by the follow request's response.
		for (RecommendInfo info : activity.recommendInfos) {
			if (info.isAdd_Attention()) {
				activity.followedUserIds.add(info.getUserid());
			}
		}
		for (RecommendInfo info : activity.externalRecommendInfos) {
			if (info.isAdd_Attention()) {
				activity.followedUserIds.add(info.getUserid());
			}
		}
	}

	/**
	 * 两个请求都结束后结束下拉刷新，并刷新界面
	 */
	static void onLoadFinished(ActivityRecommendFriend activity) {
		// Both callbacks call this; the indicator stops only when neither request is running, e.g.
		// if recommendations answer while the token request is pending, nothing stops here.
		if (!activity.isLoadingMore && !activity.isRefreshing) {
			activity.refreshLayout.onRefreshComplete();
		}
		activity.updateVisibility();
		if (activity.scrollView != null) {
			// Posted so the scroll runs after the grids lay out again, returning the view to the
			// top.
			activity.scrollView.post(new ScrollResetRunnable(activity));
		}
	}

	static void notifyAdapters(ActivityRecommendFriend activity) {
		// Null checks allow a call before onCreate has built the adapters.
		if (activity.secondAdapter != null) {
			activity.secondAdapter.notifyDataSetChanged();
		}
		if (activity.firstAdapter != null) {
			activity.firstAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// 此界面不响应返回键
	}

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friend);

		// Inflated without a parent, then added as the ScrollView's only child after
		// removeAllViews.
		contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_recommend_friend_content, null);
		firstGroupTitle = (TextView) contentLayout.findViewById(R.id.title_1);
		secondGroupTitle = (TextView) contentLayout.findViewById(R.id.title_2);

		// 用于加载当前的内容，不显示在外面
		refreshLayout = (PullToRefreshScrollView) this
				.findViewById(R.id.scrollview);
		scrollView = refreshLayout.getRefreshableView();
		scrollView.removeAllViews();
		scrollView.addView(contentLayout);

		refreshLayout
				.setOnRefreshListener(new RefreshListener(this));
		firstGrid = (ScrollGridView) contentLayout
				.findViewById(R.id.gridview_1);
		firstAdapter = new RecommendFriendAdapter(this, this,
				firstGrid, recommendInfos);
		firstGrid.setAdapter(firstAdapter);

		secondGrid = (ScrollGridView) contentLayout
				.findViewById(R.id.gridview_2);
		secondAdapter = new RecommendFriendAdapter(this, this,
				secondGrid, externalRecommendInfos);
		secondGrid.setAdapter(secondAdapter);

		emptyView = findViewById(R.id.error_reloading);
		TextView titleView = (TextView) findViewById(R.id.nav_middle_text);
		titleView.setText(getString(R.string.recommend_friend_title));

		inviteText = (TextView) this.findViewById(R.id.nav_right_text);
		inviteText.setTextColor(getResources().getColor(R.color.recommend_friend_follow_text));
		inviteText.setText(getString(R.string.recommend_friend_follow));

		inviteText.setOnClickListener(new InviteClickListener(this));

		// Runs before setRefreshing, so the requests are already started when the indicator
		// appears.
		loadData();

		// 加载结束，触发一次下拉刷新，类似于加载数据
		refreshLayout.setRefreshing();

		// The lists are still empty here, so both grids start hidden and the empty view shows
		// until data arrives.
		updateVisibility();
	}

	/**
	 * 根据当前获取获取的内容决定是否显示当前的外部的内容 如果两个列表都为空，那么显示为空的栏位
	 */
	final void updateVisibility() {
		int size = this.recommendInfos.size();
		// The first grid needs more than two users: with two it stays hidden, with three it shows.
		if (size <= 2) {
			this.firstGroupTitle.setVisibility(View.GONE);
			this.firstGrid.setVisibility(View.GONE);
		} else {
			this.firstGroupTitle.setVisibility(View.VISIBLE);
			this.firstGrid.setVisibility(View.VISIBLE);
		}

		size = this.externalRecommendInfos.size();
		if (size == 0) {
			this.secondGroupTitle.setVisibility(View.GONE);
			this.secondGrid.setVisibility(View.GONE);
		} else {
			this.secondGroupTitle.setVisibility(View.VISIBLE);
			this.secondGrid.setVisibility(View.VISIBLE);
		}
		// The empty view appears only when neither grid shows, i.e. at most two users and no
		// external users.
		if (this.recommendInfos.size() <= 2
				&& this.externalRecommendInfos.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 右上角按钮：关注两个列表中选中的人，然后离开这个界面
	 */
	static final class InviteClickListener implements View.OnClickListener {
		private final ActivityRecommendFriend mActivity;

		InviteClickListener(ActivityRecommendFriend activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			collectFollowedUserIds(mActivity);
			// With nothing ticked no request is sent, but the screen still closes.
			if (!mActivity.followedUserIds.isEmpty()) {
				// Ids are comma-joined, e.g. 11,22,33.
				String params = "friend_uid=" + TextUtils.join(",", mActivity.followedUserIds)
						+ "&access_token=" + UserSession.getAccessToken();
				new HttpRequestTask(ApiConfig.BASE_URL + "user/friends/add", params,
						new HttpRequestTask.RequestListener() {
							@Override
							public void onResponse(String response, Exception exception) {
								mActivity.followedUserIds.clear();
							}
						}).execute();
			}
			// Finishes without waiting for the follow response.
			mActivity.finish();
		}
	}

	/**
	 * 推荐好友的九宫格：头像、名字和是否关注，点一下切换是否关注
	 */
	static final class RecommendFriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final ActivityRecommendFriend mActivity;
		private final LayoutInflater mInflater;
		private final ArrayList<RecommendInfo> mInfos;

		RecommendFriendAdapter(ActivityRecommendFriend activity, Context context, ScrollGridView grid,
				ArrayList<RecommendInfo> infos) {
			mActivity = activity;
			mInflater = LayoutInflater.from(context);
			mInfos = infos;
			// Each adapter registers itself as its grid's item click listener.
			grid.setOnItemClickListener(this);
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public RecommendInfo getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id, so ids change when the list is reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused through convertView; name and checkbox are set again for each
				// position.
				convertView = mInflater.inflate(R.layout.item_recommend_friend, parent, false);
			}
			RecommendInfo info = getItem(position);
			((TextView) convertView.findViewById(R.id.recommend_friend_name)).setText(info.getUsername());
			((CheckBox) convertView.findViewById(R.id.recommend_friend_check)).setChecked(info.isAdd_Attention());
			ImageView avatar = (ImageView) convertView.findViewById(R.id.recommend_friend_avatar);
			if (!TextUtils.isEmpty(info.getAvatarUrl())) {
				ImageLoader.getInstance().displayImage(info.getAvatarUrl(), avatar, ImageOptions.getDefault());
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RecommendInfo info = getItem(position);
			// The flag lives in the shared RecommendInfo, so the choice survives scrolling and is
			// read later by collectFollowedUserIds.
			info.setAdd_Attention(!info.isAdd_Attention());
			// Both adapters are notified, though only one list changed.
			notifyAdapters(mActivity);
		}
	}

	/**
	 * 推荐好友的返回：users为本站推荐的人，external_users为第三方账号里的好友
	 */
	static final class RecommendFriendsCallback extends HttpRequestTask.RequestListener {
		private final ActivityRecommendFriend mActivity;

		RecommendFriendsCallback(ActivityRecommendFriend activity) {
			mActivity = activity;
		}

		@Override
		public void onStart() {
			mActivity.isRefreshing = true;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			mActivity.isRefreshing = false;
			// On a failed or unparseable response the lists keep their earlier content.
			if (ResponseParser.isResponseOk(response)) {
				try {
					JSONObject json = new JSONObject(response);
					parseUsers(json.optJSONArray("users"), mActivity.recommendInfos);
					parseUsers(json.optJSONArray("external_users"), mActivity.externalRecommendInfos);
					notifyAdapters(mActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Called whether or not parsing succeeded, so the refresh indicator can stop.
			onLoadFinished(mActivity);
		}

		private static void parseUsers(JSONArray users, ArrayList<RecommendInfo> infos) {
			// Clearing first makes each load replace the list, which also drops ticks made before
			// a refresh; a missing array leaves it empty.
			infos.clear();
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject user = users.optJSONObject(i);
				if (user == null) {
					continue;
				}
				RecommendInfo info = new RecommendInfo();
				// The opt getters give empty strings, 0 and false for missing keys instead of
				// throwing.
				info.setUserid(user.optString("uid"));
				info.setUsername(user.optString("username"));
				info.setAvatarUrl(user.optString("avatar"));
				info.setVideoCount(user.optInt("video_count"));
				info.setFriend(user.optBoolean("is_friend"));
				info.setFollower(user.optBoolean("is_follower"));
				infos.add(info);
			}
		}
	}

	/**
	 * 下拉刷新：重新取推荐的人和token
	 */
	static final class RefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final ActivityRecommendFriend mActivity;

		RefreshListener(ActivityRecommendFriend activity) {
			mActivity = activity;
		}

		@Override
		public void onRefresh() {
			mActivity.loadData();
		}
	}

	/**
	 * 刷新后回到列表顶部
	 */
	static final class ScrollResetRunnable implements Runnable {
		private final ActivityRecommendFriend mActivity;

		ScrollResetRunnable(ActivityRecommendFriend activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			mActivity.scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * 取token的请求结束
	 */
	static final class TokenCallback extends HttpRequestTask.RequestListener {
		private final ActivityRecommendFriend mActivity;

		TokenCallback(ActivityRecommendFriend activity) {
			mActivity = activity;
		}

		@Override
		public void onStart() {
			mActivity.isLoadingMore = true;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			// The token response is not read; it only clears the flag.
			mActivity.isLoadingMore = false;
			onLoadFinished(mActivity);
		}
	}
}
