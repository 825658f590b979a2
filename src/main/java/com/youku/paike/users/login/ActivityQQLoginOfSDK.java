/*
 * QQ login through the Tencent SDK: startLogin hides the WebView, shows progress and calls
 * Tencent.login with a QqLoginListener. A JSONObject result goes to handleLoginResult, which
 * writes the static ThirdPartyAuthInfo and reports success via loginCallback.onStateChanged. The
 * web login screen fills the same holder. Errors, cancels and non-JSON results all report
 * FETCH_TOKEN_FAIL.
 */
package com.youku.paike.users.login;

import android.view.View;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.youku.analytics.Analytics;
import com.youku.paike.R;
import com.youku.paike.users.UserSession;

import org.json.JSONObject;

/**
 * QQ登录界面 使用SDK的
 * 
 */
public class ActivityQQLoginOfSDK extends ThirdPartyLoginActivity {
	private QQAuth qqApi;

	private Tencent tencentAuth;

	/**
	 * 从返回的json中读取授权信息并通知获取成功
	 */
	static void handleLoginResult(ActivityQQLoginOfSDK activity, org.json.JSONObject json) {
		// If any read throws JSONException, the trace is printed and the callback is not told. Fields
		// already written keep their new values.
		try {
			String log = "json:" + json;
			ThirdPartyAuthInfo.accessToken = json.getString("access_token");
			ThirdPartyAuthInfo.openId = json.getString("openid");
			ThirdPartyAuthInfo.expiresIn = json.getString("expires_in");
			// accountSuffix is set only on this SDK path.
			ThirdPartyAuthInfo.accountSuffix = ",2";
			// Reached only after all three reads succeed.
			activity.loginCallback.onStateChanged(AuthState.FETCH_TOKEN_SUCCESS);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void startLogin(LoginCallback callback) {
		// 这部分了webview的部分不应该显示
		webView.setVisibility(View.INVISIBLE);
		// 显示progressbar提醒用户加载中
		showProgressBar();

		qqApi = QQAuth.createInstance("YOUR_QQ_APP_ID", this.getBaseContext());
		tencentAuth = Tencent.createInstance("YOUR_QQ_APP_ID",
				this);

		// When QQAuth.createInstance returns null, failure is reported at once and tencentAuth.login is never
		// called.
		if (qqApi != null) {
			QqLoginListener listener = new QqLoginListener(
					this);
			// Scope "all"; the result arrives later in QqLoginListener.
			tencentAuth.login(this, "all", listener);
		} else {
			loginCallback.onStateChanged(AuthState.FETCH_TOKEN_FAIL);
		}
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
	 * QQ SDK登录的结果：成功时读出授权信息，出错或取消时报告失败
	 */
	static final class QqLoginListener implements IUiListener {
		private final ActivityQQLoginOfSDK mActivity;

		QqLoginListener(ActivityQQLoginOfSDK activity) {
			mActivity = activity;
		}

		@Override
		public void onComplete(Object response) {
			// Anything other than a JSONObject counts as failure.
			if (response instanceof JSONObject) {
				handleLoginResult(mActivity, (JSONObject) response);
			} else {
				mActivity.loginCallback.onStateChanged(AuthState.FETCH_TOKEN_FAIL);
			}
		}

		@Override
		public void onError(UiError error) {
			mActivity.loginCallback.onStateChanged(AuthState.FETCH_TOKEN_FAIL);
		}

		@Override
		public void onCancel() {
			// Cancelling the QQ page is reported the same way as an error.
			mActivity.loginCallback.onStateChanged(AuthState.FETCH_TOKEN_FAIL);
		}
	}

	/**
	 * 最近一次QQ授权得到的信息
	 */
	static final class ThirdPartyAuthInfo {
		/**
		 * Static, so values outlive the screen and are overwritten by each successful QQ login,
		 * web or SDK.
		 */
		static String accessToken;
		static String openId;
		static String expiresIn;
		/** 绑定时接在账号后面，表示账号的类型 */
		static String accountSuffix;

		/**
		 * Private constructor: the class only holds static fields.
		 */
		private ThirdPartyAuthInfo() {
		}
	}
}
