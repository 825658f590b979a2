/*
 * Full map page that opens a web map in a WebView for the latitude and longitude extras, with a
 * progress bar shown while it loads. Two nested clients both hide the bar, one at 100% progress
 * and the other when the page finishes. The second client also keeps followed links inside this
 * WebView.
 */
package com.youku.paike.lbs;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;

public class MapMainActivity extends BaseActivity
{
	private String	latitude	= "";
	private String	longitude	= "";
	private WebView	webView;
	ProgressBar		progressBar;
	/** 地图网页（系统属性 maps.url，默认为 Google 地图的网页） */
	static final String	MAP_URL		= System.getProperty("maps.url", "http://maps.google.com/maps?q=");

	@Override
	public void initView()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbs_map_activity);

		// Needs an extras bundle in the intent, such as the one LBSMapDetail.openMap supplies; the
		// strings go into the URL as they are.
		latitude = getIntent().getExtras().getString("latitude");
		longitude = getIntent().getExtras().getString("longitude");

		webView = (WebView)findViewById(R.id.webView);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		//设置 browser setting 功能
		progressBar.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebChromeClient(new MapChromeClient(this));
		webView.setWebViewClient(new MapWebViewClient(this));
		// The URL is MAP_URL followed by lat,lng&zoom=8: latitude 39.9 and longitude 116.4 give
		// the suffix 39.9,116.4&zoom=8.
		webView.loadUrl(MAP_URL + latitude + "," + longitude + "&zoom=8");
	}

	/** 地图页加载到 100% 时收起进度条 */
	static class MapChromeClient extends WebChromeClient
	{
		private final MapMainActivity	mActivity;

		MapChromeClient(MapMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// The bar stays visible below 100 and hides at 100 or above.
			mActivity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}
	}

	/** 页面里的链接仍在这个 WebView 里打开；加载完收起进度条 */
	static class MapWebViewClient extends WebViewClient
	{
		private final MapMainActivity	mActivity;

		MapWebViewClient(MapMainActivity activity)
		{
			mActivity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			view.loadUrl(url);
			// Returning true tells the WebView the URL is already handled, since loadUrl was
			// called on it just above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			mActivity.progressBar.setVisibility(View.GONE);
		}
	}
}
