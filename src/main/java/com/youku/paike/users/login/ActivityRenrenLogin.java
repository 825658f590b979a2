/*
 * Signs the user in to Renren inside the inherited WebView. startLogin sets up the WebView,
 * installs RenrenWebViewClient and loads the authorize URL from RenrenAuthHelper. When the page
 * reaches the callback address, the client clears ThirdPartyToken.accessToken and starts a thread.
 * That thread runs handleAuthCallback, which trades the code for a token held in static
 * ThirdPartyToken fields, then posts to the inherited handler to report success if accessToken is
 * non-empty.
 */
package com.youku.paike.users.login;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.renren.RenrenAuthHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRenrenLogin extends ThirdPartyLoginActivity {

    String authorizeUrl = "";

    // 从回调地址中取出code，换取token并保存
    static void handleAuthCallback(String url) throws JSONException {
        if (url.contains("code=")) {
            // Takes the text between the first and second '='. For example, "...?code=abc" gives
            // "abc", but "...?code=abc&s=1" gives "abc&s".
            String code = url.split("=")[1];
            new RenrenAuthHelper();
            // Runs on the thread started by RenrenWebViewClient, so waiting for this reply keeps
            // the UI thread free.
            String response = RenrenAuthHelper.requestAccessToken(code);
            // A body that is not a JSON object throws JSONException. The caller only prints it, so
            // accessToken stays null and the login is reported as failed.
            JSONObject json = new JSONObject(response);
            // The three ThirdPartyToken fields are written only when json.has("scope") is true.
            // Otherwise the earlier values stay as they were.
            if (json.has("scope")) {
                // optString gives "" for a missing key, so a reply without access_token stores an
                // empty token, which also counts as failure.
                String expiresIn = json.optString("expires_in");
                String refreshToken = json.optString("refresh_token");
                ThirdPartyToken.accessToken = json.optString("access_token");
                ThirdPartyToken.refreshToken = refreshToken;
                ThirdPartyToken.expiresIn = expiresIn;
            }
        }
    }

    @Override
    protected final void startLogin(final LoginCallback callback) {
        // 当浏览器向WebView传递JavaScript时告知WebView是否允许执行这段命令，默认为false
        this.webView.getSettings().setJavaScriptEnabled(true);
        // WebView的缩放级别
        this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 在WebView内显示滚动条
        this.webView.setVerticalScrollBarEnabled(false);
        // 是否支持Appche
        this.webView.getSettings().setAppCacheEnabled(false);
        // 是否使用数据库技术
        this.webView.getSettings().setDatabaseEnabled(false);
        // 是否允许WebView保存表单数据，如用户名等，默认为真。
        this.webView.getSettings().setSaveFormData(false);
        // 在WebView内显示水平滚动条
        this.webView.setHorizontalScrollBarEnabled(false);

        // 设定WebView打开页面的行为
        this.webView.setWebViewClient(new RenrenWebViewClient(this, callback));

        // Any exception while getting or loading the authorize URL is printed and reported as
        // FETCH_TOKEN_FAIL through the inherited loginCallback.
        try {

            // 获取人人网授权页面
            new RenrenAuthHelper();
            authorizeUrl = RenrenAuthHelper.getAuthorizeUrl();
            // With a null URL or WebView nothing loads and no result is reported.
            if (authorizeUrl != null && webView != null) {
                webView.loadUrl(authorizeUrl);
            }

        } catch (final Exception e) {
            e.printStackTrace();
            loginCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
        }
    }

    @Override
    protected final void setTitle() {
        if (this.titleView != null) {
            this.titleView.setText(R.string.title_renren_login_hint);
        }
    }

    @Override
    protected final AccountType getAccountType() {
        return AccountType.ACCOUNT_RENREN;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the "logon-3rd-renren" page timing that onResume starts.
        Analytics.onPageEnd(this, UserSession.getUserId());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "logon-3rd-renren", UserSession.getUserId());
    }

    /**
     * 授权页跳到回调地址时，在后台用code换取token，再在界面线程报告结果
     */
    static final class RenrenWebViewClient extends WebViewClient {
        /** 授权后的回调地址，和RenrenAuthHelper的一致 */
        static final String REDIRECT_URL = "http://www.videoapp.example";

        private final ActivityRenrenLogin mActivity;
        private final LoginCallback mCallback;

        RenrenWebViewClient(ActivityRenrenLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        /**
         * Returning false lets the WebView load every page except the callback address. Returning
         * true keeps the callback URL itself from loading.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (url == null || !url.startsWith(REDIRECT_URL)) {
                return false;
            }
            if (!url.contains("code=")) {
                // 用户拒绝了授权
                mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
                return true;
            }
            mActivity.showProgressBar();
            // Cleared first so a token from an earlier login cannot count as success, because
            // handleAuthCallback leaves it untouched when the reply has no "scope".
            ThirdPartyToken.accessToken = null;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleAuthCallback(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reports on the handler's thread once the exchange has finished or thrown.
                    mActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A JSON error, a reply without "scope" or an empty access_token all
                            // leave accessToken empty and give FETCH_TOKEN_FAIL.
                            mCallback.onAuthResult(TextUtils.isEmpty(ThirdPartyToken.accessToken)
                                    ? AuthState.FETCH_TOKEN_FAIL : AuthState.FETCH_TOKEN_SUCCESS);
                        }
                    });
                }
            }).start();
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error the WebView reports ends the login with the authorize-URL failure
            // state.
            mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
        }
    }

    /**
     * 最近一次人人网授权换到的token
     */
    static final class ThirdPartyToken {
        /**
         * These are volatile because the worker thread writes them and the handler's thread reads
         * accessToken.
         */
        static volatile String accessToken;
        static volatile String refreshToken;
        static volatile String expiresIn;

        /**
         * The class has no instances, so its static values outlive each login activity.
         */
        private ThirdPartyToken() {
        }
    }
}
