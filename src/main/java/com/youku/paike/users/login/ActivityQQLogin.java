/*
 * Web-based QQ login: startLogin builds the mobile authorize URL, sets up the WebView and posts a
 * Runnable that loads the URL, or reports failure when none was built. QqAuthWebViewClient watches
 * for the redirect address and parses access_token, openid, state and expires_in with
 * parseUrlParams. It stores them in ActivityQQLoginOfSDK.ThirdPartyAuthInfo and reports success or
 * failure through the LoginCallback. onResume and onPause report page start and end to Analytics
 * as logon-3rd-qq.
 */
package com.youku.paike.users.login;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.qq.QqSdkLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * QQ登录界面
 * 
 */
public class ActivityQQLogin extends ThirdPartyLoginActivity {

	String authUrl = null;
	private String qqState = null;
	private String qqOpenId = null;

	/**
	 * 解析URL中问号之后的参数，键中的“#”会被去掉
	 */
	static Map parseUrlParams(String url) {
		// Takes everything after the first ?, or the whole URL when there is none, and splits it
		// on &. Example: r?#access_token=ab&openid=x gives {access_token=ab, openid=x}, with the #
		// stripped from the first key.
		String[] pairs = url.substring(url.indexOf("?") + 1).split("&");
		Map params;
		if (pairs == null) {
			params = null;
		} else {
			params = new HashMap<>();
			for (String pair : pairs) {
				// Limit 2 keeps any = inside the value; a pair with no = is skipped, and values
				// are not URL-decoded.
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length >= 2) {
					params.put(keyValue[0].replace("#", ""), keyValue[1]);
				}
			}
		}
		return params;
	}

	/**
	 * 加载QQ授权登录的网页
	 */
	@Override
	protected final void startLogin(LoginCallback callback) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		// The client reports through the callback passed in, while LoadAuthUrlRunnable reports
		// through the activity's loginCallback field.
		webView.setWebViewClient(new QqAuthWebViewClient(this,
				callback));

		try {
			new QqSdkLoader();
			StringBuffer qqAuthUrl = new StringBuffer("https://graph.z.qq.com/moc2/authorize");
			qqAuthUrl.append("?response_type=token");
			qqAuthUrl.append("&client_id=YOUR_QQ_APP_ID");
			qqAuthUrl.append("&g_ut=2");
			qqAuthUrl.append("&display=mobile");
			qqAuthUrl.append("&redirect_uri=").append(
					URLEncoder.encode("http://www.redirect.example", "UTF-8"));

			authUrl = qqAuthUrl.toString();

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Posted to the WebView's queue, so the page loads after startLogin returns.
		webView.post(new LoadAuthUrlRunnable(this));

	}

	@Override
	protected final void showHint() {
		if (hintText != null) {
			hintText.setText(R.string.login_qq_hint);
		}

	}

	@Override
	protected final AccountType getAccountType() {
		return AccountType.ACCOUNT_QQ;
	}

	@Override
	protected void onPause() {
		super.onPause();
		String userId = UserSession.getUserId();
		Analytics.pageEnd(this, userId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userId = UserSession.getUserId();
		String pageName = "logon-3rd-qq";
		Analytics.pageStart(this, pageName, userId);
	}

	/**
	 * 在WebView里打开QQ授权页；没有地址时报告失败
	 */
	static final class LoadAuthUrlRunnable implements Runnable {
		private final ActivityQQLogin mActivity;

		LoadAuthUrlRunnable(ActivityQQLogin activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			if (mActivity.authUrl != null) {
				mActivity.webView.loadUrl(mActivity.authUrl);
			} else {
				mActivity.loginCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
			}
		}
	}

	/**
	 * 授权页跳到回调地址时，从地址中取出token和openid并报告结果；授权页打不开时报告失败
	 */
	static final class QqAuthWebViewClient extends WebViewClient {
		/** 授权页的回调地址 */
		static final String REDIRECT_URL = "http://www.redirect.example";

		private final ActivityQQLogin mActivity;
		private final LoginCallback mCallback;

		QqAuthWebViewClient(ActivityQQLogin activity, LoginCallback callback) {
			mActivity = activity;
			mCallback = callback;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every other URL, such as the authorize page
			// itself.
			if (url == null || !url.startsWith(REDIRECT_URL)) {
				return false;
			}
			Map params = parseUrlParams(url);
			String token = params == null ? null : (String) params.get("access_token");
			// A redirect without a token reports failure and leaves ThirdPartyAuthInfo unchanged.
			if (TextUtils.isEmpty(token)) {
				mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL);
			} else {
				mActivity.qqOpenId = (String) params.get("openid");
				mActivity.qqState = (String) params.get("state");
				// Fills the same static holder the SDK screen uses; accountSuffix is not set on
				// this path.
				ActivityQQLoginOfSDK.ThirdPartyAuthInfo.accessToken = token;
				ActivityQQLoginOfSDK.ThirdPartyAuthInfo.openId = mActivity.qqOpenId;
				ActivityQQLoginOfSDK.ThirdPartyAuthInfo.expiresIn = (String) params.get("expires_in");
				mCallback.onAuthResult(AuthState.FETCH_TOKEN_SUCCESS);
			}
			// true keeps the WebView from loading the redirect address itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any page load error ends the attempt as an authorize-URL failure.
			mCallback.onAuthResult(AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
		}
	}
}
