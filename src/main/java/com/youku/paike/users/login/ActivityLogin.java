/*
 * Login screen offering account and password login, buttons for each third-party login screen and
 * a link to registration. bindListeners creates the Tencent instance and attaches listeners that
 * already exist as field initializers. LoginClickListener validates with checkInput and calls
 * login with loginHandler, whose LoginResultHandler runs LoginHelper.onLoginSuccess, returns
 * RESULT_OK and closes the screen on success. Which QQ screen opens depends on qqAuth, so it must
 * be set before any QQ click.
 */
package com.youku.paike.users.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tencent.tauth.Tencent;
import com.youku.paike.R;
import com.youku.paike.Youku;

/**
 * 用户登录的界面 完成用户的登录，以及使用第三方账号登录 默认有“登录”和“注册”，两个导航按钮
 * 
 */
public class ActivityLogin extends LoginActivityBase {

	private Tencent qqAuth;

	@Override
	protected final void showViews() {
		registerButton.setVisibility(View.VISIBLE);
		sinaLoginButton.setVisibility(View.VISIBLE);
		qqLoginButton.setVisibility(View.VISIBLE);
		tencentWeiboLoginButton.setVisibility(View.VISIBLE);
		kaixinLoginButton.setVisibility(View.VISIBLE);
		renrenLoginButton.setVisibility(View.VISIBLE);
		thirdPartyTitle.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void bindListeners() {
		// When createInstance returns null, the QQ button falls back to the web login screen
		// ActivityQQLogin.
		qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getBaseContext());
		loginButton.setOnClickListener(new LoginClickListener(this));

		sinaLoginButton.setOnClickListener(clickListener);

		qqLoginButton.setOnClickListener(clickListener);

		tencentWeiboLoginButton.setOnClickListener(clickListener);

		renrenLoginButton.setOnClickListener(clickListener);

		kaixinLoginButton.setOnClickListener(clickListener);

		registerButton.setOnClickListener(new RegisterNavClickListener(this));

	}

	/**
	 * Field initializers run during construction, so loginHandler and clickListener already exist
	 * when bindListeners attaches them.
	 */
	Handler loginHandler = new LoginResultHandler(this);

	View.OnClickListener clickListener = new ThirdPartyClickListener(this);

	/**
	 * 登录按钮：检查输入后用账号密码登录，结果交给loginHandler
	 */
	static final class LoginClickListener implements View.OnClickListener {
		private final ActivityLogin mActivity;

		LoginClickListener(ActivityLogin activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			if (mActivity.checkInput()) {
				// null means no extra request parameters; the confirm screen passes a bind_type
				// here instead.
				mActivity.login(mActivity.loginHandler, null);
			}
		}
	}

	/**
	 * 登录结果：成功时通知登录成功（并打开调用方要的下一个界面），关闭登录界面；失败时提示
	 */
	static final class LoginResultHandler extends Handler {
		private final ActivityLogin mActivity;

		LoginResultHandler(ActivityLogin activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message code other than success shows the failure toast.
			if (msg.what == MSG_LOGIN_SUCCESS) {
				LoginHelper.onLoginSuccess(mActivity);
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else {
				Youku.showToast(R.string.login_failed);
			}
		}
	}

	/**
	 * 注册按钮：打开注册界面
	 */
	static final class RegisterNavClickListener implements View.OnClickListener {
		private final ActivityLogin mActivity;

		RegisterNavClickListener(ActivityLogin activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Started without a request code, so the register screen's result does not come back
			// here.
			mActivity.startActivity(new Intent(mActivity, ActivityRegister.class));
		}
	}

	/**
	 * 第三方账号的按钮：打开对应的第三方登录界面。QQ在SDK可用时用SDK登录，否则用网页登录
	 */
	static final class ThirdPartyClickListener implements View.OnClickListener {
		private final ActivityLogin mActivity;

		ThirdPartyClickListener(ActivityLogin activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity; any view not matched by the earlier branches,
			// including the Kaixin button, opens ActivityTudouLogin.
			Class<?> target;
			if (v == mActivity.sinaLoginButton) {
				target = ActivitySinaWeiboLogin.class;
			} else if (v == mActivity.qqLoginButton) {
				// Read at click time, so it reflects the instance created in bindListeners.
				target = mActivity.qqAuth != null ? ActivityQQLoginOfSDK.class : ActivityQQLogin.class;
			} else if (v == mActivity.tencentWeiboLoginButton) {
				target = ActivityTencentWeiboLogin.class;
			} else if (v == mActivity.renrenLoginButton) {
				target = ActivityRenrenLogin.class;
			} else {
				// 开心网没有自己的登录页，走合作网站的网页登录
				target = ActivityTudouLogin.class;
			}
			mActivity.startActivity(new Intent(mActivity, target));
		}
	}
}
