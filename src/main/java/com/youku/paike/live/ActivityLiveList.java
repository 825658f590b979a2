/*
 * Shows a pull-to-refresh list of live anchors and opens the one tapped. initView first sends a
 * user request. An empty reply shows the empty header; any other reply triggers loadAnchors, which
 * builds the anchors URL, parses its results into items and sets showingAnchors. From then on,
 * refreshes and each resume reload the anchors. Rows are LiveCover views whose ViewHolder updates
 * the time live every second, and a click passes the anchors URL and row index to ActivityStream,
 * which fetches that list again and starts the live room at that index.
 */
package com.youku.paike.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityLiveList extends BaseActivity {
	PullToRefreshListView refreshListView; 
	ListView listView;
	View errorView;
	TextView errorText;
	ImageView errorImage;
	ProgressBar loadingBar;
	HttpRequestTask anchorsLoader;
	HttpRequestTask userLoader;
	
	int channelId;
	String placeholderText;
	String anchorsUrl;
	boolean showingAnchors = false;
	ArrayList<Object> items = new ArrayList<Object>();
	BaseAdapter listAdapter;
	private BroadcastReceiver loginReceiver;
	private RelativeLayout hintLayout;
	private TextView hintText;

	@Override
	public void initView() {
		errorView = findViewById(R.id.error_layout);
		errorText = (TextView)errorView.findViewById(R.id.error_text);
		errorImage = (ImageView)errorView.findViewById(R.id.error_image);
		hintLayout=findRelativeLayoutById(R.id.right_layout);
		hintLayout.setVisibility(View.GONE);
		hintText=findTextViewById(R.id.right_hint_text);
		hintText.setVisibility(View.GONE);
		TextView titleView=(TextView)findViewById(R.id.titlebar_back_text);
		titleView.setText(R.string.za_living_tile);


		refreshListView=(PullToRefreshListView)findViewById(R.id.live_list);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		listView = refreshListView.getRefreshableView();
		listAdapter = new EventAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(ActivityLiveList.this, ActivityStream.class);
				// Every row opens the stream screen with the same anchors URL and its own index.
				intent.putExtra("play_data", (boolean)false);
				// Click positions also count header rows, so the header count is subtracted to get
				// an index into items and into the results ActivityStream reads; with one header,
				// position 1 gives index 0.
				intent.putExtra("index", position - listView.getHeaderViewsCount());
				intent.putExtra("anchors_url", (String)anchorsUrl);
				startActivity(intent);
			}

		});
		// The error header is one screen tall less 48dp, so the empty message fills the list; with
		// a screenHeight of 1920 and dp2px(48) of 144 it is 1776px high.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Youku.screenHeight - DimenUtils.dp2px(48.0F));
		refreshListView.addHeaderView(errorView, params);
		loadingBar=(ProgressBar)findViewById(R.id.loading_progress);
		String url = ApiUrls.userLive(UserSession.getUserId());
		userLoader = new HttpRequestTask(url, new HttpRequestTask.RequestListener() {
			@Override
			public void onStart() {
				refreshListView.setRefreshing();
			}

			@Override
			public void onResponse(String response, Exception exception) {
				// Only whether the user reply is empty is checked and its content is never read;
				// any non-empty reply moves on to the anchors request, which ends the loading
				// itself.
				if (TextUtils.isEmpty(response)) {
					finishLoading();
					showEmptyView();
					return;
				}
				loadAnchors();
			}

		});
		userLoader.start();
	}

	// Reloads whichever list is currently shown, or reports a missing network.
	private void refreshList() {
		if (!Youku.isNetworkAvailable) {
			Youku.showToast(getString(R.string.net_error_pls_check));
			// The refresh is ended at once, since no request runs that would end it later.
			refreshListView.onRefreshComplete();
		} else {
			refreshListView.setRefreshing();
			// showingAnchors turns true only after an anchors reply with content, by which time
			// anchorsLoader is set; until then a refresh repeats the user request.
			if (showingAnchors) {
				anchorsLoader.reload();
			} else {
				userLoader.reload();
			}
		}
	}

	private void loadAnchors() {
		int channel = channelId;
		// anchorsUrl is kept in a field because each row click hands it on to ActivityStream; with
		// channelId 5 it ends in v1/live/anchors?xcid=5&cover_type=2.
		anchorsUrl = ApiConfig.BASE_URL + "v1/live/anchors?xcid=" + channel + "&cover_type=2";
		// Each call replaces the previous task, and later refreshes and onResume reload this one.
		anchorsLoader = new HttpRequestTask(anchorsUrl, new HttpRequestTask.RequestListener() {
			@Override
			public void onStart() {
				// nothing to prepare before the request
			}

			@Override
			public void onResponse(String response, Exception exception) {
				// Loading ends before the check, so the spinner and progress bar go away on an
				// empty reply as well as a full one.
				finishLoading();
				// On an empty reply, items and showingAnchors keep their old values, and the empty
				// header shows above any rows already listed.
				if (TextUtils.isEmpty(response)) {
					showEmptyView();
					return;
				}
				showingAnchors = true;
				errorView.setVisibility(View.GONE);
				// Items are replaced, not appended, so a reload never duplicates rows; an
				// unparseable reply gives an empty list with the empty header hidden.
				items.clear();
				items.addAll(parseAnchors(response));
				listAdapter.notifyDataSetChanged();
			}
		});
		anchorsLoader.start();
	}

	private void finishLoading() {
		refreshListView.onRefreshComplete();
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Shows the empty message without touching items, so rows from an earlier load stay below it.
	 */
	private void showEmptyView() {
		errorView.setVisibility(View.VISIBLE);
		errorText.setText(R.string.live_list_empty);
		errorImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because initView looks up its views by id.
		setContentView(R.layout.activity_livelist);
		if (!Youku.isNetworkAvailable) {
			Youku.showToast(getString(R.string.net_error_pls_check));
		}
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};
			// Registered here and unregistered in onDestroy; the two must stay paired, since
			// unregistering a receiver that was never registered throws.
			IntentFilter loginFilter = new IntentFilter();
			loginFilter.addAction("com_youku_paike_login_success_receiver");
			registerReceiver(loginReceiver, loginFilter);

		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginReceiver);
	}
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this,UserSession.getUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.pageStart(this,"stardream-list",UserSession.getUserId());
		// anchorsLoader is null until the user request first returns content, so an earlier resume
		// reloads nothing; after that, every return to this screen, for instance from
		// ActivityStream, refreshes the anchors.
		if (anchorsLoader != null && !TextUtils.isEmpty(anchorsLoader.getUrl())) {
			anchorsLoader.reload();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	int retryCount = 3;
	class EventAdapter extends BaseAdapter {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean isShowText = false;
			if(position==0){
				isShowText=true;
			}
			return general(position,convertView,parent,isShowText);
		}
		public View general(int position, View convertView, ViewGroup parent,boolean isShowText) {
			ViewHolder holder = null;
			// isShowText only matters when a view is built; a recycled view keeps the label it was
			// made with, and getItemViewType keeps that in line with position.
			if (convertView == null) {
				convertView =  new LiveCover(ActivityLiveList.this,isShowText);
				convertView.setTag(holder= new ViewHolder((ApiCover)convertView));
			}
			// The holder is created once per new view and read back from the tag on every bind.
			holder = (ViewHolder) convertView.getTag();
			Object obj = items.get(position);
			// The exact-class test sends only AnchorPlayInfo itself to fromAnchorPlayInfo; any
			// other object, including a subclass, goes to fromCelebLiveCover.
			if (obj.getClass() == AnchorPlayInfo.class) {
				((ApiCover) convertView).fromAnchorPlayInfo((AnchorPlayInfo) obj);
			} else {
				((ApiCover) convertView).fromCelebLiveCover(obj);
			}
			// Padding is set on every bind, by position.
			// Row 0 gets 10dp top and bottom, all others 2dp.
			if (position == 0 ) {
				convertView.setPadding(0, DimenUtils.dp2px(10), 0, DimenUtils.dp2px(10));
			} else {
				convertView.setPadding(0, DimenUtils.dp2px(2), 0, DimenUtils.dp2px(2));
			}
			// Restarting the timer on each bind makes a recycled row show its new item's time at
			// once.
			holder.startTagTiemr();
			return convertView;
		}
		@Override
		public int getViewTypeCount() {
			// Row 0 has its own view type, so its labelled cover is recycled only for row 0.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 1 : 0;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids come from hashCode, which AnchorPlayInfo does not override, so an id follows the
			// object and two parses of the same data give different ids.
			return items.get(position).hashCode();
		}
	}

	/** Each item of results in the anchors response; no items if the format is wrong. */
	static List<AnchorPlayInfo> parseAnchors(String response) {
		List<AnchorPlayInfo> anchors = new ArrayList<AnchorPlayInfo>();
		try {
			// optJSONArray gives null when results is missing or not an array, and the loop guard
			// then returns an empty list; a reply that is not a JSON object throws instead.
			JSONArray results = new JSONObject(response).optJSONArray("results");
			Gson gson = new Gson();
			for (int i = 0; results != null && i < results.length(); i++) {
				// Each element is turned back into JSON text and mapped by Gson onto
				// AnchorPlayInfo's field names.
				anchors.add(gson.fromJson(results.optString(i), AnchorPlayInfo.class));
			}
		} catch (JSONException e) {
			// Clearing drops the items parsed before the failure, so if the third of three fails,
			// none are returned.
			anchors.clear();
		} catch (JsonSyntaxException e) {
			anchors.clear();
		}
		return anchors;
	}

	/** One anchor in the live list (an item of the anchors endpoint's results). */
	static class AnchorPlayInfo {
		/**
		 * Field names match the JSON keys exactly because Gson maps them by name.
		 */
		int room_id;
		int xcid;
		String nick;
		String title;
		String cover;
		/** Start time of the stream, in seconds. */
		long start_time;
	}

	/** The two kinds of data a row can show: an anchor, or a recommended celebrity live cover. */
	interface ApiCover {
		void fromAnchorPlayInfo(AnchorPlayInfo info);

		/**
		 * Takes any object; LiveCover reads a JSONObject by the same keys as AnchorPlayInfo and
		 * shows anything else as its string title.
		 */
		void fromCelebLiveCover(Object cover);

		/** Refreshes the time live so far; shows nothing without a start time. */
		void updateTag();
	}

	/** Live cover row: cover, title, anchor nickname, time live; row one also says "live now". */
	static class LiveCover extends LinearLayout implements ApiCover {
		private final ImageView mCover;
		private final TextView mTitle;
		private final TextView mNick;
		private final TextView mTag;
		private long mStartTime;

		LiveCover(ActivityLiveList activity, boolean showText) {
			super(activity);
			setOrientation(VERTICAL);
			if (showText) {
				TextView label = new TextView(activity);
				label.setText(R.string.za_living_tile);
				addView(label);
			}
			mCover = new ImageView(activity);
			mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The cover is half the screen width tall; at a width of 1080px it is 540px.
			addView(mCover, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					Youku.screenWidth / 2));
			mTitle = new TextView(activity);
			addView(mTitle);
			mNick = new TextView(activity);
			addView(mNick);
			mTag = new TextView(activity);
			addView(mTag);
		}

		@Override
		public void fromAnchorPlayInfo(AnchorPlayInfo info) {
			show(info.title, info.nick, info.cover, info.start_time);
		}

		@Override
		public void fromCelebLiveCover(Object cover) {
			if (cover instanceof JSONObject) {
				JSONObject json = (JSONObject) cover;
				show(json.optString("title"), json.optString("nick"), json.optString("cover"),
						json.optLong("start_time"));
			} else {
				// A value that is not JSON becomes the title text alone, with null shown as
				// "null"; the zero start time leaves the tag empty.
				show(String.valueOf(cover), null, null, 0L);
			}
		}

		private void show(String title, String nick, String coverUrl, long startTime) {
			mTitle.setText(title);
			mNick.setText(nick);
			mStartTime = startTime;
			// An empty URL clears the image, so a recycled row does not keep the previous item's
			// cover.
			if (!TextUtils.isEmpty(coverUrl)) {
				ImageLoader.getInstance().displayImage(coverUrl, mCover, ImageOptions.getDefault());
			} else {
				mCover.setImageDrawable(null);
			}
			updateTag();
		}

		@Override
		public void updateTag() {
			// The start time is in seconds; the time live shows like "1:02:03"
			long elapsed = System.currentTimeMillis() / 1000L - mStartTime;
			// A start time of 0 or one in the future gives an empty tag; a start 1000 seconds ago
			// shows 16:40.
			mTag.setText(mStartTime > 0L && elapsed >= 0L ? DateUtils.formatElapsedTime(elapsed) : "");
		}
	}

	/** Row holder: refreshes the row's time live each second; a reused row keeps just one timer. */
	static class ViewHolder implements Runnable {
		private static final long TICK_MILLIS = 1000L;
		private final ApiCover mCover;

		ViewHolder(ApiCover cover) {
			mCover = cover;
		}

		void startTagTiemr() {
			View view = (View) mCover;
			// Removing this runnable first cancels a tick left from an earlier bind, so rebinding
			// never stacks two timers.
			view.removeCallbacks(this);
			mCover.updateTag();
			view.postDelayed(this, TICK_MILLIS);
		}

		@Override
		public void run() {
			// While attached, the runnable posts itself again each second; once it stops, only
			// startTagTiemr on a new bind schedules it again.
			View view = (View) mCover;
			// Stops once the row has left the window
			if (view.getWindowToken() != null) {
				mCover.updateTag();
				view.postDelayed(this, TICK_MILLIS);
			}
		}
	}

	/**
	 * Opening a row: takes the clicked row's anchor from the anchors list URL, opens that anchor's
	 * live room, then finishes itself (no UI). If none is found, shows a message and finishes.
	 */
	public static class ActivityStream extends BaseActivity {

		@Override
		public void initView() {
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without the anchors URL the screen closes at once.
			String url = getIntent().getStringExtra("anchors_url");
			if (TextUtils.isEmpty(url)) {
				finish();
				return;
			}
			// The list is fetched again rather than passed in, so the index applies to whatever
			// the reply now holds.
			new HttpRequestTask(url, new HttpRequestTask.RequestListener() {
				@Override
				public void onResponse(String response, Exception exception) {
					// The parsed JSON comes from the task; the response string and exception are
					// not read here.
					openFirstRoom(getTask().getJson());
				}
			}).start();
		}

		final void openFirstRoom(JSONObject json) {
			JSONArray results = json == null ? null : json.optJSONArray("results");
			// The index extra defaults to 0. A null reply, no results array, an index past the end
			// or an element that is not an object all give null and the toast; for example, index
			// 2 with two results.
			JSONObject first = results == null ? null
					: results.optJSONObject(getIntent().getIntExtra("index", 0));
			if (first != null) {
				// Opened by class name, so this screen does not depend on the live room class
				Intent intent = new Intent();
				intent.setClassName(this, "com.youku.paike.live.ActivityLive");
				// A missing room_id is sent as 0 and a missing xcid as -1, along with the current
				// access token.
				intent.putExtra("roomid", first.optInt("room_id"));
				intent.putExtra("xcid", first.optInt("xcid", -1));
				intent.putExtra("token", UserSession.getAccessToken());
				startActivity(intent);
			} else {
				Youku.showToast(R.string.live_list_empty);
			}
			// Finishing in both branches means this screen never stays on the stack.
			finish();
		}
	}
}
