package com.youku.paike.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;

import java.util.List;

public class ActivityCharge extends BaseListActivity {

    List<Object> items;
    private View headerView;
    private ListView listView;
    private TextView userNameView;
    private TextView titleView;
    private TextView hiddenTitleView;
    private TextView hiddenSubtitleView;
    ProgressBar progressBar;
    View loadingView;
    TextView loadingText;

    private int xcid;

    public static Activity currentActivity;

    @Override
    public final void setupAdapter() {
        bindListView(this.listView, new ChargeAdapter(this));
    }

    @Override
    public final void loadData() {
        // Loads the exchange info for the current xcid into the list
        String url = ApiConfig.baseUrl + "v1/live/exchange/info?xcid=" + this.xcid;
        setDataSource(url, new ExchangeInfoLoader(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished charge is passed on to the caller and this screen closes
        if (resultCode == 2) {
            setResult(3, data);
            finish();
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_charge);

        this.titleView = (TextView) findViewById(R.id.title);
        this.titleView.setText(R.string.charge);
        this.hiddenTitleView = (TextView) findViewById(R.id.hiddenTitle);
        this.hiddenTitleView.setVisibility(View.GONE);
        this.hiddenSubtitleView = (TextView) findViewById(R.id.hiddenSubtitle);
        this.hiddenSubtitleView.setVisibility(View.GONE);

        this.listView = (ListView) findViewById(R.id.list);
        this.headerView = getLayoutInflater().inflate(
                R.layout.charge_header, null);
        this.userNameView = (TextView) this.headerView
                .findViewById(R.id.user_name);
        this.userNameView.setText(UserSession.getCurrentUsername());
        // The header is added with no data and as not selectable, so taps on the user-name row do
        // not count as list item clicks.
        this.listView.addHeaderView(this.headerView, null, false);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.loadingView = findViewById(R.id.loading);
        this.loadingText = (TextView) this.loadingView
                .findViewById(R.id.loading_text);

        // Each new instance replaces this static reference during initView, so it always points to
        // the most recently set up charge screen.
        ActivityCharge.currentActivity = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The extra is read before super.onCreate so xcid is already set for anything the base
        // class runs during creation. It is -1 when the caller passes no "xcid".
        this.xcid = intent.getIntExtra("xcid", -1);
        super.onCreate(savedInstanceState);
    }

}
