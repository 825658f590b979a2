package com.youku.paike.wxapi;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.youku.framework.BaseFragmentActivity;
import com.youku.paike.R;
import com.youku.paike.search.SearchFragmentActivity;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;

import java.util.ArrayList;

/**
 * Two-tab list of share videos. The friend tab maps to pager page 0 and the shared tab maps to
 * page 1.
 */
public class WXShareVideoListFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {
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
	 * -1 means no tab has been chosen yet. onResume then falls back to the friend tab.
	 */
	int selectedTab = -1;
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Cleared after the two fragments are built, so they are created at most once.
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
		pager.setAdapter(new PrivacyTypes(this, getSupportFragmentManager()));
		pager.setOnPageChangeListener(new PageChangeListener(this));

		pager.setOffscreenPageLimit(1);
		actionText.setOnClickListener(new ActionClickListener(this));
		receiver = new SearchFinishReceiver(this);
		registerReceiver(receiver, new IntentFilter("com.youku.paike.search_finish_receiver"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the tab that is already selected refreshes its list instead of switching.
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
			// The search screen gets all of this activity's extras plus the isFromWeixin flag.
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
			// onCreate calls this before onResume has read userId, so that first call only sets
			// the highlight and page. The fragments are built by the first call made with a user
			// ID.
			if (needsLoad && !TextUtils.isEmpty(userId)) {
				videoFragment = ShareVideoFragment.newInstance(ApiUrls.friendShareVideoUrl(userId));
				// Add order fixes the page indexes: the friend list is page 0 and the shared list
				// is page 1, matching setCurrentItem below.
				fragments.add(videoFragment);
				shareFragment = ShareVideoFragment.newInstance(ApiUrls.sharedVideoUrl(userId));
				fragments.add(shareFragment);
				pager.getAdapter().notifyDataSetChanged();
				needsLoad = false;
			}
			switch (tag) {
				case FRIEND_UPLOAD_TAG_ID:
					firstTab.setSelected(true);
					secondTab.setSelected(false);
					selectedTab = FRIEND_UPLOAD_TAG_ID;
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
		// The session is only read while userId is empty. After a sign-in, later resumes keep the
		// same user and lists.
		if (TextUtils.isEmpty(userId)) {
			userId = UserSession.getUserId();
			if (TextUtils.isEmpty(userId))
				emptyView.setVisibility(View.VISIBLE);
			else {
				emptyView.setVisibility(View.GONE);
				// Keeps a tab chosen before sign-in, or uses the friend tab when none was chosen.
				selectTab(selectedTab == -1 ? FRIEND_UPLOAD_TAG_ID : selectedTab, false);
			}
		}
		super.onResume();
	}
}
