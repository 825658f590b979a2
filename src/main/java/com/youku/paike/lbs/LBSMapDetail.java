package com.youku.paike.lbs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.location.LocationTracker;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.upload.LocationEvent;
import com.youku.paike.widget.pulltorefresh.PullToRefreshWaterfallStreamListView;
import com.youku.paike.widget.waterfallstream.WaterfallAdapter;
import com.youku.paike.widget.waterfallstream.WaterfallAdapterBase;
import com.youku.paike.widget.waterfallstream.WaterfallItem;
import com.youku.paike.widget.waterfallstream.WaterfallStreamMultiColumnListView;
import com.youku.paike.widget.waterfallstream.WaterfallViewFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a static map header and a waterfall list of videos near one location. key_launch_type
 * picks where the location comes from: coordinates passed in the intent (FROM_VIDEO), the current
 * location (FROM_NEARBY), or the hot address list (FROM_SQUARE).
 */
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
	volatile HttpRequestTask		videoLoader;
	volatile boolean				nearbyLoaded		= false;
	volatile boolean				hotAddressLoaded	= false;
	volatile boolean				videosLoaded		= false;
	volatile boolean				locationReceived	= false;
	volatile boolean				loadingMore			= false;
	String							city;
	String							source;
	Handler							mainHandler			= new MapHandler(this);
	private int						halfHeight;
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
		// The map header is half as tall as the screen is wide. For example, 720 px wide gives 360
		// px.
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
		launchType = (LaunchType)getIntent().getSerializableExtra("key_launch_type");
		// The activity finishes if the launch type is missing, or if FROM_VIDEO lacks either
		// coordinate. FROM_NEARBY and FROM_SQUARE keep validIntent true.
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
				if(!TextUtils.isEmpty(address))
				{
					distanceText.setText(address.toString());
					distanceRow.setVisibility(View.VISIBLE);
					addressRow.setVisibility(View.VISIBLE);
				}
				loadStaticMap(latitude, longitude);
				loadNearbyVideos(latitude, longitude, launchType.getSource());
				refreshListView.setRefreshing();
				cancelVideoLoad();
			}
		}
		else if(launchType == LaunchType.FROM_NEARBY)
		{
			titleView.setText(R.string.title_lbs_map_nearby_page);
			refreshListView.setRefreshing();
			LocationTracker.getInstance();
			// Locating runs only for FROM_NEARBY; onDestroy stops it under the same condition.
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
		// Only the first location event is used for FROM_NEARBY. Once locationReceived is set,
		// later fixes do not reload the map or the videos. A null location ends the refresh
		// indicator without loading anything.
		if(launchType == LaunchType.FROM_NEARBY && !locationReceived && null != event)
		{
			com.baidu.location.a_2 location = event.getLocation();
			if(null != location)
			{
				double latitude = location.a();
				double longitude = location.b();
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
					refreshListView.onRefreshComplete();
				}
			}
			else
			{
				refreshListView.onRefreshComplete();
			}
		}
	}

	final void loadStaticMap(String latitude, String longitude)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			int w = screenWidth;
			int h = halfHeight;
			// Six decimal places, so 116.4 is written as 116.400000.
			DecimalFormat f = new DecimalFormat("###.000000");
			String lat = f.format(Double.parseDouble(latitude));
			String lng = f.format(Double.parseDouble(longitude));
			StringBuilder url = new StringBuilder("http://maps.googleapis.com/maps/api/staticmap?");

			url.append("center=").append(lat).append(",").append(lng);
			url.append("&zoom=13");
			url.append("&size=");

			// Screens wider than 640 px request half the size with scale=2, which still returns an
			// image at full pixel size. For example, a width of 1080 gives halfHeight 540 and the
			// request size=540x270&scale=2.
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
			// RGB_565 uses half the memory per pixel of ARGB_8888, and a JPEG map has no
			// transparency.
			d_2 options = new e_2().a().a(Bitmap.Config.RGB_565).c();
			com.d.a.b.f.a().a(url.toString(), options, new StaticMapLoadListener(this));
		}
	}

	final void loadAddress(String latitude, String longitude)
	{
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			addressTask = new GeocodeTask(null, latitude, longitude);
			// executeOnExecutor exists only from API 11. From API 11, plain execute() runs tasks
			// one at a time, so the thread pool lets the geocode lookup run alongside other tasks.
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
			// The task is only stored here. Callers follow this with cancelVideoLoad(), which
			// calls start() on it.
			videoLoader = new HttpRequestTask(url.toString(), new NearbyVideosCallback(this));
		}
	}

	static void startNearbyLocation()
	{
		LocationTracker.getInstance();
		LocationTracker.startLocating();
	}

	void openMap(String latitude, String longitude)
	{
		// With either coordinate empty, nothing is opened.
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude))
		{
			Intent intent = new Intent();
			intent.setClass(this, MapMainActivity.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
		}
	}

	final void cancelVideoLoad()
	{
		if(videoLoader != null)
		{
			videoLoader.start();
		}
	}

	final void loadHotAddresses()
	{
		StringBuilder url = new StringBuilder(String.valueOf(ApiConfig.baseUrl));
		url.append("v1/common/hotaddress/list");
		// This request runs at once and is not kept in videoLoader.
		new HttpRequestTask(url.toString(), new HotAddressCallback(this)).execute();
	}
}
