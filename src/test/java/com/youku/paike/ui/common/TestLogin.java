package com.youku.paike.ui.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountCallback;
import com.youku.paike.web.YKWebStore;

/**
 * Plays the user at the login dialog: when the app asks for a login (Account.login through its
 * AccountCallback), the user registers a new phone and logs in with the app's own calls, as
 * ReloginDialog does (captcha, YKWebStore.accountLogin, fetchAccountDetail), then the waiting
 * caller hears onLoginOk. The app puts its own callback back at its next start.
 */
final class TestLogin {
	private static int sCount;

	/** Registers a new user; the next login the app asks for logs this user in. Returns the phone. */
	static String newUserWhenAsked() {
		final String phone = String.format("139%08d", (System.nanoTime() / 1000 + ++sCount) % 100000000);
		final String pwd = "pass123";
		final boolean[] registered = { false };
		YKWebStore.get().FetchTextVerifyCode(phone, new ApiWebQueryHandler<String>() {
			@Override
			public void onWebQueryOk(String data, boolean hasMore) {
				YKWebStore.get().accountRegist(phone, pwd, "新用户" + sCount, TestServer.get().getSmsCode(phone),
						new ApiWebQueryHandler<String>() {
							@Override
							public void onWebQueryOk(String data, boolean hasMore) {
								registered[0] = true;
							}

							@Override
							public void onWebQueryError(String errorMessage) {
								throw new AssertionError("register: " + errorMessage);
							}
						});
			}

			@Override
			public void onWebQueryError(String errorMessage) {
				throw new AssertionError("sms code: " + errorMessage);
			}
		});
		com.youku.paike.Await.until("registered", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return registered[0];
			}
		});
		Account.setAccountCallback(new AccountCallback() {
			@Override
			public void relogin(Context context, final Account account, final Account.LoginListener listener) {
				YKWebStore.get().FetchImageVerifyCode(new ApiWebQueryHandler<Bitmap>() {
					@Override
					public void onWebQueryOk(Bitmap image, boolean hasMore) {
						logIn(account, phone, pwd, TestServer.get().getLastCaptcha(), listener);
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						listener.onLoginError(account, errorMessage);
					}
				});
			}

			@Override
			public void register(Context context, Account account, Account.LoginListener listener) {
				throw new UnsupportedOperationException();
			}
		});
		return phone;
	}

	private static void logIn(final Account account, String phone, String pwd, String code,
			final Account.LoginListener listener) {
		YKWebStore.get().accountLogin(account, phone, pwd, code, new ApiWebQueryHandler<String>() {
			@Override
			public void onWebQueryOk(String data, boolean hasMore) {
				YKWebStore.get().fetchAccountDetail(account, new ApiWebQueryHandler<String>() {
					@Override
					public void onWebQueryOk(String data, boolean hasMore) {
						listener.onLoginOk(account);
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						listener.onLoginError(account, errorMessage);
					}
				});
			}

			@Override
			public void onWebQueryError(String errorMessage) {
				listener.onLoginError(account, errorMessage);
			}
		});
	}

	private TestLogin() {
	}
}
