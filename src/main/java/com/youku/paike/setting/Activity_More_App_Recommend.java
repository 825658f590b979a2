/*
 * Shows a pull-to-refresh list of recommended apps that come as JSON objects from one API
 * endpoint, and opens an app's link in a browser when it is tapped. initView builds the views,
 * initList binds AppListAdapter to the list, and loadData registers the endpoint with
 * AppListCallback, whose onLoaded hides the spinner, ends the pull refresh and toggles the empty
 * view. A pull posts MSG_RELOAD to RecommendHandler, which reloads the data provider on the main
 * thread.
 */
package com.youku.paike.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

public class Activity_More_App_Recommend extends BaseListActivity {
	private final int requestCode = 101;

	ProgressBar progressBar;
	PullToRefreshListView refreshListView;
	private ListView listView;
	View emptyView;

	/**
	 * The empty view is made INVISIBLE rather than GONE, so it keeps its place in the layout.
	 */
	static void updateEmptyView(Activity_More_App_Recommend recommend) {
		if (recommend.getDataAdapter().getItems().size() > 0) {
			recommend.emptyView.setVisibility(View.INVISIBLE);
		} else {
			recommend.emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void initList() {
		bindListView(listView, new AppListAdapter(this));
	}

	/**
	 * A null or empty URL does nothing. The stock browser component is tried first; if that
	 * activity is not installed, any handler for the VIEW action is tried; if there is none, the
	 * failure is only logged.
	 */
	public final void openUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri uri = Uri.parse(url);
				intent.setData(uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e2) {
					e2.printStackTrace();
				}
			}
			
		}
	}
	@Override
	public final void loadData() {
		setRefreshEnabled(true);
		setColumnCount(9999);
		// The endpoint is added to ApiConfig.BASE_URL, and AppListCallback hears each load.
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
		// The empty view is given to the pull-to-refresh list with its own layout params.
		refreshListView.addEmptyView(emptyView, emptyView.getLayoutParams());
		progressBar = (ProgressBar) findViewById(R.id.progress);
		listView.setOnItemClickListener(new RecommendItemClickListener(
				this));
	}

	@Override
	public void onCreate(Bundle arg0) {
		// Global app setup runs once, before super.onCreate, when Youku.appInitialized is still
		// false.
		if(!Youku.appInitialized){
			Youku.initApp(R.string.app_name_path);
		}
		super.onCreate(arg0);
	}

	public Handler handler = new RecommendHandler(this);

	static final int MSG_RELOAD = 1;

	/** Reads the first non-empty of the given keys of one app's JSON. */
	static String optString(JSONObject app, String... keys) {
		for (String key : keys) {
			String value = app.optString(key, "");
			if (value.length() > 0) {
				return value;
			}
		}
		return "";
	}

	/** Reloads the list on the main thread when asked. */
	static class RecommendHandler extends Handler {
		private final Activity_More_App_Recommend mActivity;

		RecommendHandler(Activity_More_App_Recommend activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RELOAD) {
				// With no provider there is nothing to reload, so only the pull header is closed,
				// which keeps it from spinning.
				if (mActivity.getDataProvider() != null) {
					mActivity.getDataProvider().reload();
				} else {
					mActivity.refreshListView.onRefreshComplete();
				}
			} else {
				super.handleMessage(msg);
			}
		}
	}

	static class RecommendRefreshListener implements PullToRefreshBase.OnRefreshListener {
		private final Activity_More_App_Recommend mActivity;

		RecommendRefreshListener(Activity_More_App_Recommend activity) {
			mActivity = activity;
		}

		@Override
		public void onRefresh() {
			mActivity.handler.sendEmptyMessage(MSG_RELOAD);
		}
	}

	/** A page has loaded (or failed): the spinner and pull header go, the empty view follows. */
	static class AppListCallback extends BaseListActivity.DataSourceHandler {
		private final Activity_More_App_Recommend mActivity;

		AppListCallback(Activity_More_App_Recommend activity) {
			mActivity = activity;
		}

		@Override
		public void onLoaded(boolean success) {
			mActivity.progressBar.setVisibility(View.GONE);
			mActivity.refreshListView.onRefreshComplete();
			updateEmptyView(mActivity);
		}
	}

	/** One row per app: its name and what it does. */
	static class AppListAdapter extends BaseListActivity.ListDataProvider {
		private final Activity_More_App_Recommend mActivity;

		AppListAdapter(Activity_More_App_Recommend activity) {
			mActivity = activity;
		}

		@Override
		public View getView(int position, Object item, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.item_more_app, parent, false);
			}
			// A non-JSON item shows as a row with empty name and description.
			JSONObject app = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
			((TextView) view.findViewById(R.id.more_app_name)).setText(optString(app, "name", "title"));
			((TextView) view.findViewById(R.id.more_app_desc)).setText(optString(app, "desc", "description"));
			return view;
		}
	}

	/** A tap on an app opens its download page. */
	static class RecommendItemClickListener implements AdapterView.OnItemClickListener {
		private final Activity_More_App_Recommend mActivity;

		RecommendItemClickListener(Activity_More_App_Recommend activity) {
			mActivity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is read through the parent, which accounts for any header rows that the
			// pull-to-refresh list adds ahead of the data.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof JSONObject) {
				// The link keys are tried in order; if none has a value, the empty URL makes
				// openUrl do nothing.
				mActivity.openUrl(optString((JSONObject) item, "url", "download_url", "link"));
			}
		}
	}
}
