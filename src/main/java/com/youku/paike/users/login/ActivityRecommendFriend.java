package com.youku.paike.users.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.po.RecommendInfo;
import com.youku.paike.users.UserSession;
import com.youku.paike.widget.ScrollGridView;
import com.youku.paike.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;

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
	ArrayList<String> followedUserIds = new ArrayList<String>();
	ArrayList<RecommendInfo> recommendInfos = new ArrayList<RecommendInfo>();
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
		// Each request is built once and then re-executed on every load. The two requests run
		// independently.
		if (recommendRequest == null) {
			String userId = UserSession.getUserId();
			// A null user id is concatenated as the text "null".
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
		// Appends without clearing. A second call repeats ids, and a user followed in both lists
		// is added twice.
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
		// Pull-to-refresh is completed only when neither flag is set. Visibility and the scroll
		// reset happen either way.
		if (!activity.isLoadingMore && !activity.isRefreshing) {
			activity.refreshLayout.onRefreshComplete();
		}
		activity.updateVisibility();
		if (activity.scrollView != null) {
			activity.scrollView.post(new ScrollResetRunnable(activity));
		}
	}

	static void notifyAdapters(ActivityRecommendFriend activity) {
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

		// Inflated without a parent because it is attached to the scroll view below.
		contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_recommend_friend_content, null);
		firstGroupTitle = (TextView) contentLayout.findViewById(R.id.title_1);
		secondGroupTitle = (TextView) contentLayout.findViewById(R.id.title_2);

		// 用于加载当前的内容，不显示在外面
		refreshLayout = (PullToRefreshScrollView) this
				.findViewById(R.id.scrollview);
		scrollView = refreshLayout.getRefreshableView();
		// ScrollView accepts only one direct child, so existing children are removed before the
		// inflated content is added.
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

		loadData();

		// 加载结束，触发一次下拉刷新，类似于加载数据
		refreshLayout.setRefreshing();

		// If both lists are still empty here, the empty view stays up until a later
		// updateVisibility call.
		updateVisibility();
	}

	/**
	 * 根据当前获取获取的内容决定是否显示当前的外部的内容 如果两个列表都为空，那么显示为空的栏位
	 */
	final void updateVisibility() {
		// The first group needs more than two items: 2 hides it, 3 shows it. The empty view
		// appears only when the first list has at most two items and the second has none.
		int size = this.recommendInfos.size();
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
		if (this.recommendInfos.size() <= 2
				&& this.externalRecommendInfos.size() == 0) {
			this.emptyView.setVisibility(View.VISIBLE);
		} else {
			this.emptyView.setVisibility(View.GONE);
		}
	}

}
