/*
 * Lists the login choices and, depending on the row tapped, opens registration, account login or a
 * third-party login through LoginHelper. It listens for the same login-success broadcast as the
 * guide screen, registering in onCreate and unregistering in onDestroy, and closes itself when the
 * broadcast arrives.
 */
package com.youku.paike.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.users.login.ActivityLogin;
import com.youku.paike.users.login.ActivityRegister;
import com.youku.paike.users.login.LoginHelper;

public class ActivityLoginMoreAccount extends BaseActivity {

	protected View phoneLoginButton;
	protected View emailLoginButton;
	protected View weiboLoginButton;
	protected View qqLoginButton;
	protected View otherLoginButton;

	@Override
	public void initView() {
		setContentView(R.layout.activity_login_more_account);

		((TextView) super.findViewById(R.id.ytitle_text))
				.setText(getString(R.string.more_account));
		// The shared title bar's next and select actions are hidden here, since this screen uses
		// neither.
		super.findViewById(R.id.ytitle_action_next).setVisibility(View.GONE);
		super.findViewById(R.id.ytitle_action_select).setVisibility(View.GONE);

		// One listener serves all five rows and dispatches on the view id.
		LoginClickListener clickListener = new LoginClickListener(this);
		this.phoneLoginButton = findViewById(R.id.phone_login_item);
		this.phoneLoginButton.setOnClickListener(clickListener);
		this.emailLoginButton = findViewById(R.id.email_login_item);
		this.emailLoginButton.setOnClickListener(clickListener);
		this.weiboLoginButton = findViewById(R.id.sina_login_item);
		this.weiboLoginButton.setOnClickListener(clickListener);
		this.qqLoginButton = findViewById(R.id.qq_login_item);
		this.qqLoginButton.setOnClickListener(clickListener);
		this.otherLoginButton = findViewById(R.id.other_login_item);
		this.otherLoginButton.setOnClickListener(clickListener);
	}

	private BroadcastReceiver loginSuccessReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loginSuccessReceiver = new MoreAccountLoginReceiver(this);
		// The action must match the success broadcast's, the same one ActivityGuideLogin registers
		// for.
		this.registerReceiver(loginSuccessReceiver, new IntentFilter(
				"com_youku_paike_login_success_receiver"));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is set in onCreate; the null check skips unregistering when it is absent.
		if (loginSuccessReceiver != null) {
			unregisterReceiver(loginSuccessReceiver);
		}
	}

	/**
	 * 五个登录方式：手机注册、帐号（邮箱）登录、新浪微博、QQ，其他帐号用合作网站的帐号登录
	 */
	static class LoginClickListener implements View.OnClickListener {
		private final ActivityLoginMoreAccount mActivity;

		LoginClickListener(ActivityLoginMoreAccount activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_login_item:
				mActivity.startActivity(new Intent(mActivity, ActivityRegister.class));
				break;
			case R.id.email_login_item:
				mActivity.startActivity(new Intent(mActivity, ActivityLogin.class));
				break;
			case R.id.sina_login_item:
				LoginHelper.startLogin(mActivity, AccountType.ACCOUNT_SINA_WEIBO);
				break;
			case R.id.qq_login_item:
				LoginHelper.startLogin(mActivity, AccountType.ACCOUNT_QQ);
				break;
			case R.id.other_login_item:
				LoginHelper.startLogin(mActivity, AccountType.ACCOUNT_TUDOU);
				break;
			// Any other id is ignored.
			default:
				break;
			}
		}
	}

	/** 登录成功后关闭这一页（引导页收到同一广播后进入主界面） */
	static class MoreAccountLoginReceiver extends BroadcastReceiver {
		private final ActivityLoginMoreAccount mActivity;

		MoreAccountLoginReceiver(ActivityLoginMoreAccount activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only closes this screen; moving on to the main screen is left to other receivers of
			// the broadcast.
			mActivity.finish();
		}
	}
}
