package com.youku.paike;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.account.RegistDialog;
import com.youku.paike.ui.account.ReloginDialog;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user at the app's own login dialog, which an action that needs an account opens
 * (ReloginDialog): logs in with a phone, its password and the captcha the stand-in server drew, or
 * registers a new phone from it (RegistDialog, with the SMS code the server made for that phone),
 * which logs the new user in.
 */
public final class Login {
	/** The password registerNewUserWhenAsked gives the new user. */
	public static final String NEW_USER_PASSWORD = "secret88";

	/** Waits until the login dialog shows with its captcha; returns it. */
	public static ReloginDialog awaitLoginDialog() {
		Await.until("the login dialog shows a captcha", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof ReloginDialog && dialog.isShowing()
						&& ((ImageView) dialog.findViewById(R.id.account__account_relogin_view__code)).getDrawable() != null
						&& dialog.findViewById(R.id.account__account_relogin_view__refresh_code)
								.getVisibility() == View.INVISIBLE;
			}
		});
		return (ReloginDialog) ShadowDialog.getLatestDialog();
	}

	/** At the login dialog the app opened: logs in with this phone and password; waits until the user is logged in. */
	public static void logInWhenAsked(String phone, String password) {
		ReloginDialog login = awaitLoginDialog();
		Screens.type(login, R.id.account__account_relogin_view__account, phone);
		Screens.type(login, R.id.account__account_relogin_view__password, password);
		Screens.type(login, R.id.account__account_relogin_view__verifycode, TestServer.get().getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		awaitLoggedIn(login);
	}

	/**
	 * At the login dialog the app opened: registers a new phone, nickname 新用户 and the phone's last
	 * four digits; waits until the new user is logged in. Returns the phone.
	 */
	public static String registerNewUserWhenAsked() {
		ReloginDialog login = awaitLoginDialog();
		login.findViewById(R.id.account__account_relogin_view__regist).performClick();
		Dialog regist = ShadowDialog.getLatestDialog();
		assertTrue(regist instanceof RegistDialog);
		final String phone = "139" + String.valueOf(System.nanoTime() % 100000000L + 100000000L).substring(1);
		Screens.type(regist, R.id.account__account_regist_view__account, phone);
		regist.findViewById(R.id.account__account_regist_view__getverifycode).performClick();
		Await.until("the server sent an SMS code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestServer.get().getSmsCode(phone) != null;
			}
		});
		Screens.type(regist, R.id.account__account_regist_view__nickname, "新用户" + phone.substring(7));
		Screens.type(regist, R.id.account__account_regist_view__pwd, NEW_USER_PASSWORD);
		Screens.type(regist, R.id.account__account_regist_view__ensurepwd, NEW_USER_PASSWORD);
		Screens.type(regist, R.id.account__account_regist_view__verifycode, TestServer.get().getSmsCode(phone));
		regist.findViewById(R.id.account__account_regist_view_register).performClick();
		awaitLoggedIn(login, regist);
		return phone;
	}

	/** The dialogs close when the login is done: logged in, the account's detail fetched. */
	private static void awaitLoggedIn(final Dialog... dialogs) {
		Await.until("the user is logged in and the dialogs close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog each : dialogs) {
					if (each.isShowing()) {
						return false;
					}
				}
				return AccountManager.get().hasAccount();
			}
		});
	}

	private Login() {
	}
}
