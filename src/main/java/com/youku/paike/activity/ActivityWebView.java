/*
 * Acts as an in-app browser for the "url" extra. It appends the client type, and when present the
 * user id and web token, as query parameters, then keeps every link inside the same WebView.
 * WebViewClientImpl reports each page start and finish to onLoadingChanged. That method updates
 * isLoading, the progress bar and the title, and through updateNavButtons the back, forward and
 * refresh/stop buttons. Page scripts can close the screen or show a toast through the bridge.
 */
package com.youku.paike.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.users.UserSession;

public class ActivityWebView extends BaseActivity implements View.OnClickListener {

    WebView webView;

    ImageView refreshButton;

    ProgressBar progressBar;

    TextView titleView;

    /**
     * An empty value means there is no address, and initView then closes the screen.
     */
    String url = "";

    private ImageView backButton, forwardButton;

    boolean isLoading = false;

    /**
     * Back and forward follow the WebView's history. The third button shows a stop icon while
     * loading and a refresh icon otherwise, matching what onClick does with it.
     */
    final void updateNavButtons() {
        if (webView != null) {
            backButton.setEnabled(webView.canGoBack());
            forwardButton.setEnabled(webView.canGoForward());
            if (isLoading) {
                refreshButton.setImageResource(R.drawable.btn_shut_down_statye);
            } else {
                refreshButton.setImageResource(R.drawable.btn_refresh_statye);
            }
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_webview);
        titleView = (TextView) findViewById(R.id.webview_title);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backButton = (ImageView) findViewById(R.id.back_button);
        forwardButton = (ImageView) findViewById(R.id.forward_button);
        refreshButton = (ImageView) findViewById(R.id.refresh_button);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
        }

        if (url.equals("")) {
            finish();
            Youku.showToast(getString(R.string.url_error));
        } else {
            // A URL ending in "/p" becomes "/p?client_type=android", while one ending in "/p?a=1"
            // becomes "/p?a=1&client_type=android". The uid and web_token parameters are added
            // only when they are non-empty.
            url += (url.contains("?") ? "&" : "?") + "client_type=android"
                    + (TextUtils.isEmpty(UserSession.getUid()) ? "" : "&uid=" + UserSession.getUid())
                    + (TextUtils.isEmpty(UserSession.getWebToken()) ? "" : "&web_token=" + UserSession.getWebToken());
        }

        webView = (WebView) findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String userAgent = webView.getSettings().getUserAgentString();
        userAgent += " Paike/" + Youku.versionName;
        webView.getSettings().setUserAgentString(userAgent);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The cache, including its disk files, is cleared every time the screen opens.
        webView.clearCache(true);
        webView.addJavascriptInterface(new WebViewJsInterface(this), "paikeJavascriptInterface");
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setWebChromeClient(new WebChromeClient());
        // Called before any load, while there is no history yet, so back and forward start
        // disabled.
        updateNavButtons();

        webView.loadUrl(url);
        webView.requestFocus();

    }

    @Override
    public void onBackPressed() {
        // Back walks through the page history first and leaves the screen only at its start.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                webView.goBack();
                break;
            case R.id.forward_button:
                webView.goForward();
                break;
            case R.id.refresh_button:
                // The same button stops a load in progress or reloads a finished page, depending
                // on isLoading.
                if (isLoading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the screen.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * A page starts (true) or finishes (false) loading: the spinner, the refresh/stop button and
     * the title follow it.
     */
    final void onLoadingChanged(boolean loading, String title) {
        isLoading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Page starts pass a null title, so the old title stays until the finished page's title
        // arrives.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        updateNavButtons();
    }

    static class WebViewClientImpl extends WebViewClient {
        private final ActivityWebView mActivity;

        WebViewClientImpl(ActivityWebView activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the link here keeps navigation in this WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mActivity.onLoadingChanged(true, null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mActivity.onLoadingChanged(false, view.getTitle());
        }
    }

    /**
     * What the page's scripts may call: close this screen, or show a short tip.
     */
    static class WebViewJsInterface {
        private final ActivityWebView mActivity;

        WebViewJsInterface(ActivityWebView activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void close() {
            // runOnUiThread is needed because bridge calls arrive on a WebView thread, while
            // finishing the screen and showing a toast need the main thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String text) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Youku.showToast(text);
                }
            });
        }
    }
}
