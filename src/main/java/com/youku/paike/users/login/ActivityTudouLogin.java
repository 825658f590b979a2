/*
 * Logs in to a partner site by loading its OAuth2 token page in the WebView. Before loading,
 * startLogin clears cookies, cache and history, turns off caching and form saving, and installs
 * TudouWebViewClient. It then starts a thread that syncs cookies and posts the page load to
 * handler. When the page goes to the callback address, the client reads access_token and username
 * from the query or fragment, stores them, clears web data again and reports. loginStep moves from
 * 0 to 1 when the page loads and to 2 at the callback.
 */
package com.youku.paike.users.login;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ActivityTudouLogin extends ThirdPartyLoginActivity {

    int loginStep = 0;
    String username = "";
    String password = "";
    String token = "";

    // 将地址中?之后的参数解析为键值对
    static Map parseQuery(String url) {
        // With no '?', indexOf gives -1 and +1 makes it 0, so the whole URL is parsed. For
        // example, "...?access_token=t&username=u" gives access_token=t and username=u.
        String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
        Map map;
        if (pairs == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (String pair : pairs) {
                // The limit of 2 keeps any later '=' in the value, so "k=a=b" stores "a=b".
                String[] keyValue = pair.split("=", 2);
                // A pair without a value maps to an empty string. For example, "a" and
                // "a=" both give a="". For duplicate keys, the last one wins.
                map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return map;
    }

    // 清除Cookie、保存的账号密码和WebView缓存
    static void clearWebData(ActivityTudouLogin activity) {
        // An exception in any call skips the calls after it and is only printed, and the caller
        // reports its result either way.
        try {
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeExpiredCookie();
            CookieManager.getInstance().removeSessionCookie();
            WebViewDatabase.getInstance(activity).clearUsernamePassword();
            WebViewDatabase.getInstance(activity).clearHttpAuthUsernamePassword();
            activity.webView.clearSslPreferences();
            activity.webView.clearView();
            activity.webView.clearFormData();
            activity.webView.clearHistory();
            activity.webView.clearCache(true);
            activity.webView.clearMatches();
            activity.webView.freeMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void startLogin(final LoginCallback callback) {

        // 初始化CookieSyncManager
        CookieSyncManager.createInstance(this);
        // 同步Cookie
        CookieSyncManager.getInstance().startSync();

        // The cookies are removed only when some exist.
        if (CookieManager.getInstance().hasCookies()) {
            // 删除所有Cookie；
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieManager.getInstance().removeExpiredCookie();
        }

        // 删除WebView缓存
        webView.clearCache(true);
        webView.clearHistory();

        // 当浏览器向WebView传递JavaScript时告知WebView是否允许执行这段命令，默认为false
        this.webView.getSettings().setJavaScriptEnabled(true);
        // WebView的缩放级别
        this.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // 在WebView内显示滚动条
        this.webView.setVerticalScrollBarEnabled(false);
        // 不使用缓存
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setAppCacheEnabled(false);
        // 是否使用数据库技术
        this.webView.getSettings().setDatabaseEnabled(false);
        // 是否允许WebView保存表单数据，如用户名等，默认为真。
        this.webView.getSettings().setSaveFormData(false);
        // 在WebView内显示水平滚动条
        this.webView.setHorizontalScrollBarEnabled(false);

        // 设定WebView打开页面的行为
        this.webView.setWebViewClient(new TudouWebViewClient(this, callback));

        // The sync runs off the calling thread, and the page load comes back through handler.
        new Thread(new TudouSyncRunnable(this, callback)).start();
    }

    @Override
    protected final void setTitle() {
        if(titleView != null) {
        titleView.setText(R.string.title_tudou_login_hint);
        }
    }

    @Override
    protected final AccountType getAccountType() {
        return AccountType.ACCOUNT_TUDOU;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, UserSession.getUserId());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "logon-3rd-tudou", UserSession.getUserId());
    }

    /**
     * 后台同步完cookie后，在界面线程打开登录页
     */
    static final class TudouSyncRunnable implements Runnable {
        /** 合作网站的登录页（系统属性 partner.login.url），登录后跳到回调地址并带上token */
        static final String LOGIN_URL = System.getProperty("partner.login.url",
                "http://login.partner.example/oauth2/authorize?client_id=YOUR_PARTNER_APP_KEY&response_type=token"
                        + "&redirect_uri=http%3A%2F%2Fwww.videoapp.example");

        private final ActivityTudouLogin mActivity;
        private final LoginCallback mCallback;

        TudouSyncRunnable(ActivityTudouLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public void run() {
            // Flushes the cookie removals above before the login page is requested.
            CookieSyncManager.getInstance().sync();
            mActivity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // With no WebView the login ends with the authorize-URL failure state.
                    if (mActivity.webView == null) {
                        mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
                        return;
                    }
                    // Set before loading so the step shows that the login page was requested.
                    mActivity.loginStep = 1;
                    mActivity.webView.loadUrl(LOGIN_URL);
                }
            });
        }
    }

    /**
     * 登录页跳到回调地址时取出用户名和token，清掉网页数据后报告结果
     */
    static final class TudouWebViewClient extends WebViewClient {
        static final String REDIRECT_URL = "http://www.videoapp.example";

        private final ActivityTudouLogin mActivity;
        private final LoginCallback mCallback;

        TudouWebViewClient(ActivityTudouLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || !url.startsWith(REDIRECT_URL)) {
                return false;
            }
            // Set on reaching the callback, whether or not a token is found.
            mActivity.loginStep = 2;
            Map params = null;
            try {
                // Puts the fragment into the query. "...?a=1#access_token=t" becomes
                // "...?a=1&access_token=t", and "...#access_token=t" becomes "...?access_token=t".
                // With neither '?' nor '#', params stays null and the login fails.
                params = url.contains("?") || url.contains("#")
                        ? parseQuery(url.contains("?") ? url.replace('#', '&') : url.replace('#', '?')) : null;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            String token = params == null ? null : (String) params.get("access_token");
            if (TextUtils.isEmpty(token)) {
                mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
            } else {
                mActivity.token = token;
                // A missing username is stored as "".
                mActivity.username = params.containsKey("username") ? (String) params.get("username") : "";
                // Web data is wiped after the token is copied and before success is reported.
                clearWebData(mActivity);
                mCallback.onAuthResult(AuthState.FETCH_TOKEN_SUCCESS);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
        }
    }
}
