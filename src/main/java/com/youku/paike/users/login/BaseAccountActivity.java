/*
 * Base for account screens; it keeps the Intent that started the screen in launchIntent.
 */
package com.youku.paike.users.login;

import android.content.Intent;
import android.os.Bundle;

import com.youku.framework.BaseActivity;

/**
 * 账号相关界面（登录、注册）的基类，保存启动这个界面的Intent
 */
public abstract class BaseAccountActivity extends BaseActivity {

	/**
	 * 启动这个界面的Intent，在initView之前就已取得
	 */
	protected Intent launchIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that any setup run from there already sees the Intent.
		launchIntent = getIntent();
		super.onCreate(savedInstanceState);
	}
}
