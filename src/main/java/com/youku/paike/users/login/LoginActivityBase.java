/*
 * The shared login screen. initView inflates the layout, looks up every input and entry button
 * into fields, then calls showViews and bindListeners so subclasses decide what shows and what
 * clicks do. checkInput validates the fields and the network. login form-posts the credentials to
 * user/login through HttpRequestTask. saveSession turns the reply into a UserSession, and the
 * outcome reaches the subclass's Handler as MSG_LOGIN_SUCCESS or MSG_LOGIN_FAIL.
 */
package com.youku.paike.users.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.users.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录界面的基类：账号密码登录，以及第三方账号登录的入口。子类决定显示哪些入口、按钮做什么
 */
public abstract class LoginActivityBase extends BaseAccountActivity {

	/** 登录请求的结果，发给子类传入的Handler */
	static final int MSG_LOGIN_SUCCESS = 1;
	/**
	 * Sent for an unusable reply of any kind, because the result depends only on whether
	 * saveSession returned true.
	 */
	static final int MSG_LOGIN_FAIL = 2;

	protected EditText accountInput;
	protected EditText passwordInput;
	protected Button loginButton;
	protected View registerButton;
	protected View sinaLoginButton;
	protected View qqLoginButton;
	protected View tencentWeiboLoginButton;
	protected View kaixinLoginButton;
	protected View renrenLoginButton;
	protected View thirdPartyTitle;
	protected TextView footerHintText;

	/** 决定显示哪些登录方式 */
	protected abstract void showViews();

	/** 为按钮设置点击事件 */
	protected abstract void bindListeners();

	@Override
	public void initView() {
		setContentView(R.layout.activity_account_login);
		findTextViewById(R.id.nav_middle_text).setText(R.string.login_button);
		findViewById(R.id.nav_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		accountInput = findEditTextById(R.id.login_account_edit);
		passwordInput = findEditTextById(R.id.login_password_edit);
		loginButton = findButtonById(R.id.login_submit_button);
		registerButton = findViewById(R.id.login_register_button);
		sinaLoginButton = findViewById(R.id.login_sina_button);
		qqLoginButton = findViewById(R.id.login_qq_button);
		tencentWeiboLoginButton = findViewById(R.id.login_tencent_weibo_button);
		kaixinLoginButton = findViewById(R.id.login_kaixin_button);
		renrenLoginButton = findViewById(R.id.login_renren_button);
		thirdPartyTitle = findViewById(R.id.login_third_party_title);
		footerHintText = findTextViewById(R.id.login_footer_hint);
		// These run after every lookup so that subclass code finds all the view fields already
		// filled.
		showViews();
		bindListeners();
	}

	/**
	 * 检查输入的账号和密码，有误时提示并返回false
	 */
	final boolean checkInput() {
		// The account is trimmed but the password is not, so a password of spaces passes. Checks
		// stop at the first failure, so only one toast shows at a time.
		if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
			Youku.showToast(R.string.register_email_empty);
			return false;
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			Youku.showToast(R.string.register_password_empty);
			return false;
		}
		if (!Youku.networkAvailable) {
			Youku.showToast(R.string.login_no_network);
			return false;
		}
		return true;
	}

	/**
	 * 用输入的账号和密码登录，成功时保存会话；结果（MSG_LOGIN_SUCCESS或MSG_LOGIN_FAIL）发给handler
	 * 
	 * @param extraParams
	 *            附加的请求参数（如第三方账号的绑定信息），可以为null
	 */
	final void login(final Handler handler, String extraParams) {
		StringBuilder params = new StringBuilder();
		try {
			params.append("uname=").append(URLEncoder.encode(accountInput.getText().toString().trim(), "UTF-8"));
			params.append("&pwd=").append(URLEncoder.encode(passwordInput.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// extraParams is appended as-is, so it must already be in encoded key=value form.
		if (!TextUtils.isEmpty(extraParams)) {
			params.append('&').append(extraParams);
		}
		new HttpRequestTask(ApiConfig.BASE_URL + "user/login", params.toString(),
				new HttpRequestTask.RequestListener() {
					@Override
					public void onStart() {
						// The button is disabled while the request runs so a second submit can't
						// start.
						loginButton.setEnabled(false);
					}

					@Override
					public void onResponse(String response, Exception exception) {
						// The button is re-enabled on every outcome. Success is judged only from
						// the response text via saveSession; the exception is not inspected.
						loginButton.setEnabled(true);
						// The cookie comes from the finished task, so the session stores the
						// server's login cookie.
						boolean saved = saveSession(response, getTask().getCookie());
						Message msg = handler.obtainMessage(saved ? MSG_LOGIN_SUCCESS : MSG_LOGIN_FAIL);
						handler.sendMessage(msg);
					}
				}).execute();
	}

	/**
	 * 登录返回的json中有用户id和token时，连同服务器给的cookie保存到UserSession
	 */
	static boolean saveSession(String response, String cookie) {
		// Empty text, non-JSON text or a nonzero error code fails here, before the reply is read.
		if (!ResponseParser.isResponseOk(response)) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(response);
			String uid = json.optString("uid");
			String accessToken = json.optString("access_token");
			// optString yields "" for missing keys, so a reply without uid or access_token fails.
			// username and refresh_token may be empty.
			if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
				return false;
			}
			UserSession.login(uid, json.optString("username"), accessToken, json.optString("refresh_token"),
					cookie);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
}
