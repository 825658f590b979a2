/*
 * Starts each login, registration, account-completion, third-party login, friend-recommendation
 * and weibo screen directly with Robolectric, using an intent carrying the extras that screen
 * reads, and checks one thing it puts on screen. The static block redirects the API and partner
 * login URLs before any test runs, so requests get no answer. `start` builds an activity through
 * its full start-up and drains the main looper. The service tests poll until each service stops
 * itself. `CancellingService` holds its first task on a latch so that a second start is queued
 * before the task cancels pending work.
 */
package com.youku.paike.users.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Youku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * 登录、注册、补全账号、第三方登录、推荐好友、发微博各界面，以及刷新token和同步用户信息的服务：
 * 各自从带着它读取的参数的Intent启动，检查它自己放到界面上的一样东西。请求只发往本机（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class LoginScreensTest {
	static {
		// 接口和合作网站登录页都指向本机一个没有服务的端口
		if (System.getProperty("api.url") == null) {
			// An api.url already given as a system property is kept; the partner login URL is
			// always overwritten.
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
		System.setProperty("partner.login.url", "http://127.0.0.1:9/login");
	}

	/**
	 * Screens read this key; its values are the key plus a suffix such as "_sina" or "_qq", which
	 * the tests map to an account type.
	 */
	private static final String BIND_TYPE = "com_youku_paike_user_login_third_party_bind_type";

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// `setup()` takes the activity through create to resume before its views are checked.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs work the screen posted to the main thread during start-up, so its views reflect it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * A new intent per call, since `putExtra` changes the intent it is called on.
	 */
	private static Intent intent() {
		return new Intent();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void loginShowsEveryWayToSignIn() {
		ActivityLogin login = start(ActivityLogin.class, intent());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_register_button).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_qq_button).getVisibility());
	}

	@Test
	public void loginConfirmLeavesOnlyTheAccountLoginAndReadsTheBindType() {
		ActivityLoginConfirm confirm = start(ActivityLoginConfirm.class,
				intent().putExtra(BIND_TYPE, BIND_TYPE + "_sina"));
		// The "_sina" suffix yields ACCOUNT_SINA_WEIBO.
		assertEquals(AccountType.ACCOUNT_SINA_WEIBO, confirm.accountType);
		assertEquals(View.GONE, confirm.findViewById(R.id.login_register_button).getVisibility());
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_login_black_list).getVisibility());
		assertEquals(confirm.getString(R.string.login_confirm_button), text(confirm, R.id.login_submit_button));
	}

	@Test
	public void completeInfoAsksForAnEmailOrPhone() {
		// The share type is passed as a string resource id, not as text.
		ActivityCommpleteInfo complete = start(ActivityCommpleteInfo.class,
				intent().putExtra("key_share_type", R.string.share_type_qq));
		assertEquals(complete.getString(R.string.commplete_title), text(complete, R.id.nav_middle_text));
		assertEquals(complete.getString(R.string.commplete_next), text(complete, R.id.nav_right_text));
	}

	@Test
	public void completeInfoFinishHidesThePhoneNumberInItsHint() {
		ActivityCommpleteInfoFinish finish = start(ActivityCommpleteInfoFinish.class,
				intent().putExtra("input_tag", "13812345678").putExtra("commplete_type", 35)
						.putExtra("key_share_type", R.string.share_type_sina_weibo));
		// The phone number's middle four digits are masked in the hint: 13812345678 shows as
		// 138****5678.
		assertTrue(text(finish, R.id.tv_register_code_hint).contains("138****5678"));
	}

	@Test
	public void recommendFriendShowsItsEmptyViewWhileNothingCame() {
		ActivityRecommendFriend recommend = start(ActivityRecommendFriend.class, intent());
		assertEquals(recommend.getString(R.string.recommend_friend_title), text(recommend, R.id.nav_middle_text));
		// With no answer arriving, the reload view stays visible.
		assertEquals(View.VISIBLE, recommend.findViewById(R.id.error_reloading).getVisibility());
	}

	@Test
	public void registerHasItsTitleAndNoBackButton() {
		ActivityRegister register = start(ActivityRegister.class, intent());
		assertEquals(register.getString(R.string.register_title), text(register, R.id.nav_middle_text));
		assertEquals(View.GONE, register.findViewById(R.id.nav_left_button).getVisibility());
	}

	@Test
	public void registerConfirmReadsTheBindType() {
		ActivityRegisterConfirm confirm = start(ActivityRegisterConfirm.class,
				intent().putExtra(BIND_TYPE, BIND_TYPE + "_qq"));
		assertEquals(AccountType.ACCOUNT_QQ, confirm.accountType);
	}

	@Test
	public void sendWeiboChoosesTheWeiboOfItsFlag() {
		ActivitySendWeibo send = start(ActivitySendWeibo.class, intent().putExtra("account_send_flag", 19));
		assertEquals(AccountType.ACCOUNT_TENCENT_WEIBO, send.accountType);
		assertTrue(send.findViewById(R.id.btn_send_weibo_type).isSelected());
	}

	@Test
	public void thirdPartyScreensShowTheirOwnTitleOrHint() {
		ActivitySinaWeiboLogin sina = start(ActivitySinaWeiboLogin.class, intent());
		assertEquals(sina.getString(R.string.title_sina_weibo_login_hint), sina.titleView.getText().toString());
		ActivityRenrenLogin renren = start(ActivityRenrenLogin.class, intent());
		assertEquals(renren.getString(R.string.title_renren_login_hint), renren.titleView.getText().toString());
		ActivityTencentWeiboLogin tencent = start(ActivityTencentWeiboLogin.class, intent());
		assertEquals(tencent.getString(R.string.title_qq_login_hint), tencent.titleView.getText().toString());
		assertTrue(tencent.authorizeUrl.contains("response_type=token"));
		ActivityTudouLogin partner = start(ActivityTudouLogin.class, intent());
		assertEquals(partner.getString(R.string.title_tudou_login_hint), partner.titleView.getText().toString());
		ActivityQQLogin qq = start(ActivityQQLogin.class, intent());
		assertEquals(qq.getString(R.string.login_qq_hint), qq.hintText.getText().toString());
		// Only the prefix of the authorize URL is fixed; the query built after it is not checked.
		assertTrue(qq.authUrl.startsWith("https://graph.z.qq.com/moc2/authorize"));
		// QQ的SDK在这里登录不了：网页一直藏着，界面报告失败后关闭
		ActivityQQLoginOfSDK qqSdk = start(ActivityQQLoginOfSDK.class, intent());
		assertEquals(View.INVISIBLE, qqSdk.webView.getVisibility());
		assertTrue(qqSdk.isFinishing());
	}

	@Test
	public void tencentWeiboLoginHidesItsProgressOnceThePageHasLoaded() {
		ActivityTencentWeiboLogin tencent = start(ActivityTencentWeiboLogin.class, intent());
		WebChromeClient chrome = shadowOf(tencent.webView).getWebChromeClient();
		// Progress below 100 keeps the bar shown; at 100 it is hidden.
		chrome.onProgressChanged(tencent.webView, 50);
		assertEquals(View.VISIBLE, tencent.progressBar.getVisibility());
		chrome.onProgressChanged(tencent.webView, 100);
		assertEquals(View.GONE, tencent.progressBar.getVisibility());
	}

	@Test
	public void servicesStopThemselvesAfterTheirTask() throws Exception {
		final List<Intent> finished = new ArrayList<Intent>();
		Context app = Youku.context;
		// Registered before the services start, so a broadcast sent during start-up is caught.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished.add(intent);
			}
		}, new IntentFilter("receiver_refresh_token_finish"));

		// 没有refresh token：不发请求，直接广播失败
		RefreshTokenService refresh = startService(RefreshTokenService.class);
		assertEquals(1, finished.size());
		// The default is true, so a missing success extra also fails this assertion.
		assertFalse(finished.get(0).getBooleanExtra("receiver_refresh_token_finish_success_tag", true));
		assertTrue(shadowOf(refresh).isStoppedBySelf());

		assertTrue(shadowOf(startService(SyncUserInfoService.class)).isStoppedBySelf());
		assertTrue(shadowOf(startService(RefreshAccessTokenService.class)).isStoppedBySelf());
	}

	@Test
	public void serviceWhoseTaskCancelsTheQueuedStartsStopsWithTheLastStart() {
		// Two start commands, with ids 1 and 2, are issued before the worker is released from the
		// first task.
		final ServiceController<CancellingService> controller = Robolectric.buildService(CancellingService.class)
				.create().startCommand(0, 1).startCommand(0, 2);
		// 第二次启动排上之后，第一次的任务才做完并取消排着的任务
		controller.get().secondQueued.countDown();
		Await.until("the service stops itself", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(controller.get()).isStoppedBySelf();
			}
		});
		// Stopping with start id 2, the latest one, covers both starts, so the cancelled second
		// task leaves nothing outstanding.
		assertEquals(2, shadowOf(controller.get()).getStopSelfId());
	}

	/** 任务像刷新token一样成功后取消排着的任务 */
	public static class CancellingService extends SingleTaskIntentService {
		/**
		 * Count 1 blocks the first task until the test counts it down once.
		 */
		final CountDownLatch secondQueued = new CountDownLatch(1);

		public CancellingService() {
			super("cancelling");
		}

		@Override
		protected void onHandleIntent() {
			try {
				secondQueued.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the task then still cancels pending tasks.
				Thread.currentThread().interrupt();
			}
			cancelPendingTasks();
		}
	}

	/** 启动服务，等它的工作线程做完这次的任务 */
	private static <T extends Service> T startService(Class<T> service) throws InterruptedException {
		// Start id 1 is used for the single start.
		T started = Robolectric.buildService(service).create().startCommand(0, 1).get();
		// Polls at most 500 times at 10 ms, about 5 seconds, and returns even if the service never
		// stopped, leaving the failure to the caller's assertion.
		for (int i = 0; i < 500 && !shadowOf(started).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			// Drains the main looper on each pass so that main-thread work posted by the worker
			// can run.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A final drain catches anything posted just as the service stopped.
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}
}
