/*
 * Lists the people who reshared one video. The video id comes from the "vid" extra and is read
 * before the base list starts; getRequestUrl then builds the resharing request from it. The base
 * screen's title is replaced and two of its views are hidden.
 */
package com.youku.paike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.settings.ApiConfig;

public class ActivityRerweetPeopleList extends ActivityPeopleList {
	private TextView titleView;
	private String videoId;

	@Override
	protected final String getRequestUrl() {
		return ApiConfig.BASE_URL + "v1/videos/" + videoId + "/resharing";
	}

	@Override
	public void initView() {
		super.initView();
		titleView = (TextView) findViewById(R.id.people_list_title);
		titleView.setText(getString(R.string.reweet_people_list));
		findViewById(R.id.text_forward).setVisibility(View.GONE);
		findViewById(R.id.people_list_layout).setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (getIntent() != null) {
			videoId = getIntent().getStringExtra("vid");
		}

		// An empty or missing id closes the screen. super.onCreate still runs afterwards, as
		// Android requires of every onCreate.
		if (TextUtils.isEmpty(videoId)) {
			finish();
		}

		super.onCreate(savedInstanceState);
	}
}
