package com.youku.paike.launcher;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;

/**
 * Lists the remaining sign-in choices. One listener instance is shared by all five entries.
 */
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
		// The title bar's next and select actions have no use on this screen, so they are hidden.
		super.findViewById(R.id.ytitle_action_next).setVisibility(View.GONE);
		super.findViewById(R.id.ytitle_action_select).setVisibility(View.GONE);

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
		// The receiver is created and registered before super.onCreate. onDestroy releases it, and
		// the null check there covers an early failure.
		loginSuccessReceiver = new MoreAccountLoginReceiver(this);
		this.registerReceiver(loginSuccessReceiver, new IntentFilter(
				"com_youku_paike_login_success_receiver"));

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loginSuccessReceiver != null) {
			unregisterReceiver(loginSuccessReceiver);
		}
	}
}
