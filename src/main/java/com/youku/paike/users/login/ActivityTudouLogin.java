package com.youku.paike.users.login;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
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
        // With no '?', indexOf gives -1, so the whole URL is parsed as the query. For example,
        // "p?u=a&t=b" gives {u=a, t=b}.
        String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
        Map map;
        if (pairs == null) {
            map = null;
        } else {
            map = new HashMap<>();
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                // Every pair needs a non-empty value, or keyValue[1] throws. For example, "a" and
                // "a=" both throw. For duplicate keys, the last one wins.
                map.put(keyValue[0], keyValue[1]);
            }
        }
        return map;
    }

    // 清除Cookie、保存的账号密码和WebView缓存
    static void clearWebData(ActivityTudouLogin activity) {
        // All clears share one try, so an exception at any step skips the clears after it.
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

        // Clears the cookies and cache left from an earlier session before the login page loads.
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

        // Started after the WebViewClient is set, and runs off the calling thread.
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

}
