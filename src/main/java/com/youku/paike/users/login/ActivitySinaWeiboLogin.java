/*
 * Logs in to Sina Weibo through the SDK's SSO flow instead of the WebView, which is hidden.
 * startLogin builds WeiboAuth and SsoHandler and starts authorization. The SDK's answer comes back
 * through onActivityResult, which hands it to ssoHandler. ssoHandler then calls SinaLoginListener,
 * which parses the token into authHelper and reports success only for a valid session.
 */
package com.youku.paike.users.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;

/**
 * This is the page that users can login Sina Weibo.
 */
public class ActivitySinaWeiboLogin extends ThirdPartyLoginActivity {

    public static String authorizeUrl = "https://open.weibo.cn/oauth2/authorize";
    private com.sina.weibo.sdk.auth.WeiboAuth weiboAuth;
    com.sina.weibo.sdk.auth.Oauth2AccessToken authHelper;
    private com.sina.weibo.sdk.auth.sso.SsoHandler ssoHandler;

    @Override
    protected final void startLogin(final LoginCallback callback) {
        // 隐藏webView
        this.webView.setVisibility(View.INVISIBLE);

        // prepareLogin is inherited and runs before the SDK objects are built.
        this.prepareLogin();

        weiboAuth = new com.sina.weibo.sdk.auth.WeiboAuth(this, "YOUR_SINA_APP_KEY",
                "http://www.videoapp.example",
                "");

        // Kept in a field so onActivityResult can forward results to it.
        ssoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(ActivitySinaWeiboLogin.this, weiboAuth);

        ssoHandler.authorize(new SinaLoginListener(this, callback));
    }

    @Override
    protected final void setTitle() {
        // Requires titleView to be set, because there is no null check here.
        this.titleView.setText(R.string.title_sina_weibo_login_hint);
    }

    @Override
    protected final AccountType getAccountType() {
        return AccountType.ACCOUNT_SINA_WEIBO;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ssoHandler is null until startLogin runs, so results that arrive earlier are not
        // forwarded.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, UserSession.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "logon-3rd-sina", UserSession.getUserId());
    }

    /**
     * 新浪微博授权的结果：取得有效的token时报告成功，否则报告失败
     */
    static final class SinaLoginListener implements WeiboAuthListener {
        private final ActivitySinaWeiboLogin mActivity;
        private final LoginCallback mCallback;

        SinaLoginListener(ActivitySinaWeiboLogin activity, LoginCallback callback) {
            mActivity = activity;
            mCallback = callback;
        }

        @Override
        public void onComplete(Bundle values) {
            // Keeps the parsed token on the activity; isSessionValid decides the reported state.
            mActivity.authHelper = Oauth2AccessToken.parseAccessToken(values);
            mCallback.onAuthResult(mActivity.authHelper.isSessionValid() ? AuthState.FETCH_TOKEN_SUCCESS
                    : AuthState.FETCH_TOKEN_FAIL);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // An SDK error reports the same state as a cancel.
            mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
        }

        @Override
        public void onCancel() {
            mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
        }
    }
}
