/*
 * onCreate finds the views, makes a main-thread Handler and a ResultCallback, then runs setTitle,
 * showHint and the subclass's startLogin in that order. ResultCallback posts each report to the
 * Handler, sending success to onAuthorized and failure to onAuthFailed. Both of those set a result
 * and finish the screen. bindTypeOf and bindIndexOf turn the subclass's AccountType into the
 * confirm-screen extra and the UserSession binding slot.
 */
package com.youku.paike.users.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.users.UserSession;

/**
 * 第三方帐号授权界面的基类：一个网页（webView）加载平台的授权地址，子类在 startLogin 里开始授权，
 * 拿到 token 后通过 loginCallback 报告结果。授权成功时：已登录的用户算是绑定了这个平台，界面关闭；
 * 未登录时打开第三方登录的确认界面（ActivityLoginConfirm）。失败时提示并关闭。
 */
public abstract class ThirdPartyLoginActivity extends Activity {

	/** 确认界面用的帐号类型参数 */
	static final String EXTRA_BIND_TYPE = "com_youku_paike_user_login_third_party_bind_type";

	protected WebView webView;
	protected TextView titleView;
	protected TextView hintText;
	protected ProgressBar progressBar;
	/**
	 * Created in onCreate on the main thread, so results posted to it run there whichever thread
	 * reports them.
	 */
	protected Handler handler;
	protected LoginCallback loginCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_party_login);
		webView = (WebView) findViewById(R.id.third_party_webview);
		titleView = (TextView) findViewById(R.id.third_party_title);
		hintText = (TextView) findViewById(R.id.third_party_hint);
		progressBar = (ProgressBar) findViewById(R.id.third_party_progress);
		handler = new Handler();
		loginCallback = new ResultCallback();
		setTitle();
		showHint();
		// Called last so the views and the callback exist before subclass code uses them.
		startLogin(loginCallback);
	}

	/** 开始授权：加载授权页面或调用 SDK，结果报告给 callback */
	protected abstract void startLogin(LoginCallback callback);

	/** 这个界面授权的平台 */
	protected abstract AccountType getAccountType();

	/** 标题栏的文字 */
	protected void setTitle() {
		titleView.setText(R.string.third_party_login_title);
	}

	/** 标题下的提示 */
	protected void showHint() {
		hintText.setText(R.string.third_party_login_hint);
	}

	/** 显示加载中 */
	protected void showProgressBar() {
		progressBar.setVisibility(View.VISIBLE);
	}

	/** 不用网页授权（SDK 授权）时：显示加载中，等 SDK 的结果 */
	protected void prepareLogin() {
		showProgressBar();
		hintText.setVisibility(View.VISIBLE);
	}

	// 帐号类型在确认界面参数里的写法
	static String bindTypeOf(AccountType type) {
		switch (type) {
		case ACCOUNT_SINA_WEIBO:
			return EXTRA_BIND_TYPE + "_sina";
		case ACCOUNT_QQ:
			return EXTRA_BIND_TYPE + "_qq";
		case ACCOUNT_TENCENT_WEIBO:
			return EXTRA_BIND_TYPE + "_tencent_weibo";
		case ACCOUNT_RENREN:
			return EXTRA_BIND_TYPE + "_renren";
		case ACCOUNT_KAIXIN:
			return EXTRA_BIND_TYPE + "_kaixin";
		default:
			return EXTRA_BIND_TYPE + "_tudou";
		}
	}

	// 帐号类型在 UserSession 里的绑定序号
	static int bindIndexOf(AccountType type) {
		// QQ and Tencent Weibo share BIND_QQ, and Kaixin and Tudou both fall to BIND_TUDOU.
		switch (type) {
		case ACCOUNT_SINA_WEIBO:
			return UserSession.BIND_SINA;
		case ACCOUNT_RENREN:
			return UserSession.BIND_RENREN;
		case ACCOUNT_QQ:
		case ACCOUNT_TENCENT_WEIBO:
			return UserSession.BIND_QQ;
		default:
			return UserSession.BIND_TUDOU;
		}
	}

	/** 授权成功 */
	void onAuthorized() {
		// A logged-in user gets the platform marked as bound. Otherwise the confirm screen opens
		// with the bind-type string. In both cases the screen returns RESULT_OK and closes.
		if (UserSession.isLoggedIn()) {
			UserSession.setBound(bindIndexOf(getAccountType()), true, 1);
			Youku.showToast(R.string.third_party_login_bound);
		} else {
			Intent intent = new Intent(this, ActivityLoginConfirm.class);
			intent.putExtra(EXTRA_BIND_TYPE, bindTypeOf(getAccountType()));
			startActivity(intent);
		}
		setResult(RESULT_OK);
		finish();
	}

	/** 授权失败（pageFailed：授权页面打不开） */
	void onAuthFailed(boolean pageFailed) {
		// The spinner is hidden before the toast and finish.
		progressBar.setVisibility(View.GONE);
		Youku.showToast(pageFailed ? R.string.third_party_login_page_failed : R.string.third_party_login_failed);
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * 本界面的授权结果：成功、失败都在主线程里处理。
	 */
	class ResultCallback implements LoginCallback {

		@Override
		public void onAuthResult(final AuthState state) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Reports that arrive after the screen began finishing, such as a late one
					// after the user backed out, are dropped, so a screen is not opened from a
					// closing Activity.
					if (isFinishing()) {
						return;
					}
					if (state == AuthState.FETCH_TOKEN_SUCCESS) {
						onAuthorized();
					} else {
						// Only FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL shows the page-failed toast;
						// FETCH_TOKEN_FAIL shows the general one.
						onAuthFailed(state == AuthState.FETCH_TOKEN_FAIL_AUTHOIZE_URL_FAIL);
					}
				}
			});
		}

		@Override
		public void onStateChanged(AuthState state) {
			// SDK state changes take the same main-thread path as web results.
			onAuthResult(state);
		}
	}
}
