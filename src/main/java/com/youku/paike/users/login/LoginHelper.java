/*
 * Opens login screens and completes the hand-off after a login. loginIntent builds each screen
 * Intent. One startLogin variant stores a caller's next Intent under EXTRA_NEXT_INTENT. The login
 * screen later calls onLoginSuccess, which broadcasts ACTION_LOGIN_SUCCESS and starts that stored
 * Intent if there is one. The one-line login, showLogin and goLogin methods only forward to
 * startLogin.
 */
package com.youku.paike.users.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.youku.paike.Youku;

/**
 * 打开登录界面。登录界面在登录成功后调用 onLoginSuccess：发出登录成功的广播，并打开调用方交给它的下一个界面。
 */
public class LoginHelper {

	/** 登录成功的广播 */
	public static final String ACTION_LOGIN_SUCCESS = "com_youku_paike_login_success_receiver";
	/** 登录成功后要打开的界面（Intent），放在登录界面的 Intent 里 */
	public static final String EXTRA_NEXT_INTENT = "login_next_intent";

	private static Intent loginIntent(Context context, Class<?> screen) {
		Intent intent = new Intent(context, screen);
		// Starting an Activity from a non-Activity Context such as Youku.context needs
		// FLAG_ACTIVITY_NEW_TASK; an Activity caller starts it in its own task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** 打开登录界面 */
	public static void startLogin(Context context) {
		context.startActivity(loginIntent(context, ActivityLogin.class));
	}

	public static void login(Activity activity) {
		startLogin(activity);
	}

	public static void showLogin(Activity activity) {
		startLogin(activity);
	}

	/** 在没有界面可用时（如后台回调里）打开登录界面 */
	public static void showLogin() {
		startLogin(Youku.context);
	}

	public static void goLogin() {
		startLogin(Youku.context);
	}

	/** 打开登录界面，登录成功后打开 next（它的目标设为 target） */
	public static void startLogin(Activity activity, Intent next, Class<?> target) {
		// The component of next is overwritten with target, so any class already set on next is
		// replaced.
		next.setClass(activity, target);
		Intent intent = loginIntent(activity, ActivityLogin.class);
		intent.putExtra(EXTRA_NEXT_INTENT, next);
		activity.startActivity(intent);
	}

	public static void login(Activity activity, Intent next, Class<?> target) {
		startLogin(activity, next, target);
	}

	/** 用第三方帐号登录（绑定）：打开那个平台的授权界面 */
	public static void startLogin(Activity activity, AccountType type) {
		Class<?> screen;
		switch (type) {
		case ACCOUNT_SINA_WEIBO:
			screen = ActivitySinaWeiboLogin.class;
			break;
		case ACCOUNT_TENCENT_WEIBO:
			screen = ActivityTencentWeiboLogin.class;
			break;
		case ACCOUNT_RENREN:
			screen = ActivityRenrenLogin.class;
			break;
		case ACCOUNT_QQ:
			screen = ActivityQQLogin.class;
			break;
		case ACCOUNT_TUDOU:
			screen = ActivityTudouLogin.class;
			break;
		// ACCOUNT_KAIXIN has no case and reaches the default, which opens the ordinary
		// ActivityLogin.
		default:
			screen = ActivityLogin.class;
			break;
		}
		activity.startActivity(loginIntent(activity, screen));
	}

	/**
	 * 登录界面登录成功后调用：发出登录成功的广播，打开启动它的 Intent 里带的下一个界面（如果有）。
	 */
	public static void onLoginSuccess(Activity loginScreen) {
		loginScreen.sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
		// A missing Intent or a missing extra leaves next null, so only the broadcast happens.
		Intent next = loginScreen.getIntent() == null ? null
				: (Intent) loginScreen.getIntent().getParcelableExtra(EXTRA_NEXT_INTENT);
		if (next != null) {
			loginScreen.startActivity(next);
		}
	}
}
