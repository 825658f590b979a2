package com.youku.paike.users.login;

import android.os.Handler;
import android.view.View;

import com.tencent.tauth.Tencent;

/**
 * 用户登录的界面 完成用户的登录，以及使用第三方账号登录 默认有“登录”和“注册”，两个导航按钮
 * 
 */
public class ActivityLogin extends LoginActivityBase {

	private Tencent qqAuth;

	@Override
	protected final void showViews() {
		// Shows every login option. ActivityLoginConfirm hides these same views.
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
		qqAuth = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getBaseContext());
		loginButton.setOnClickListener(new LoginClickListener(this));

		// One listener instance serves all five third-party buttons.
		sinaLoginButton.setOnClickListener(clickListener);

		qqLoginButton.setOnClickListener(clickListener);

		tencentWeiboLoginButton.setOnClickListener(clickListener);

		renrenLoginButton.setOnClickListener(clickListener);

		kaixinLoginButton.setOnClickListener(clickListener);

		registerButton.setOnClickListener(new RegisterNavClickListener(this));

	}

	/**
	 * Both listener fields are created when the activity object is constructed.
	 */
	Handler loginHandler = new LoginResultHandler(this);

	View.OnClickListener clickListener = new ThirdPartyClickListener(this);
}
