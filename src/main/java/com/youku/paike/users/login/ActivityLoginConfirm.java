/*
 * Confirmation screen after third-party authorization: it reuses the LoginActivityBase login
 * layout with the registration and third-party entries hidden. It logs in an existing account and
 * passes the bind type from the launch intent so the authorized account gets bound to it. onCreate
 * maps the bind-type extra to an AccountType; the click listener reads the same extra again and
 * appends bind_type=<value> to the login request. On success it runs LoginHelper.onLoginSuccess,
 * returns RESULT_OK and finishes.
 */
package com.youku.paike.users.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.youku.paike.R;
import com.youku.paike.Youku;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方帐号登录界面的确认界面 如果该登陆帐号没有对应的监控的帐号，那么显示登录、注册等界面
 * 
 */
public class ActivityLoginConfirm extends LoginActivityBase {

	AccountType accountType;
	Map<String, List<String>> headers;
	JSONObject authJson;
	String bindType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is compared against six fixed strings; an unknown value, a missing extra or no
		// launch intent leaves accountType null.
		if (this.launchIntent != null
				&& this.launchIntent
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

	@Override
	protected final void bindListeners() {
		loginButton.setOnClickListener(new LoginConfirmClickListener(this));
	}

	@Override
	protected final void showViews() {
		// Everything except the account and password login is hidden, so this screen can only log
		// in with an existing account.
		registerButton.setVisibility(View.GONE);
		sinaLoginButton.setVisibility(View.GONE);
		qqLoginButton.setVisibility(View.GONE);
		tencentWeiboLoginButton.setVisibility(View.GONE);
		kaixinLoginButton.setVisibility(View.GONE);
		renrenLoginButton.setVisibility(View.GONE);
		thirdPartyTitle.setVisibility(View.GONE);
		loginButton.setText(getString(R.string.login_confirm_button));
		footerHintText.setText(getString(R.string.login_confirm_footer));
		// The black-list text is shown only on this confirm screen.
		findTextViewById(R.id.tv_login_black_list).setVisibility(View.VISIBLE);
	}

	/**
	 * 登录并绑定：用已有账号登录，同时把刚授权的第三方账号绑定上去。成功后关闭界面
	 */
	static final class LoginConfirmClickListener implements View.OnClickListener {
		private final ActivityLoginConfirm mActivity;
		private final Handler mResultHandler;

		LoginConfirmClickListener(final ActivityLoginConfirm activity) {
			mActivity = activity;
			// Handler() binds to the looper of the thread building the listener, here the one
			// running bindListeners.
			mResultHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == MSG_LOGIN_SUCCESS) {
						LoginHelper.onLoginSuccess(activity);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					} else {
						Youku.showToast(R.string.login_failed);
					}
				}
			};
		}

		@Override
		public void onClick(View v) {
			if (!mActivity.checkInput()) {
				return;
			}
			// Read again at click time; with no launch intent bindType keeps its previous value,
			// null at first.
			if (mActivity.launchIntent != null) {
				mActivity.bindType = mActivity.launchIntent
						.getStringExtra("com_youku_paike_user_login_third_party_bind_type");
			}
			// Example: the extra ..._sina gives extra params
			// bind_type=com_youku_paike_user_login_third_party_bind_type_sina; a null bindType
			// sends a plain login.
			mActivity.login(mResultHandler, mActivity.bindType == null ? null : "bind_type=" + mActivity.bindType);
		}
	}
}
