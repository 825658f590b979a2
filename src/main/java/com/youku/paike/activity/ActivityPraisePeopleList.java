/*
 * Lists the users who admired one video. It puts the "vid" extra into the admire list address and
 * reuses ActivityPeopleList's loading and rows under its own title.
 */
package com.youku.paike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.api.ApiConfig;

/**
 * 赞过该视频的人
 */
public class ActivityPraisePeopleList extends ActivityPeopleList {

    private String videoId;
    private TextView titleView;
    
    @Override
    protected final String getRequestUrl() {
        // Example: vid "abc" gives BASE_URL + "v1/admire/abc/list".
        final String url = ApiConfig.BASE_URL + "v1/admire/" + videoId + "/list";
        return url;
    }
    
    @Override
    public void initView() {
        // The base sets the social title first; it is then replaced with the admire title.
        super.initView();
        titleView = (TextView) findViewById(R.id.main_topbar_title);
        titleView.setText(getString(R.string.message_admire));
        findViewById(R.id.topbar_home).setVisibility(View.GONE);
        findViewById(R.id.topbar_text).setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read before super.onCreate. An empty or missing id calls finish(), and
        // super.onCreate still runs afterwards.
        if (getIntent() != null) {
            videoId = getIntent().getStringExtra("vid");
        }
        if (TextUtils.isEmpty(videoId)) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }
}
