/*
 * Exercises login, registration and logout against a local API server that TestServer provides
 * once per class. setUp builds a plain Activity as context for WebQueryUtils and registers an
 * AccountManager login listener that writes into mHeard. askForAccount starts an action that needs
 * an account, records what that action is told in mQueried, and waits for the login dialog. Tests
 * type into the dialogs' fields, click, and poll with Await.until for the asynchronous replies.
 * The long test walks the whole path through the personal tab and the settings page, checking that
 * the upload library's User state and the stored cookie follow the account in and out.
 */
package com.youku.paike.ui.account;

import static com.youku.paike.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.account.AccountPreference;
import com.youku.paike.ui.personal.PersonalView;
import com.youku.paike.ui.personal.setting.SettingView;
import com.youku.paike.utils.WebQueryUtils;
import com.youku.paike.web.YKWebStore;
import com.youku.upload.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ApiServer;

/**
 * 登录（图片验证码）、注册（短信验证码，注册后即登录）、登出：经由个人页的头像、设置页的登出/登录行
 * （AccountManager.logoutOrLogin）和需要账号的操作（WebQueryUtils.ansyQuery(true)）进入。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Tests read assigned uids and the latest issued captcha from this server.
	 */
	private static ApiServer sServer;

	/**
	 * Built fresh in each setUp and used only as the context for WebQueryUtils.
	 */
	private Activity mActivity;
	/** 账号监听者（个人页头部 PersonalAccountView 也这样监听）收到的通知 */
	private final List<String> mHeard = new ArrayList<String>();
	/** 需要账号的操作收到的结果 */
	private final List<String> mQueried = new ArrayList<String>();

	@BeforeClass
	public static void startServer() {
		sServer = TestServer.get();
	}

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Login success is recorded as "login " plus the account detail's name, and failure as a
		// fixed string, so a test can compare the whole list in one assert.
		AccountManager.get().addAccountLoginListener(new Account.LoginListener() {
			@Override
			public void onLoginOk(Account account) {
				mHeard.add("login " + account.getAccountDetail().getName());
			}

			@Override
			public void onLoginError(Account account, String msg) {
				mHeard.add("login error");
			}
		});
	}

	/**
	 * 从“我的”的头像注册新账号（服务器发的短信验证码），注册后即登录，头部显示昵称；在设置里登出，回到未登录；
	 * 再从设置的同一行用新账号、密码和图片验证码登录。
	 */
	@Test
	public void aNewUserRegistersFromThePersonalTabLogsOutInTheSettingsAndLogsInAgainWithTheCaptcha() {
		Activity activity = Screens.launch();
		Screens.openTab(activity, R.string.surfing__anchor_view__personal, PersonalView.class);
		activity.findViewById(R.id.personal__account_view__usericon_layout).performClick();
		String phone = Login.registerNewUserWhenAsked();
		// The expected nickname is "新用户" plus the phone number from index 7; for an 11-digit
		// number such as 13900001234 that is the last four digits, giving 新用户1234.
		String nickname = "新用户" + phone.substring(7);
		// 个人页头部从账号详情显示昵称：登录成功按成功处理，没有报告失败
		Screens.awaitText(activity, nickname);
		// 上传库拿到登录态、用户名和 token；登录时服务器设下的 cookie 随账号保存
		assertTrue(User.isUserLogin());
		// The uid must be the one the server assigned to this phone, and the token must be
		// present.
		assertEquals(sServer.getUid(phone), User.getUserId());
		assertEquals(nickname, User.getUserName());
		assertNotNull(User.getAccessToken());
		// The cookie set by the server at login must be stored with the account.
		assertTrue(AccountPreference.getPreferenceString("cookie").contains("yktk="));
		// Kept so that, after logout, the same account object can be used to query the server.
		Account account = AccountManager.get().getAccount();

		// 设置页的登出行：设置页随即关上，确认框留在个人页上，确认后登出
		openSettingsAndTapTheAccountRow(activity);
		// The settings page is gone by now, yet the confirm dialog is expected to stay showing
		// over the personal page.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the header shows the logged-out text, and both the nickname and the
		// published label are gone.
		Screens.awaitText(activity, activity.getString(R.string.myspace__unlogin));
		assertFalse(AccountManager.get().hasAccount());
		assertNull(Screens.findShownText(activity, nickname));
		assertNull(Screens.findShownText(activity, activity.getString(R.string.myspace__published)));
		assertFalse(User.isUserLogin());
		assertTrue(TextUtils.isEmpty(User.getAccessToken()));
		// The stored cookie is cleared to an empty string, not merely left alone.
		assertEquals("", AccountPreference.getPreferenceString("cookie"));
		// 没有了 cookie，服务器不再认得这个客户端
		final List<String> answer = new ArrayList<String>();
		// The old account object is used on purpose; with the cookie cleared, the server refuses
		// it and its reason text reaches onWebQueryError unchanged.
		YKWebStore.get().fetchAccountDetail(account, new ApiWebQueryHandler<String>() {
			@Override
			public void onWebQueryOk(String result, boolean hasMore) {
				answer.add("ok");
			}

			@Override
			public void onWebQueryError(String reason) {
				answer.add(reason);
			}
		});
		Await.until("the account detail is answered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !answer.isEmpty();
			}
		});
		assertEquals("[请先登录]", answer.toString());

		// 登出后同一行是登录
		openSettingsAndTapTheAccountRow(activity);
		Login.logInWhenAsked(phone, Login.NEW_USER_PASSWORD);
		Screens.awaitText(activity, nickname);
	}

	@Test
	public void aWrongPasswordIsRefusedThenANewCaptchaLogsIn() {
		final ReloginDialog login = askForAccount();
		// The first captcha's drawable is kept, so a replacement can be detected by reference.
		final Drawable firstCaptcha = captcha(login).getDrawable();
		type(login, R.id.account__account_relogin_view__account, "13800000001");
		type(login, R.id.account__account_relogin_view__password, "654321");
		// The captcha is right but the password is wrong, so any refusal comes from the password
		// alone.
		type(login, R.id.account__account_relogin_view__verifycode, sServer.getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		Await.until("a new captcha replaces the used one", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return captcha(login).getDrawable() != firstCaptcha;
			}
		});
		// A refused login leaves the dialog open with no account, and neither the waiting action
		// nor the account listener hears anything.
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AccountManager.get().hasAccount());
		assertTrue(login.isShowing());
		assertTrue(mQueried.isEmpty());
		assertTrue(mHeard.isEmpty());

		type(login, R.id.account__account_relogin_view__password, "123456");
		// The captcha is read again because the one used above has been replaced.
		type(login, R.id.account__account_relogin_view__verifycode, sServer.getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		awaitQueried();
		// The action receives the account carrying the uid the server assigned, the dialog closes,
		// and the listener hears the detail's name.
		assertEquals("[ok " + sServer.getUid("13800000001") + "]", mQueried.toString());
		assertFalse(login.isShowing());
		assertEquals("[login 旅行的小王]", mHeard.toString());
		// After login the stored password preference must be empty.
		assertEquals("the phone keeps no password", "", AccountPreference.getPreferenceString("loginPassword"));
	}

	@Test
	public void closingTheLoginDialogTellsTheActionItFailed() {
		ReloginDialog login = askForAccount();
		// Backing out of the dialog must tell both the waiting action (onQueryAccountError) and
		// the login listener (onLoginError).
		login.onBackPressed();
		awaitQueried();
		assertEquals("[error]", mQueried.toString());
		assertEquals("[login error]", mHeard.toString());
		assertFalse(AccountManager.get().hasAccount());
	}

	@Test
	public void aWrongSmsCodeIsRefusedWithTheServersMessage() {
		ReloginDialog login = askForAccount();
		// The register dialog opens on top of the login dialog and is the latest shown.
		login.findViewById(R.id.account__account_relogin_view__regist).performClick();
		Dialog regist = ShadowDialog.getLatestDialog();
		type(regist, R.id.account__account_regist_view__account, "13900000000");
		type(regist, R.id.account__account_regist_view__nickname, "abcd");
		type(regist, R.id.account__account_regist_view__pwd, "secret88");
		type(regist, R.id.account__account_regist_view__ensurepwd, "secret88");
		// A wrong SMS code; the tip must be "注册失败" followed by the server's own message, and both
		// dialogs must stay open.
		type(regist, R.id.account__account_regist_view__verifycode, "000000x");
		regist.findViewById(R.id.account__account_regist_view_register).performClick();
		Await.until("the register request is refused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.tips().startsWith("注册失败");
			}
		});
		assertEquals("注册失败 短信验证码错误", Screens.tips());
		assertTrue(regist.isShowing());
		assertTrue(login.isShowing());
		assertFalse(AccountManager.get().hasAccount());
		// A failed registration tells the waiting action nothing.
		assertTrue(mQueried.isEmpty());
	}

	/** 点个人页头部的“设置”，点登出/登录一行：设置页随即关上 */
	private static void openSettingsAndTapTheAccountRow(final Activity activity) {
		// Opens the settings page from the header and waits for it, then taps the account row and
		// waits until no SettingView is left in the decor view.
		activity.findViewById(R.id.personal__account_view__setting_text).performClick();
		Screens.awaitPage(activity, SettingView.class);
		activity.findViewById(R.id.setting_logout_layout).performClick();
		Await.until("the settings page closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.find(activity.getWindow().getDecorView(), SettingView.class) == null;
			}
		});
	}

	/** 一个需要账号的操作（如评论、收藏）发起查询；未登录时弹出登录框，等验证码图片取到 */
	private ReloginDialog askForAccount() {
		// On success the action records "ok " plus the account uid; on failure it records "error".
		new WebQueryUtils(mActivity) {
			@Override
			public void doQuery(Account account) {
				mQueried.add("ok " + account.getUid());
			}

			@Override
			public void onQueryAccountError() {
				mQueried.add("error");
			}
		}.ansyQuery(true);
		return Login.awaitLoginDialog();
	}

	/**
	 * Returns once the action has recorded its first result.
	 */
	private void awaitQueried() {
		Await.until("the action hears about its account", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mQueried.isEmpty();
			}
		});
	}

	/**
	 * The captcha image in the login dialog.
	 */
	private static ImageView captcha(Dialog dialog) {
		return (ImageView) dialog.findViewById(R.id.account__account_relogin_view__code);
	}
}
