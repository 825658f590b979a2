/*
 * Location page with a header holding a static map image and an address, above a pull-to-refresh
 * waterfall list of nearby videos. The launch type picks where the coordinates come from: intent
 * extras for FROM_VIDEO, the first LocationEvent for FROM_NEARBY, and the first hot address for
 * FROM_SQUARE. Each path then calls loadNearbyVideos and then cancelVideoLoad, because
 * loadNearbyVideos only builds videoLoader and cancelVideoLoad starts it. NearbyVideosCallback
 * fills items, and LoadMoreListener reruns the same loader with a page number, using loadingMore
 * to tell appends from first pages.
 */
package com.youku.paike.lbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.location.LocationTracker;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.upload.LocationEvent;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshWaterfallStreamListView;
import com.youku.paike.widget.waterfallstream.WaterfallAdapter;
import com.youku.paike.widget.waterfallstream.WaterfallAdapterBase;
import com.youku.paike.widget.waterfallstream.WaterfallItem;
import com.youku.paike.widget.waterfallstream.WaterfallStreamMultiColumnListView;
import com.youku.paike.widget.waterfallstream.WaterfallViewFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LBSMapDetail extends BaseActivity
{
	private View						headerView;
	private TextView					titleView;
	private ImageView					backButton;
	View								mapContainer;
	ImageView							mapImage;
	View								addressRow;
	View								distanceRow;
	TextView							distanceText;
	View								tipRow;
	TextView							tipText;
	TextView							countText;
	View								divider;
	private View						loadingView;
	TextView							addressView;
	View								emptyView;
	PullToRefreshWaterfallStreamListView refreshListView;
	WaterfallStreamMultiColumnListView waterfallListView;
	/**
	 * 瀑布流视频适配器
	 */
	protected WaterfallAdapterBase<WaterfallItem>	adapter	= null;
	List<WaterfallItem>				items	= new ArrayList<WaterfallItem>();
	String							address;
	String							latitude;
	String							longitude;
	LaunchType						launchType;
	GeocodeTask						addressTask;
	/**
	 * Built by loadNearbyVideos and started by cancelVideoLoad; LoadMoreListener later reruns this
	 * same task with a changed URL.
	 */
	volatile HttpRequestTask		videoLoader;
	volatile boolean				nearbyLoaded		= false;
	/**
	 * Set once a hot address arrives; until then, pull-to-refresh on the square page retries
	 * loadHotAddresses.
	 */
	volatile boolean				hotAddressLoaded	= false;
	volatile boolean				videosLoaded		= false;
	/**
	 * Set on the first usable LocationEvent. Later events are ignored, and until it is set,
	 * pull-to-refresh restarts locating.
	 */
	volatile boolean				locationReceived	= false;
	/**
	 * True while a load-more request is out. NearbyVideosCallback reads it to decide between
	 * appending and replacing, then clears it.
	 */
	volatile boolean				loadingMore			= false;
	String							city;
	String							source;
	Handler							mainHandler			= new MapHandler(this);
	/**
	 * Map header height, half the screen width: a width of 720 gives 360.
	 */
	private int						halfHeight;
	/** 静态地图服务（系统属性 maps.static.url，默认为 Google 的静态地图服务） */
	static final String				STATIC_MAP_URL		= System.getProperty("maps.static.url", "http://maps.googleapis.com/maps/api/staticmap?");
	private int						screenWidth;

	@Override
	public void initView()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		enableEventListening();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_map_detail_layout);
		screenWidth = Youku.screenWidth;
		halfHeight = screenWidth / 2;
		headerView = findViewById(R.id.lbs_map_title_header_bar);
		titleView = (TextView)findViewById(R.id.lbs_map_title_view);
		backButton = (ImageView)findViewById(R.id.lbs_map_back_button);
		backButton.setOnClickListener(new BackClickListener(this));
		mapContainer = findViewById(R.id.lbs_map_header);
		mapImage = (ImageView)findViewById(R.id.lbs_map_image);
		addressRow = findViewById(R.id.lbs_map_address_row);
		distanceRow = findViewById(R.id.lbs_map_distance_row);
		distanceText = (TextView)findViewById(R.id.lbs_map_distance);
		tipRow = findViewById(R.id.lbs_map_tip);
		tipText = (TextView)findViewById(R.id.lbs_map_tip_text);
		countText = (TextView)findViewById(R.id.lbs_map_count);
		divider = findViewById(R.id.lbs_map_divider);
		// The map header is made half as tall as it is wide, matching the sizes loadStaticMap
		// requests.
		ViewGroup.LayoutParams params = mapContainer.getLayoutParams();
		params.height = halfHeight;
		mapContainer.setLayoutParams(params);
		mapContainer.setOnClickListener(new MapHeaderClickListener(this));
		loadingView = findViewById(R.id.lbs_map_loading_content);
		addressView = (TextView)findViewById(R.id.lbs_map_address);
		emptyView = findViewById(R.id.layout_empty);
		refreshListView = (PullToRefreshWaterfallStreamListView)findViewById(R.id.pull_refresh_waterfallstream);
		refreshListView.setEmptyView(emptyView, emptyView.getLayoutParams());
		refreshListView.setOnRefreshListener(new PullRefreshListener(this));
		waterfallListView = (WaterfallStreamMultiColumnListView)refreshListView.getRefreshableView();
		waterfallListView.setSelector(R.drawable.transparent);
		adapter = new WaterfallAdapter<WaterfallItem>(getLayoutInflater(), new WaterfallViewFactory(this, waterfallListView));
		waterfallListView.setAdapter(adapter);
		adapter.setData(items);
		waterfallListView.setOnLoadMoreListener(new LoadMoreListener(this));
		// A null launch type, or FROM_VIDEO without both coordinates, marks the intent invalid,
		// and the activity finishes after setup.
		launchType = (LaunchType)getIntent().getSerializableExtra("key_launch_type");
		boolean validIntent = true;

		if(launchType == null)
		{
			validIntent = false;
		}
		else if(launchType == LaunchType.FROM_VIDEO)
		{
			latitude = getIntent().getStringExtra("key_location_latitude");
			longitude = getIntent().getStringExtra("key_location_longitude");
			address = getIntent().getStringExtra("key_location_address");
			if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
			{
				validIntent = false;
			}
			else
			{
				titleView.setText(R.string.title_lbs_map_video_page);
				// The address and distance rows are shown only when an address was passed in;
				// otherwise they are left as the layout has them.
				if(!TextUtils.isEmpty(address))
				{
					addressView.setText(address.toString());
					distanceRow.setVisibility(View.VISIBLE);
					addressRow.setVisibility(View.VISIBLE);
				}
				loadStaticMap(latitude, longitude);
				loadNearbyVideos(latitude, longitude, launchType.getSource());
				refreshListView.setRefreshing();
				// Starts the request that loadNearbyVideos just built.
				cancelVideoLoad();
			}
		}
		else if(launchType == LaunchType.FROM_NEARBY)
		{
			titleView.setText(R.string.title_lbs_map_nearby_page);
			refreshListView.setRefreshing();
			// Locating keeps running until onDestroy stops it; results arrive in onEvent.
			LocationTracker.getInstance();
			LocationTracker.startLocating();
		}
		else if(launchType == LaunchType.FROM_SQUARE)
		{
			titleView.setText(R.string.title_lbs_map_square_page);
			refreshListView.setRefreshing();
			loadHotAddresses();
		}

		if(!validIntent)
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the nearby page starts locating, so only that page stops it here.
		if(launchType == LaunchType.FROM_NEARBY)
		{
			LocationTracker.getInstance();
			LocationTracker.stopLocating();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void onEvent(LocationEvent event)
	{
		// Only the nearby page uses locations, and only the first one, because locationReceived
		// blocks later events.
		if(launchType == LaunchType.FROM_NEARBY && !locationReceived && null != event)
		{
			android.location.Location location = event.getLocation();
			if(null != location)
			{
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				String _latitude = String.valueOf(latitude);
				String _longitude = String.valueOf(longitude);

				if(!TextUtils.isEmpty(_latitude) && !TextUtils.isEmpty(_longitude))
				{
					this.latitude = _latitude;
					this.longitude = _longitude;
					loadStaticMap(_latitude, _longitude);
					loadAddress(_latitude, _longitude);
					loadNearbyVideos(_latitude, _longitude, launchType.getSource());
					cancelVideoLoad();
					locationReceived = true;
				}
				else
				{
					// Without a usable location the refresh state is ended, and a pull then calls
					// startNearbyLocation again.
					refreshListView.onRefreshComplete();
				}
			}
			else
			{
				refreshListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Requests a static map image centred on the coordinates, with a marker, sized to fit the
	 * header; StaticMapLoadListener puts the result into mapImage. Both strings must parse as
	 * doubles.
	 */
	final void loadStaticMap(String latitude, String longitude)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			int w = screenWidth;
			int h = halfHeight;
			// Locale.US keeps a dot as the decimal separator on any device locale, and six
			// decimals are always written: 39.9 becomes 39.900000.
			DecimalFormat f = new DecimalFormat("###.000000", new DecimalFormatSymbols(Locale.US));
			String lat = f.format(Double.parseDouble(latitude));
			String lng = f.format(Double.parseDouble(longitude));
			StringBuilder url = new StringBuilder(STATIC_MAP_URL);

			url.append("center=").append(lat).append(",").append(lng);
			url.append("&zoom=13");
			url.append("&size=");

			// Screens wider than 640 ask for half the size at scale 2, which gives the same pixel
			// count: a screen 1080 wide has a 1080x540 header and asks for 540x270 at scale 2. A
			// screen 480 wide asks for 480x240 directly.
			if(w > 640)
			{
				url.append(w / 2).append("x").append(h / 2);
				url.append("&scale=2");
			}
			else
			{
				url.append(w).append("x").append(h);
			}

			url.append("&format=jpg");
			url.append("&markers=color:red|label:A|").append(lat).append(",").append(lng);
			url.append("&sensor=false");
			url.append("&language=zh-CN");
			url.append("&key=YOUR_GOOGLE_MAPS_API_KEY");
			// RGB_565 stores two bytes per pixel, which is enough for an opaque jpg map; the image
			// is also cached in memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().loadImage(url.toString(), options, new StaticMapLoadListener(this));
		}
	}

	/**
	 * Reverse-geocodes the coordinates in a GeocodeTask whose result reaches MapHandler through
	 * mainHandler. addressTask is kept so the handler can read the address from it.
	 */
	final void loadAddress(String latitude, String longitude)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			addressTask = new GeocodeTask(null, latitude, longitude);
			// executeOnExecutor exists only from API 11. From then on, plain execute runs tasks
			// one at a time, so naming the pool executor lets this task run alongside other
			// AsyncTasks.
			if(Youku.sdkVersion < 11)
			{
				addressTask.execute(mainHandler);
			}
			else
			{
				addressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mainHandler);
			}
		}
	}

	/**
	 * Only builds the first-page request for 20 videos into videoLoader; nothing is sent until
	 * cancelVideoLoad or LoadMoreListener starts it. Empty coordinates leave the previous
	 * videoLoader in place. For example, lat 39.9, lng 116.4 and source 3 give
	 * lbs/videos/nearby?lat=39.9&lng=116.4&source=3&pz=20 after ApiConfig.baseUrl.
	 */
	final void loadNearbyVideos(String latitude, String longitude, int source)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			StringBuilder url = new StringBuilder(String.valueOf(ApiConfig.baseUrl));
			url.append("lbs/videos/nearby");
			url.append("?lat=").append(latitude);
			url.append("&lng=").append(longitude);
			url.append("&source=").append(source);
			url.append("&pz=20");
			videoLoader = new HttpRequestTask(url.toString(), new NearbyVideosCallback(this));
		}
	}

	/**
	 * Called by pull-to-refresh on the nearby page while no location has arrived yet.
	 */
	static void startNearbyLocation()
	{
		LocationTracker.getInstance();
		LocationTracker.startLocating();
	}

	/**
	 * Does nothing while either coordinate is empty, as on the nearby page before a location
	 * arrives.
	 */
	void openMap(String latitude, String longitude)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			Intent intent = new Intent();
			intent.setClass(this, MapMainActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
		}
	}

	/**
	 * Starts videoLoader when one has been built; every caller of loadNearbyVideos calls this
	 * right afterwards to send the request.
	 */
	final void cancelVideoLoad()
	{
		if(videoLoader != null)
		{
			videoLoader.start();
		}
	}

	/**
	 * Sent at once, unlike the video request; HotAddressCallback uses the first entry of the
	 * response.
	 */
	final void loadHotAddresses()
	{
		StringBuilder url = new StringBuilder(String.valueOf(ApiConfig.baseUrl));
		url.append("v1/common/hotaddress/list");
		new HttpRequestTask(url.toString(), new HotAddressCallback(this)).execute();
	}

	/** 每次加载的视频数，和请求里的 pz 一样 */
	static final int PAGE_SIZE = 20;

	/** 打开这个页面的来处，source 是附近视频接口的 source 参数 */
	public enum LaunchType
	{
		FROM_NEARBY(1), FROM_SQUARE(2), FROM_VIDEO(3);

		private final int	mSource;

		LaunchType(int source)
		{
			mSource = source;
		}

		public int getSource()
		{
			return mSource;
		}
	}

	/** 把附近视频的响应（results 数组）加进列表；加载更多时接在后面 */
	final void showVideos(JSONObject json, boolean append)
	{
		List<WaterfallItem> loaded = new ArrayList<WaterfallItem>();
		JSONArray results = json == null ? null : json.optJSONArray("results");
		for(int i = 0; results != null && i < results.length(); i++)
		{
			JSONObject video = results.optJSONObject(i);
			if(video == null)
			{
				continue;
			}
			WaterfallItem item = new WaterfallItem();
			item.id = video.optString("vid");
			item.title = video.optString("title");
			item.imageUrl = video.optString("thumbnail");
			item.imageWidth = video.optInt("width");
			item.imageHeight = video.optInt("height");
			loaded.add(item);
		}
		// Only a first-page load clears the list, so load-more keeps the earlier pages: 20 shown
		// plus 20 loaded gives 40.
		if(!append)
		{
			items.clear();
		}
		items.addAll(loaded);
		adapter.setData(items);
		adapter.notifyDataSetChanged();
		// Shows the server's total when it is given, and otherwise the number of items in the
		// list.
		countText.setText(String.valueOf(json == null ? items.size() : json.optInt("total", items.size())));
		divider.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
	}

	static class BackClickListener implements View.OnClickListener
	{
		private final LBSMapDetail	mActivity;

		BackClickListener(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(View v)
		{
			mActivity.finish();
		}
	}

	/** 点地图头部：打开大地图 */
	static class MapHeaderClickListener implements View.OnClickListener
	{
		private final LBSMapDetail	mActivity;

		MapHeaderClickListener(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onClick(View v)
		{
			mActivity.openMap(mActivity.latitude, mActivity.longitude);
		}
	}

	/** 地址反查的结果：成功时显示地址 */
	static class MapHandler extends Handler
	{
		private final LBSMapDetail	mActivity;

		MapHandler(LBSMapDetail activity)
		{
			// Bound to the main looper, so the view updates below run on the UI thread whichever
			// thread sends the message.
			super(Looper.getMainLooper());
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			LBSMapDetail activity = mActivity;
			// Handles only a success message, and only while a task exists to read the address
			// from.
			if(msg.what == GeocodeTask.GEOCODE_SUCCESS && activity.addressTask != null)
			{
				activity.address = activity.addressTask.getDefaultAddress();
				if(!TextUtils.isEmpty(activity.address))
				{
					activity.addressView.setText(activity.address);
					activity.addressRow.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** 静态地图图片下载好后放进地图头部 */
	static class StaticMapLoadListener extends SimpleImageLoadingListener
	{
		private final LBSMapDetail	mActivity;

		StaticMapLoadListener(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap leaves the loading view showing; a failure hides it without setting an
			// image.
			if(loadedImage != null)
			{
				mActivity.mapImage.setImageBitmap(loadedImage);
				mActivity.loadingView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			mActivity.loadingView.setVisibility(View.GONE);
		}
	}

	/** 附近视频：第一页替换列表，加载更多时接在后面；没有视频时显示空页 */
	static class NearbyVideosCallback extends HttpRequestTask.RequestListener
	{
		private final LBSMapDetail	mActivity;

		NearbyVideosCallback(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception)
		{
			LBSMapDetail activity = mActivity;
			// The mode is read and cleared before the outcome is known, so after a failed
			// load-more the next scroll can try again.
			boolean append = activity.loadingMore;
			activity.loadingMore = false;
			activity.refreshListView.onRefreshComplete();
			// A failed first page shows the network tip; a failed load-more leaves the list as it
			// is.
			if(getTask().isSuccess() && getTask().hasJson())
			{
				activity.nearbyLoaded = true;
				activity.videosLoaded = true;
				activity.tipRow.setVisibility(View.GONE);
				activity.showVideos(getTask().getJson(), append);
			}
			else if(!append)
			{
				activity.tipText.setText(R.string.net_error_pls_check);
				activity.tipRow.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 热门地点：取第一个地点，显示它的地图、地址和附近的视频 */
	static class HotAddressCallback extends HttpRequestTask.RequestListener
	{
		private final LBSMapDetail	mActivity;

		HotAddressCallback(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onResponse(String response, Exception exception)
		{
			LBSMapDetail activity = mActivity;
			// A missing body, missing results or an empty array all end the refresh without
			// setting hotAddressLoaded, so the next pull retries.
			JSONObject json = getTask().getJson();
			JSONArray results = json == null ? null : json.optJSONArray("results");
			JSONObject place = results == null ? null : results.optJSONObject(0);
			if(place == null)
			{
				activity.refreshListView.onRefreshComplete();
				return;
			}
			activity.hotAddressLoaded = true;
			// Missing fields come back as empty strings. Empty coordinates then skip the map and
			// video loads, and with no earlier videoLoader, no request is started.
			activity.latitude = place.optString("lat");
			activity.longitude = place.optString("lng");
			activity.address = place.optString("address");
			activity.city = place.optString("city");
			if(!TextUtils.isEmpty(activity.address))
			{
				activity.addressView.setText(activity.address);
				activity.addressRow.setVisibility(View.VISIBLE);
			}
			activity.loadStaticMap(activity.latitude, activity.longitude);
			activity.loadNearbyVideos(activity.latitude, activity.longitude, activity.launchType.getSource());
			activity.cancelVideoLoad();
		}
	}

	/** 下拉刷新：附近页还没有位置时重新定位，否则重新加载第一页视频 */
	static class PullRefreshListener implements PullToRefreshBase.OnRefreshListener
	{
		private final LBSMapDetail	mActivity;

		PullRefreshListener(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onRefresh()
		{
			LBSMapDetail activity = mActivity;
			// The nearby page without a location restarts locating, and the square page without a
			// hot address reloads that list. Any other case reloads the first page of videos.
			if(activity.launchType == LaunchType.FROM_NEARBY && !activity.locationReceived)
			{
				startNearbyLocation();
			}
			else if(activity.launchType == LaunchType.FROM_SQUARE && !activity.hotAddressLoaded)
			{
				activity.loadHotAddresses();
			}
			else
			{
				// Clearing loadingMore makes the callback replace the list instead of appending to
				// it.
				activity.loadingMore = false;
				activity.loadNearbyVideos(activity.latitude, activity.longitude, activity.launchType.getSource());
				// With no loader, as when coordinates never arrived, nothing is sent, so the
				// refresh state is ended here.
				if(activity.videoLoader != null)
				{
					activity.cancelVideoLoad();
				}
				else
				{
					activity.refreshListView.onRefreshComplete();
				}
			}
		}
	}

	/** 滚到底：上一页是满的时加载下一页 */
	static class LoadMoreListener implements WaterfallStreamMultiColumnListView.OnLoadMoreListener
	{
		private final LBSMapDetail	mActivity;

		LoadMoreListener(LBSMapDetail activity)
		{
			mActivity = activity;
		}

		@Override
		public void onLoadMore()
		{
			LBSMapDetail activity = mActivity;
			HttpRequestTask loader = activity.videoLoader;
			int count = activity.items.size();
			// Skips when there is no loader, a request is running or a load-more is pending. It
			// also skips when the list is empty or its size is not a multiple of 20, which means
			// the last page came back short.
			if(loader == null || loader.isRunning() || activity.loadingMore || count == 0 || count % PAGE_SIZE != 0)
			{
				return;
			}
			activity.loadingMore = true;
			// Any earlier page parameter is removed before the new one is added, so the URL never
			// holds two: with 40 items, ...&pz=20&pg=2 becomes ...&pz=20&pg=3.
			String url = loader.getUrl().replaceAll("&pg=\\d+", "");
			loader.setUrl(url + "&pg=" + (count / PAGE_SIZE + 1));
			loader.start();
		}
	}
}
