/*
 * Hosts a web page in a Controller, with a title bar holding back and reload icons, a progress bar
 * and an error layout. The constructor inflates the layout, wires the views and the WebView
 * clients through initView, checks the network, then loads the given URL. WebView callbacks feed
 * shared state: page titles go to the title text, load progress drives the progress bar, and a
 * load error records mFailingUrl and swaps the WebView for the error layout. Taps on the error
 * layout or reload icon retry only while a network is connected, and back presses walk the WebView
 * history before leaving the controller.
 */
package com.youku.paike.ui.store;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;

public class WebController extends Controller {

	private static final String TAG = "WebController";

	private ImageView mBackView;
	private ImageView mReloadView;

	private TextView mTitleView;
	private ProgressBar mProgressBar;
	private RelativeLayout mErrorLayout;
	private WebView mWebView;

	private String mUrl;
	private String mFailingUrl;

	/**
	 * Order matters: initView needs the content view set, and loadUrl needs the views it finds.
	 * isNetConnected may show the error layout when offline, but a non-empty url makes loadUrl
	 * hide it again right away.
	 */
	public WebController(final ManagedContextBase mumContext, String url) {
		super(mumContext);
		setContentView(R.layout.store_view);
		initView();
		isNetConnected();
		mUrl = url;
		loadUrl(mUrl);
	}

	/**
	 * A null or empty url is ignored, leaving mUrl and the visible layout unchanged; otherwise the
	 * url becomes the retry target for the error layout.
	 */
	public void loadUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			mUrl = url;
			mWebView.loadUrl(url);
			mErrorLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	protected void refresh() {

	}

	/**
	 * Returns true when the press is used to step back in the WebView history; only with no
	 * history left does the base controller handle it.
	 */
	@Override
	protected boolean onBack() {
		boolean result = false;

		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onBack();
		}

		return result;
	}

	/**
	 * Called once from initView: enables JavaScript, starts at 70 percent scale, fits wide pages
	 * with zoom controls, hides scroll bars and clears the cache, disk files included, before
	 * attaching both clients.
	 */
	@SuppressWarnings("deprecation")
	private void setWebview() {
		mWebView.requestFocus();

		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		mWebView.setInitialScale(70);

		// 支持缩放
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// text encoding
		webSetting.setDefaultTextEncodingName("utf-8");
		mWebView.clearCache(true);

		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true for every URL means the WebView never navigates on its own; http and
			// https links are loaded into this same view, so they join its back history.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// only http(s) links are loaded; other schemes are swallowed
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Saved so a later tap on the error layout can request this URL again.
				mFailingUrl = failingUrl;
				super.onReceivedError(view, errorCode, description, failingUrl);
				mWebView.setVisibility(View.GONE);
				mErrorLayout.setVisibility(View.VISIBLE);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides; any lower value shows it again if hidden, so each new load
				// brings the bar back.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);// Progressbar进度条关闭
				} else {
					if (mProgressBar.getVisibility() == View.GONE) {
						mProgressBar.setVisibility(View.VISIBLE);// Progressbar进度条可见
					}
					mProgressBar.setProgress(newProgress);// 进度条显示当前进度
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitleView.setText(title);
				super.onReceivedTitle(view, title);
			}

		});
	}

	private void initView() {
		mBackView = (ImageView) getContentView().findViewById(
				R.id.store_back);
		mReloadView = (ImageView) getContentView().findViewById(
				R.id.store_title_reload);
		mTitleView = (TextView) getContentView().findViewById(
				R.id.store_title);
		mProgressBar = (ProgressBar) getContentView().findViewById(
				R.id.store_progressbar);
		mErrorLayout = (RelativeLayout) getContentView().findViewById(
				R.id.store_error_layout);
		mWebView = (WebView) getContentView().findViewById(R.id.store_webview);

		setWebview();

		// Each retry handler checks connectivity first and shows the error layout instead when
		// offline.
		mErrorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtils.isNetworkConnected(getActivity())) {
					// With mUrl set, mUrl is loaded and then, if a load had failed, the failing
					// URL is requested as well.
					if (TextUtils.isEmpty(mUrl)) {
						refresh();
					} else {
						loadUrl(mUrl);
						mErrorLayout.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(mFailingUrl)) {
							mWebView.loadUrl(mFailingUrl);
						}
						mWebView.requestFocus();
					}
				} else {
					showNetErrorLayout();
				}
			}
		});

		mReloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the WebView's current page rather than mUrl.
				if (NetWorkUtils.isNetworkConnected(getActivity())) {
					mErrorLayout.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.reload();
					mWebView.requestFocus();
				} else {
					showNetErrorLayout();
				}
			}
		});

		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same history rule as onBack, but leaves through requestBack when no history is
				// left.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					requestBack();
				}
			}
		});
	}

	private void showNetErrorLayout() {
		mErrorLayout.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	/**
	 * Only sets which view is visible from the current connection state; it loads nothing.
	 */
	private void isNetConnected() {
		if (NetWorkUtils.isNetworkConnected(getActivity())) {
			mErrorLayout.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.invalidate();
		} else {
			showNetErrorLayout();
		}
	}
}
