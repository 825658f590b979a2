package com.youku.paike.users.login;

import android.os.Handler;

/**
 * 注册页面的界面
 * 
 */
public class ActivityRegister extends ActivityRegisterBase {
	Handler registerHandler = new RegisterResultHandler(this);

	@Override
	protected final void bindListeners() {
		// Registration submit is handled by RegisterSubmitClickListener.
		submitButton.setOnClickListener(new RegisterSubmitClickListener(this));
	}
}
