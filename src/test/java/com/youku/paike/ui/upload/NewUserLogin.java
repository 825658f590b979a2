package com.youku.paike.ui.upload;

import android.content.Context;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountCallback;
import com.youku.paike.web.YKWebStore;

import java.util.Random;

/**
 * Stands in for the login dialog (ui/account) in these tests: when the app asks for a login, a new
 * user registers a fresh phone with the SMS code the stand-in server sent and is logged in the way
 * the dialog does after a registration (code "1234"), through the app's own web calls.
 */
public class NewUserLogin implements AccountCallback {
	public static final String PASSWORD = "abc123";
	public final String phone = "139" + String.format("%08d", new Random().nextInt(100000000));

	@Override
	public void relogin(Context context, final Account account, final Account.LoginListener listener) {
		YKWebStore.get().FetchTextVerifyCode(phone, new ApiWebQueryHandler<String>() {
			@Override
			public void onWebQueryOk(String data, boolean hasMore) {
				String code = TestServer.get().getSmsCode(phone);
				YKWebStore.get().accountRegist(phone, PASSWORD, "新用户" + phone.substring(7), code, new ApiWebQueryHandler<String>() {
					@Override
					public void onWebQueryOk(String data, boolean hasMore) {
						YKWebStore.get().accountLogin(account, phone, PASSWORD, "1234", new ApiWebQueryHandler<String>() {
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

			@Override
			public void onWebQueryError(String errorMessage) {
				listener.onLoginError(account, errorMessage);
			}
		});
	}

	@Override
	public void register(Context context, Account account, Account.LoginListener listener) {
		relogin(context, account, listener);
	}
}
