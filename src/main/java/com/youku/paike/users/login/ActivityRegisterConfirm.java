/*
 * Registration variant used after a first third-party login. It shows the ActivityRegisterBase
 * form, and its submit also carries the bind type so the new account is bound to the authorized
 * third-party account. onCreate maps the bind-type extra to an AccountType as ActivityLoginConfirm
 * does. The click listener reuses ActivityRegister's submit and RegisterResultHandler, so success
 * also opens ActivityRecommendFriend.
 */
package com.youku.paike.users.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方账号登录以后，如果第一次登录的话，需要对应一个监控的账号进行注册 注册时账号的自动绑定，不需要填写第三方账号的问题
 * 
 */
public class ActivityRegisterConfirm extends ActivityRegisterBase {
	AccountType accountType;
	Map<String, List<String>> headers;
	JSONObject authJson;
	String bindKey;

	@Override
	protected final void bindListeners() {
		submitButton.setOnClickListener(new RegisterConfirmClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An unknown or missing bind type, or no launch intent, leaves accountType null.
		if (launchIntent != null
				&& launchIntent
						.getStringExtra("com_youku_paike_user_login_third_party_bind_type") != null)
			if ("com_youku_paike_user_login_third_party_bind_type_sina".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_SINA_WEIBO;
			else if ("com_youku_paike_user_login_third_party_bind_type_qq".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_QQ;
			else if ("com_youku_paike_user_login_third_party_bind_type_tencent_weibo".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_TENCENT_WEIBO;
			else if ("com_youku_paike_user_login_third_party_bind_type_renren".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_RENREN;
			else if ("com_youku_paike_user_login_third_party_bind_type_kaixin".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_KAIXIN;
			else if ("com_youku_paike_user_login_third_party_bind_type_tudou".equals(launchIntent
					.getStringExtra("com_youku_paike_user_login_third_party_bind_type")))
				accountType = AccountType.ACCOUNT_TUDOU;

	}

	/**
	 * 注册并绑定：注册新账号，同时绑定刚授权的第三方账号
	 */
	static final class RegisterConfirmClickListener implements View.OnClickListener {
		private final ActivityRegisterConfirm mActivity;
		private final Handler mResultHandler;

		RegisterConfirmClickListener(ActivityRegisterConfirm activity) {
			mActivity = activity;
			// Same handler as ActivityRegister: success logs in, opens recommend friends and
			// finishes; failure reloads the captcha.
			mResultHandler = new ActivityRegister.RegisterResultHandler(activity);
		}

		@Override
		public void onClick(View v) {
			if (!mActivity.validateInput()) {
				return;
			}
			// Read again on every click; without a launch intent bindKey keeps its old value, null
			// at first, and registration goes out without bind_type.
			if (mActivity.launchIntent != null) {
				mActivity.bindKey = mActivity.launchIntent
						.getStringExtra("com_youku_paike_user_login_third_party_bind_type");
			}
			// Example: the extra ..._qq appends
			// &bind_type=com_youku_paike_user_login_third_party_bind_type_qq to the register
			// parameters.
			ActivityRegister.RegisterSubmitClickListener.submit(mActivity, mResultHandler,
					mActivity.bindKey == null ? null : "bind_type=" + mActivity.bindKey);
		}
	}
}
