/*
 * UserSession holds only one account's credentials, so this class keeps every account's access
 * token, refresh token and cookie in a separate preferences file, with each key suffixed by the
 * user id. switchAccount saves the outgoing account's credentials, then logs in the target with
 * its saved ones. removeAndSwitch logs in the next account, then drops the removed one. Both run
 * on a new thread, inside the class lock that the synchronized remove methods also use, and report
 * through Callback on the main looper.
 */
package com.youku.paike.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.youku.paike.Youku;
import com.youku.paike.po.AccountPo;

/**
 * 多账号切换：UserSession 只保存当前账号的 token，这里在切走一个账号前把它的 token 记下，
 * 切回来时再用记下的 token 登录。切换在后台线程进行，结果在主线程上交给 Callback。
 */
public class AccountSwitcher {

	private static final String PREFS_NAME = "account_switcher";
	private static final String KEY_ACCESS_TOKEN = "access_token_";
	private static final String KEY_REFRESH_TOKEN = "refresh_token_";
	private static final String KEY_COOKIE = "cookie_";

	/** 切换的结果，在主线程上调用 */
	public interface Callback {
		void onSwitched(boolean success);
	}

	private static SharedPreferences prefs() {
		// The application context is preferred. When both contexts are null, prefs returns null
		// and each caller treats that as nothing stored.
		Context context = Youku.appContext != null ? Youku.appContext : Youku.context;
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 当前账号是 userId 时，记下它的 token，以后切回来用 */
	private static void saveTokens(String userId) {
		SharedPreferences p = prefs();
		// Saves only when userId is the session's current user, so the tokens stored really belong
		// to that id. A stale or empty id leaves the stored values unchanged.
		if (p == null || userId == null || userId.length() == 0
				|| !userId.equals(UserSession.getCurrentUserId())) {
			return;
		}
		// Each key is a prefix plus the id; for id "42" the access token goes under
		// "access_token_42". commit writes synchronously, which happens on the switcher's
		// background thread.
		p.edit().putString(KEY_ACCESS_TOKEN + userId, UserSession.getAccessToken())
				.putString(KEY_REFRESH_TOKEN + userId, UserSession.getRefreshToken())
				.putString(KEY_COOKIE + userId, UserSession.getCookie()).commit();
	}

	private static void forgetTokens(String userId) {
		SharedPreferences p = prefs();
		if (p == null || userId == null) {
			return;
		}
		p.edit().remove(KEY_ACCESS_TOKEN + userId).remove(KEY_REFRESH_TOKEN + userId)
				.remove(KEY_COOKIE + userId).commit();
	}

	private static AccountPo findAccount(String userId) {
		for (AccountPo account : UserSession.getAccounts()) {
			// A null userId matches no account, so findAccount returns null.
			if (account.getUserId() != null && account.getUserId().equals(userId)) {
				return account;
			}
		}
		return null;
	}

	/** 用记下的 token 登录 userId 这个账号；账号列表里没有它时返回 false */
	private static boolean loginAs(String userId) {
		AccountPo account = findAccount(userId);
		if (account == null) {
			return false;
		}
		SharedPreferences p = prefs();
		// Missing entries still allow a login, but with empty tokens and a null cookie, which
		// UserSession then stores as the session.
		String accessToken = p == null ? "" : p.getString(KEY_ACCESS_TOKEN + userId, "");
		String refreshToken = p == null ? "" : p.getString(KEY_REFRESH_TOKEN + userId, "");
		String cookie = p == null ? null : p.getString(KEY_COOKIE + userId, null);
		// UserSession.login also moves this account to the front of the remembered account list.
		UserSession.login(userId, account.getUserName(), accessToken, refreshToken, cookie);
		return true;
	}

	private static void finish(final Callback callback, final boolean success) {
		if (callback == null) {
			return;
		}
		// The result is posted to the main looper so the callback can update views. It runs after
		// the class lock has been released.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSwitched(success);
			}
		});
	}

	/** 从 currentUserId 切换到 userId */
	public static void switchAccount(final String currentUserId, final String userId, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success;
				// Static synchronized methods lock this same class object, so a save-then-login
				// cannot interleave with another switch or with a removal.
				synchronized (AccountSwitcher.class) {
					saveTokens(currentUserId);
					success = loginAs(userId);
				}
				finish(callback, success);
			}
		}).start();
	}

	/** 删除当前账号 removedUserId，并切换到 nextUserId */
	public static void removeAndSwitch(final String removedUserId, final String nextUserId, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success;
				synchronized (AccountSwitcher.class) {
					// The next account is logged in first. The removed account is dropped even if
					// that login fails; success reports only the login.
					success = loginAs(nextUserId);
					UserSession.removeAccount(removedUserId);
					forgetTokens(removedUserId);
				}
				finish(callback, success);
			}
		}).start();
	}

	/** 删除最后一个账号：退出登录，账号列表空了 */
	public static synchronized void removeLastAccount(String userId) {
		// Logout clears the session but keeps the account list. The id is then taken off that list
		// and its saved credentials are deleted.
		UserSession.logout();
		UserSession.removeAccount(userId);
		forgetTokens(userId);
	}

	/** 从账号列表里删除一个不是当前账号的账号 */
	public static synchronized void removeAccount(String userId) {
		UserSession.removeAccount(userId);
		forgetTokens(userId);
	}
}
