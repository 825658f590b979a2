/*
 * Logs in to Tencent Weibo with OAuth2's token response type in the WebView. startLogin builds the
 * authorize URL, posts TencentAuthRunnable to load it, and installs a chrome client for progress
 * and a web view client for the redirect. When the page goes to the callback address, the token
 * arrives after '#'. parseFragment splits it, and the client stores the access token, openid and
 * expiry in the activity fields and reports the result directly, with no second request.
 */
package com.youku.paike.users.login;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.tencent.TencentAuthHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯微博登录页面
 */
public class ActivityTencentWeiboLogin extends ThirdPartyLoginActivity {

    /**
     * Built in startLogin; an empty value makes loadAuthorizeUrl report failure.
     */
    String authorizeUrl = "";
    /**
     * These three hold the values from the latest successful callback and stay "" until then.
     */
    private String accessToken = "";
    private String openId = "";
    private String expiresIn = "";

    // 将地址中#之后的参数解析为键值对
    static Map parseFragment(String url) {
        // Starts at '#', so a URL without '#' makes substring(-1) throw, and callers check for '#'
        // first. For example, "...#access_token=t&openid=o" yields access_token=t and openid=o.
        String[] pairs = url.substring(url.indexOf("#")).split("&");
        Map map;
        if (pairs == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (String pair : pairs) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length >= 2) {
                    // The substring keeps the '#', so the first key would start with it. Pairs
                    // without '=' are dropped, "k=" stores "", and "k=a=b" stores "a=b".
                    map.put(keyValue[0].replace("#", ""), keyValue[1]);
                }
            }
        }
        return map;
    }

    /**
     * Reports the authorize-URL failure for an empty URL or a load exception. A null WebView loads
     * nothing and reports nothing.
     */
    static void loadAuthorizeUrl(ActivityTencentWeiboLogin activity, LoginCallback callback) {
        if (!TextUtils.isEmpty(activity.authorizeUrl)) {
            if (activity.webView != null) {
                try {
                    activity.webView.loadUrl(activity.authorizeUrl);
                } catch (Exception e) {
                    callback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
                    e.printStackTrace();
                }
            }
        } else {
            callback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
        }
    }

    @Override
    protected final void startLogin(final LoginCallback callback) {
        // 当浏览器向WebView传递JavaScript时告知WebView是否允许执行这段命令，默认为false
        webView.getSettings().setJavaScriptEnabled(true);
        // Zoom is turned off, including the built-in controls.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);

        // UTF-8 is a charset every Java platform supports, so the catch is not expected to run. If
        // it did, authorizeUrl would stay "" and nothing would be posted or reported.
        try {
            // 获取腾讯微博登录页面
            new TencentAuthHelper();

            StringBuffer authorizeURL = new StringBuffer(
                    "https://open.t.qq.com/cgi-bin/oauth2/authorize");
            authorizeURL
                    .append("?client_id=YOUR_TENCENT_APP_KEY");
            authorizeURL.append("&response_type=token");
            authorizeURL.append("&wap=2");
            // Encodes the callback address to "http%3A%2F%2Fwww.videoapp.example".
            authorizeURL.append("&redirect_uri=").append(URLEncoder.encode(
                    "http://www.videoapp.example", "UTF-8"));

            authorizeUrl = authorizeURL.toString();

            // The load becomes a later message on handler. When that handler runs on the thread
            // calling startLogin, both clients set below are installed before the page starts.
            handler.post(new TencentAuthRunnable(this, callback));

        } catch (final UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        webView.setWebChromeClient(new TencentChromeClient(this));

        // 设定WebView打开页面的行为
        this.webView.setWebViewClient(new TencentWebViewClient(this, callback));
    }

    @Override
    protected final void setTitle() {
        if (titleView != null) {
            titleView.setText(R.string.title_qq_login_hint);
        }
    }

    @Override
    protected final AccountType getAccountType() {
        return AccountType.ACCOUNT_TENCENT_WEIBO;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, UserSession.getUserId());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "logon-3rd-tencent", UserSession.getUserId());
    }

    /**
     * 打开授权页
     */
    static final class TencentAuthRunnable implements Runnable {
        private final ActivityTencentWeiboLogin mActivity;
        private final LoginCallback mCallback;

        TencentAuthRunnable(ActivityTencentWeiboLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public void run() {
            loadAuthorizeUrl(mActivity, mCallback);
        }
    }

    /**
     * 授权页加载中显示进度条，加载完隐藏
     */
    static final class TencentChromeClient extends WebChromeClient {
        private final ActivityTencentWeiboLogin mActivity;

        TencentChromeClient(ActivityTencentWeiboLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. Any value under 100 shows the bar, and 100 hides it.
            if (newProgress < 100) {
                mActivity.showProgressBar();
            } else {
                mActivity.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 授权页跳到回调地址时，从#后的参数中取出token、openid和有效期并报告结果
     */
    static final class TencentWebViewClient extends WebViewClient {
        /** 授权后的回调地址 */
        static final String REDIRECT_URL = "http://www.videoapp.example";

        private final ActivityTencentWeiboLogin mActivity;
        private final LoginCallback mCallback;

        TencentWebViewClient(ActivityTencentWeiboLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other addresses load normally in the WebView.
            if (url == null || !url.startsWith(REDIRECT_URL)) {
                return false;
            }
            // A callback without '#' gives no params and fails; this also keeps parseFragment from
            // throwing.
            Map params = url.contains("#") ? parseFragment(url) : null;
            String token = params == null ? null : (String) params.get("access_token");
            if (TextUtils.isEmpty(token)) {
                mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
            } else {
                mActivity.accessToken = token;
                // openid and expires_in become null when the fragment lacks them.
                mActivity.openId = (String) params.get("openid");
                mActivity.expiresIn = (String) params.get("expires_in");
                mCallback.onAuthResult(AuthState.FETCH_TOKEN_SUCCESS);
            }
            // The callback URL itself is never loaded.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
        }
    }
}
