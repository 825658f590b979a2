package com.youku.paike.ui.account;

import static com.youku.paike.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
 * 登录（图片验证码）、注册（短信验证码，注册后即登录）、登出，经由需要账号的操作
 * （WebQueryUtils.ansyQuery(true)）和设置页的登出行（AccountManager.logoutOrLogin）进入。
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static ApiServer sServer;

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
		AccountManager.get().addAccountLogoutListener(new Account.LogoutListener() {
			@Override
			public void onLogoutOk(Account account) {
				mHeard.add("logout");
			}

			@Override
			public void onLogoutError(Account account, String msg) {
				mHeard.add("logout error");
			}
		});
	}

	@Test
	public void registeringLogsTheNewUserInAndTheActionGoesOn() {
		ReloginDialog login = askForAccount();
		String phone = Login.registerNewUserWhenAsked();
		awaitQueried();

		String uid = sServer.getUid(phone);
		assertNotNull(uid);
		assertTrue(AccountManager.get().hasAccount());
		assertEquals("[ok " + uid + "]", mQueried.toString());
		assertFalse(login.isShowing());
		// 个人页头部从账号详情显示昵称；登录成功不再被当作失败报告
		assertEquals("[login 新用户" + phone.substring(7) + "]", mHeard.toString());
		// 上传库拿到登录态、用户名和 token
		assertTrue(User.isUserLogin());
		assertEquals(uid, User.getUserId());
		assertEquals("新用户" + phone.substring(7), User.getUserName());
		assertNotNull(User.getAccessToken());
		// 登录时服务器设下的 cookie 随账号保存
		assertTrue(AccountPreference.getPreferenceString("cookie").contains("yktk="));
	}

	@Test
	public void aWrongPasswordIsRefusedThenANewCaptchaLogsIn() {
		final ReloginDialog login = askForAccount();
		final Drawable firstCaptcha = captcha(login).getDrawable();
		type(login, R.id.account__account_relogin_view__account, "13800000001");
		type(login, R.id.account__account_relogin_view__password, "654321");
		type(login, R.id.account__account_relogin_view__verifycode, sServer.getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		Await.until("a new captcha replaces the used one", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return captcha(login).getDrawable() != firstCaptcha;
			}
		});
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(AccountManager.get().hasAccount());
		assertTrue(login.isShowing());
		assertTrue(mQueried.isEmpty());
		assertTrue(mHeard.isEmpty());

		type(login, R.id.account__account_relogin_view__password, "123456");
		type(login, R.id.account__account_relogin_view__verifycode, sServer.getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		awaitQueried();
		assertEquals("[ok " + sServer.getUid("13800000001") + "]", mQueried.toString());
		assertFalse(login.isShowing());
		assertEquals(1, mHeard.size());
	}

	@Test
	public void closingTheLoginDialogTellsTheActionItFailed() {
		ReloginDialog login = askForAccount();
		login.onBackPressed();
		awaitQueried();
		assertEquals("[error]", mQueried.toString());
		assertEquals("[login error]", mHeard.toString());
		assertFalse(AccountManager.get().hasAccount());
	}

	@Test
	public void aWrongSmsCodeIsRefusedWithTheServersMessage() {
		ReloginDialog login = askForAccount();
		login.findViewById(R.id.account__account_relogin_view__regist).performClick();
		Dialog regist = ShadowDialog.getLatestDialog();
		type(regist, R.id.account__account_regist_view__account, "13900000000");
		type(regist, R.id.account__account_regist_view__nickname, "abcd");
		type(regist, R.id.account__account_regist_view__pwd, "secret88");
		type(regist, R.id.account__account_regist_view__ensurepwd, "secret88");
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
		assertTrue(mQueried.isEmpty());
	}

	@Test
	public void loggingOutClearsTheAccountAndItsCookie() {
		askForAccount();
		Login.logInWhenAsked("13800000001", "123456");
		awaitQueried();
		final Account account = AccountManager.get().getAccount();
		mHeard.clear();

		// 设置页的登出行
		AccountManager.get().logoutOrLogin(mActivity);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until("the logout is done", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !AccountManager.get().hasAccount();
			}
		});
		assertEquals("[logout]", mHeard.toString());
		assertFalse(User.isUserLogin());
		assertTrue(TextUtils.isEmpty(User.getAccessToken()));
		assertEquals("", AccountPreference.getPreferenceString("cookie"));
		// 没有了 cookie，服务器不再认得这个客户端
		final List<String> answer = new ArrayList<String>();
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

		// 登出后同一行又是登录
		AccountManager.get().logoutOrLogin(mActivity);
		Login.awaitLoginDialog();
	}

	/** 一个需要账号的操作（如评论、收藏）发起查询；未登录时弹出登录框，等验证码图片取到 */
	private ReloginDialog askForAccount() {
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

	private void awaitQueried() {
		Await.until("the action hears about its account", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mQueried.isEmpty();
			}
		});
	}

	private static ImageView captcha(Dialog dialog) {
		return (ImageView) dialog.findViewById(R.id.account__account_relogin_view__code);
	}
}
