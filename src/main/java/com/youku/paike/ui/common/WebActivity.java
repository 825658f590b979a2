/*
 * Shows one web page in a WebView, with a title bar, a progress bar and a tappable error panel.
 * onCreate binds the views and configures the WebView, checks connectivity, then hands the "url"
 * intent extra to loadUrl. The WebView and the error layout are always set as a pair with opposite
 * visibility. Page load errors and a missing network bring up the error layout, while loadUrl, a
 * tap on the error panel and the reload button bring the WebView back. mUrl and mFailingUrl are
 * shared between the WebView callbacks and these click handlers.
 */
package com.youku.paike.ui.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;

/**
 * Activity to Open webpage
 * 
 */
public class WebActivity extends Activity {

    private static final String TAG = "WebController";
    /**
     * Last non-empty url passed to loadUrl; a tap on the error panel requests it again.
     */
    private String mUrl;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private ImageView mBackView, mReloadView;
    private TextView mTitleView;
    private RelativeLayout mErrorLayout;
    /**
     * Url reported by the most recent onReceivedError; a tap on the error panel loads it again.
     */
    private String mFailingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_view);
        // initView must run first, because it assigns the views and the WebView that
        // isNetConnected and loadUrl dereference.
        initView();
        isNetConnected();
        // A missing extra gives null, which loadUrl ignores, so the WebView stays blank.
        mUrl = getIntent().getStringExtra("url");
        loadUrl(mUrl);
    }

    /**
     * load url to webview
     * 
     * @param url
     *            webpage's url
     */
    public void loadUrl(String url) {
        // Null or empty urls are ignored: mUrl keeps its previous value and neither panel changes
        // visibility.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
            mWebView.loadUrl(url);
            mErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configuration for WebView
     */
    private void setWebview() {
        mWebView.requestFocus();
        WebSettings s = mWebView.getSettings();
        s.setJavaScriptEnabled(true);
        // Starts pages at 70 percent scale.
        mWebView.setInitialScale(70);
        s.setLoadWithOverviewMode(true);
        s.setUseWideViewPort(true);
        s.setSupportZoom(true);
        s.setBuiltInZoomControls(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        s.setDefaultTextEncodingName("utf-8");

        // Passing true also deletes cached files on disk, so each creation of the activity fetches
        // resources fresh.
        mWebView.clearCache(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Only http and https links are loaded into this same WebView. Returning true in
                // every case stops the WebView from handling any other scheme itself, so those
                // links do nothing.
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
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                // Stored so that a tap on the error panel can retry the page that failed, not just
                // the starting url.
                mFailingUrl = failingUrl;
                super.onReceivedError(view, errorCode, description, failingUrl);
                mWebView.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if hidden and sets its
                // level, so each new navigation brings the bar back.
                if (newProgress == 100) {
                    // 網頁加載完成
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    // 加載中
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Replaces the title bar text whenever the WebView reports a page title.
                mTitleView.setText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    private void initView() {
        mBackView = (ImageView) findViewById(R.id.store_back);
        mReloadView = (ImageView) findViewById(R.id.store_title_reload);
        mTitleView = (TextView) findViewById(R.id.store_title);
        mProgressBar = (ProgressBar) findViewById(R.id.store_progressbar);
        mErrorLayout = (RelativeLayout) findViewById(R.id.store_error_layout);
        mWebView = (WebView) findViewById(R.id.store_webview);
        setWebview();
        mErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a network, the error panel is swapped for the WebView and mUrl, then
                // mFailingUrl, are requested. Without a network the error panel stays up.
                if (NetWorkUtils.isNetworkConnected(WebActivity.this)) {
                    loadUrl(mUrl);
                    mErrorLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mFailingUrl);
                    mWebView.requestFocus();
                } else {
                    showNetErrorLayout();
                }
            }
        });

        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload repeats the page currently in the WebView rather than mUrl, and it is
                // also blocked when there is no network.
                if (NetWorkUtils.isNetworkConnected(WebActivity.this)) {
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
            public void onClick(View view) {
                // Back walks the WebView history first and closes the activity only when no
                // earlier page remains.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void showNetErrorLayout() {
        mErrorLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Returns nothing: it sets the panel pair from the current connectivity, showing the WebView
     * when connected and the error layout otherwise.
     */
    private void isNetConnected() {
        if (NetWorkUtils.isNetworkConnected(this)) {
            mErrorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.invalidate();
        } else {
            showNetErrorLayout();
        }
    }
}
