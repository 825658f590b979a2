/*
 * Opens a web link tapped in a private message inside the app. The target URL arrives in the "uid"
 * query parameter of the intent's custom-scheme URI, the form the conversation screen's Linkify
 * links take. It gets an http prefix when it lacks one and is loaded in a WebView.
 * UrlWebViewClient and UrlChromeClient update isLoading, the progress bar and the title, and each
 * change calls updateNavigationState. That method enables back and forward from the WebView
 * history and swaps the refresh icon for a stop icon while a page loads. Links open in the same
 * WebView.
 */
package com.youku.paike.main.social;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;

public class ActivityMessagePrivateLetterUrl extends BaseActivity {
	/**
	 * Only its scheme is compared with the incoming URI.
	 */
	private static final Uri MESSAGE_PRIVATE_URI = Uri
			.parse("com.youku.paike://message_private_url");
	private String url;
	TextView titleView;
	WebView webView;
	ProgressBar progressBar;
	private ImageView backButton;
	private ImageView forwardButton;
	ImageView refreshButton;
	String pageTitle;
	boolean isLoading = false;
	final WebViewClient webViewClient = new UrlWebViewClient(this);
	final View.OnClickListener clickListener = new NavClickListener(this);

	@Override
	public void onBackPressed() {
		// Back closes the screen instead of stepping back through page history; that is left to
		// the back button.
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_message_url);
		Uri uri = this.getIntent().getData();
		if (uri != null
				&& MESSAGE_PRIVATE_URI.getScheme().equals(uri.getScheme())) {
			url = uri.getQueryParameter("uid");
		}
		// With no matching URI or no parameter the screen closes at once.
		if (url == null) {
			finish();
			return;
		}
		String lowerUrl = url.toLowerCase();
		if (lowerUrl.indexOf("http") != 0) {
			if (lowerUrl.indexOf("www") == 0) {
				url = "http://" + url;
			} else if (lowerUrl.indexOf("https") == 0) {
				url = "http" + url.substring(5, url.length());
			} else {
				url = "http://" + url;
			}
		}
		titleView = (TextView) findViewById(R.id.activity_my_message_content_title);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		backButton = (ImageView) findViewById(R.id.url_button_back);
		forwardButton = (ImageView) findViewById(R.id.url_button_forward);
		refreshButton = (ImageView) findViewById(R.id.url_button_refresh);
		backButton.setOnClickListener(clickListener);
		forwardButton.setOnClickListener(clickListener);
		refreshButton.setOnClickListener(clickListener);
		webView = (WebView) findViewById(R.id.content_url_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// true also clears the cache's disk files.
		webView.clearCache(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new UrlChromeClient(this));
		webView.requestFocus();
		webView.loadUrl(url);
		// Sets the buttons from the still empty history.
		updateNavigationState();
	}

	/**
	 * Back and forward follow the WebView history; while a page loads, the refresh button shows
	 * the close icon and acts as stop.
	 */
	final void updateNavigationState() {
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
		if (isLoading) {
			refreshButton
					.setImageResource(R.drawable.videoinfo_url_close_selector);
		} else {
			refreshButton
					.setImageResource(R.drawable.message_url_refresh_selector);
		}
	}

	@Override
	public void initView() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is null when onCreate finished early.
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	/** 后退、前进，刷新（加载中时停止加载） */
	static class NavClickListener implements View.OnClickListener {
		private final ActivityMessagePrivateLetterUrl mActivity;

		NavClickListener(ActivityMessagePrivateLetterUrl activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			WebView webView = mActivity.webView;
			switch (v.getId()) {
			case R.id.url_button_back:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.url_button_forward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case R.id.url_button_refresh:
				if (mActivity.isLoading) {
					webView.stopLoading();
					// Cleared here so the icon turns back before any page callback.
					mActivity.isLoading = false;
				} else {
					webView.reload();
				}
				break;
			default:
				break;
			}
			mActivity.updateNavigationState();
		}
	}

	/** 加载进度显示在进度条上，网页的标题显示在标题栏 */
	static class UrlChromeClient extends WebChromeClient {
		private final ActivityMessagePrivateLetterUrl mActivity;

		UrlChromeClient(ActivityMessagePrivateLetterUrl activity) {
			mActivity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			mActivity.progressBar.setProgress(newProgress);
			// Hidden once progress reaches 100.
			mActivity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mActivity.pageTitle = title;
			mActivity.titleView.setText(title);
		}
	}

	/** 网页开始、结束加载时更新进度条和导航按钮；链接在这个页面里打开 */
	static class UrlWebViewClient extends WebViewClient {
		private final ActivityMessagePrivateLetterUrl mActivity;

		UrlWebViewClient(ActivityMessagePrivateLetterUrl activity) {
			mActivity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mActivity.isLoading = true;
			mActivity.progressBar.setVisibility(View.VISIBLE);
			mActivity.updateNavigationState();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mActivity.isLoading = false;
			mActivity.progressBar.setVisibility(View.GONE);
			// A title from onReceivedTitle wins; the WebView's own title is used only when none
			// came.
			if (TextUtils.isEmpty(mActivity.pageTitle)) {
				mActivity.titleView.setText(view.getTitle());
			}
			mActivity.updateNavigationState();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading here and returning true keeps every link inside this WebView instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
