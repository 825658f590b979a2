/*
 * Plain registration screen on top of ActivityRegisterBase: the submit button validates input and
 * calls RegisterSubmitClickListener.submit. submit posts email, nickname, password, captcha and
 * captcha session id to user/register. The response goes to LoginActivityBase.saveSession, whose
 * boolean picks the message sent to RegisterResultHandler. That handler, also used by
 * ActivityRegisterConfirm, logs the user in and opens ActivityRecommendFriend on success, or
 * clears and reloads the captcha on failure.
 */
package com.youku.paike.users.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;

/**
 * 注册页面的界面
 * 
 */
public class ActivityRegister extends ActivityRegisterBase {
	Handler registerHandler = new RegisterResultHandler(this);

	@Override
	protected final void bindListeners() {
		submitButton.setOnClickListener(new RegisterSubmitClickListener(this));
	}

	/**
	 * 注册结果：成功时进入推荐好友并关闭注册界面，失败时提示并换一张验证码
	 */
	static final class RegisterResultHandler extends Handler {
		/** 注册请求的结果 */
		static final int MSG_REGISTER_SUCCESS = 1;
		static final int MSG_REGISTER_FAIL = 2;

		private final ActivityRegisterBase mActivity;

		RegisterResultHandler(ActivityRegisterBase activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so both outcomes end the progress display.
			if (mActivity.progressDialog.isShowing()) {
				mActivity.progressDialog.dismiss();
			}
			if (msg.what == MSG_REGISTER_SUCCESS) {
				// 注册后即已登录
				LoginHelper.onLoginSuccess(mActivity);
				// Started before finish, so recommend friends comes up in this screen's place.
				ActivityRecommendFriend.start(mActivity);
				mActivity.setResult(Activity.RESULT_OK);
				mActivity.finish();
			} else {
				Youku.showToast(R.string.register_failed);
				// A new captcha is fetched after a failure, so the next submit carries a new image
				// and sessionid once it loads.
				mActivity.captchaInput.setText("");
				mActivity.loadCaptcha();
			}
		}
	}

	/**
	 * 注册按钮：输入都正确时提交注册
	 */
	static final class RegisterSubmitClickListener implements View.OnClickListener {
		private final ActivityRegister mActivity;

		RegisterSubmitClickListener(ActivityRegister activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			if (mActivity.validateInput()) {
				submit(mActivity, mActivity.registerHandler, null);
			}
		}

		/**
		 * 提交注册（邮箱、昵称、密码、验证码），成功时保存会话；结果发给handler
		 * 
		 * @param extraParams
		 *            附加的请求参数（如第三方账号的绑定类型），可以为null
		 */
		static void submit(ActivityRegisterBase activity, final Handler handler, String extraParams) {
			activity.progressDialog.show();
			// Fields map as validateInput checks them: passwordInput holds the nickname and
			// confirmPasswordInput the password, while repeatPasswordInput only serves the match
			// check. captcha must be non-null, which validateInput ensures.
			String params = "email=" + Uri.encode(activity.accountInput.getText().toString().trim())
					+ "&nickname=" + Uri.encode(activity.passwordInput.getText().toString())
					+ "&password=" + Uri.encode(activity.confirmPasswordInput.getText().toString())
					+ "&captcha=" + Uri.encode(activity.captchaInput.getText().toString().trim())
					+ "&sessionid=" + Uri.encode(activity.captcha.sessionid);
			if (extraParams != null) {
				// Example: extraParams bind_type=X makes the string end in
				// &sessionid=...&bind_type=X.
				params += "&" + extraParams;
			}
			new HttpRequestTask(ApiConfig.BASE_URL + "user/register", params,
					new HttpRequestTask.RequestListener() {
						@Override
						public void onResponse(String response, Exception exception) {
							// Success depends only on whether a session could be saved from the
							// response and the task's cookie.
							boolean saved = LoginActivityBase.saveSession(response, getTask().getCookie());
							handler.sendEmptyMessage(saved ? RegisterResultHandler.MSG_REGISTER_SUCCESS
									: RegisterResultHandler.MSG_REGISTER_FAIL);
						}
					}).execute();
		}
	}
}
