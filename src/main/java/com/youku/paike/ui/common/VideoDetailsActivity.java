/*
 * Holds a VideoDetailsFragment for one video and sends lifecycle events on to that fragment's
 * player manager. The video id and related extras come from the launch intent, or from saved state
 * after recreation. An empty video id ends the activity. Each lifecycle method calls super first
 * and then the player manager, skipping it when frag is null.
 */
package com.youku.paike.ui.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.youku.paike.R;
import com.youku.paike.domain.details.Constant;

/**
 * 视频详情 activity
 */
public class VideoDetailsActivity extends FragmentActivity {
	private VideoDetailsFragment frag;
	/** 来源 */
	private String referString;
	/**
	 * All three are read in initInfo, but only videoId is used here, to build the fragment.
	 */
	private String videoId;
	private String statusId;
	private String status_Uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores it and frag is looked up from the container, so the player forwarding below still runs.
		if (savedInstanceState == null) {
			initInfo(getIntent().getExtras());
			frag = VideoDetailsFragment.newInstance(videoId);
			getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
		} else {
			initInfo(savedInstanceState);
			frag = (VideoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		// Runs after commit; commit only schedules the transaction, so the container exists by the
		// time the fragment is attached.
		setContentView(R.layout.general__activity_video_details);
	}

	/**
	 * A missing or empty vid calls finish(); the source is read only when a vid is present.
	 */
	private void initInfo(Bundle bundle) {
		videoId = bundle.getString(Constant.VIDEOINFO_VID);
		statusId = bundle.getString(Constant.VIDEOINFO_STATUSID);
		status_Uid = bundle.getString(Constant.VIDEOINFO_STATUS_USERID);
		if (TextUtils.isEmpty(videoId)) {
			finish();
		} else {
			referString = bundle.getString(Constant.VIDEOINFO_REFER);
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the launch extras into the saved state, so initInfo finds the same keys after
		// recreation.
		outState.putAll(getIntent().getExtras());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (frag != null)
			frag.getBasePlayerManager().onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (frag != null)
			frag.getBasePlayerManager().onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (frag != null)
			frag.getBasePlayerManager().onLowMemory();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (frag != null)
			frag.getBasePlayerManager().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (frag != null)
			frag.getBasePlayerManager().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (frag != null)
			frag.getBasePlayerManager().onPause();
	}
}
