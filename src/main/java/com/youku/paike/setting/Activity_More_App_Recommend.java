package com.youku.paike.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

/**
 * Shows recommended apps from the server in a pull-to-refresh list, with an empty view when there
 * are none.
 */
public class Activity_More_App_Recommend extends BaseListActivity {
	private final int requestCode = 101;

	ProgressBar progressBar;
	PullToRefreshListView refreshListView;
	private ListView listView;
	View emptyView;

	/**
	 * Shows the empty view only when the adapter holds no items.
	 */
	static void updateEmptyView(Activity_More_App_Recommend recommend) {
		if (recommend.getDataAdapter().getItems().size() > 0) {
			// INVISIBLE rather than GONE, so the view keeps its layout space.
			recommend.emptyView.setVisibility(View.INVISIBLE);
		} else {
			recommend.emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void initList() {
		bindListView(listView, new AppListAdapter(this));
	}

	public final void openUrl(String url) {
		// A null or empty url does nothing.
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				// Tries the stock browser component first. If it is not installed, the catch sends
				// the same VIEW intent to any app that handles it.
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				startActivity(intent);
			}
			
		}
	}
	@Override
	public final void loadData() {
		setRefreshEnabled(true);
		setColumnCount(9999);
		setDataSource(ApiConfig.BASE_URL + "v1/common/advise_apps/2",
				new AppListCallback(
				this));
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_more_app_recommend);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.activity_more_app_recommend);
		View rightText = (View) findViewById(R.id.right_image);
		rightText.setVisibility(View.GONE);
		View rightIcon = findViewById(R.id.title_right);
		rightIcon.setVisibility(View.GONE);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView = refreshListView.getRefreshableView();
		refreshListView.setOnRefreshListener(new RecommendRefreshListener(
				this));
		emptyView = findViewById(R.id.empty_layout);
		refreshListView.addEmptyView(emptyView, emptyView.getLayoutParams());
		progressBar = (ProgressBar) findViewById(R.id.progress);
		listView.setOnItemClickListener(new RecommendItemClickListener(
				this));
	}

	@Override
	public void onCreate(Bundle arg0) {
		// App setup runs before super.onCreate, so the base class starts with the app already
		// initialized.
		if(!Youku.appInitialized){
			Youku.initApp(R.string.app_name_path);
		}
		super.onCreate(arg0);
	}

	public Handler handler = new RecommendHandler(this);
}
