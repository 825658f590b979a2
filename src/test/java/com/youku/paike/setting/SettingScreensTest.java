/*
 * Each test starts one settings screen through start, which runs full setup and drains the main
 * looper, then reads a view or a stored preference. Tests that need an account call
 * UserSession.login first, and one test checks that the upload library's User login state follows
 * UserSession on logout. awaitMain polls a condition with short sleeps and looper idles for work
 * that finishes on a background thread, such as switching accounts. The static block supplies
 * api.url only when the property is unset. Three tests check that profile and share-binding state
 * kept by UserSession belongs to one user id and comes back when that user logs in again.
 */
package com.youku.paike.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.setting.Activity_More_Share_Detail.ShareType;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;
import com.youku.upload.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 设置的各个界面：各自从带着它读取的参数的Intent启动，检查它自己放到界面上的一样东西。
 * 请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class SettingScreensTest {
	static {
		// Checked for null so that a value given to the JVM from outside is kept.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	/**
	 * Setup drives the activity to the visible state; the idle then runs anything it posted, so
	 * the callers' view reads see the result.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * For screens that read no extras.
	 */
	private static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 等后台线程把结果交回主线程 */
	private static void awaitMain(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds; a condition that already holds returns at
		// once.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void settingsShowTheirTitleAndHideAccountRowsWhenLoggedOut() {
		// Nothing logs in before this start, so both account rows are expected to be GONE.
		Activity_More more = start(Activity_More.class);
		assertEquals(more.getString(R.string.setting_title), text(more, R.id.top_bar_title_item));
		assertEquals(View.GONE, more.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.setting_more_setting).getVisibility());
	}

	@Test
	public void logoutAsksThenSignsOut() {
		// Arguments are user id, name and token, then an empty string and null. The assert right
		// after expects login to set the upload library's User state as well.
		UserSession.login("101", "甲", "token-a", "", null);
		assertTrue(User.isUserLogin());
		Activity_More more = start(Activity_More.class);
		// The logout button only opens a confirm dialog; signing out happens on its positive
		// button, and the idle lets posted work finish before the checks.
		more.findViewById(R.id.setting_logout_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!UserSession.isLoggedIn());
		assertTrue(!User.isUserLogin());
	}

	@Test
	public void aboutShowsTheVersion() {
		Activity_More_About about = start(Activity_More_About.class);
		// Only the label at the start of the version text is checked; the version number after it
		// is not.
		assertTrue(text(about, R.id.paike_version_text).startsWith(about.getString(R.string.current_soup_version)));
	}

	@Test
	public void accountsListsTheAddedAccountsAndSwitchesToOne() throws Exception {
		// Two logins in a row. The assert below expects the account logged in last, 102, at
		// position 0 and selected, so position 1 holds 101, the account the switch targets.
		UserSession.login("101", "甲", "token-a", "", null);
		UserSession.login("102", "乙", "token-b", "", null);
		final Activity_More_Account account = start(Activity_More_Account.class);
		ListView list = (ListView) account.findViewById(R.id.account_list);
		assertEquals(2, account.accounts.size());
		assertTrue(account.accounts.get(0).isAccountSelected);

		// 点另一个账号，确认切换：它成为当前账号，带着它自己的 token
		list.performItemClick(null, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitMain(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the static working flag to clear, so the background part of the
				// switch has ended before the selection is read.
				return "101".equals(UserSession.getCurrentUserId()) && !Activity_More_Account.working;
			}
		});
		// The selection moves to position 1; the list keeps its order after the switch.
		assertTrue(account.accounts.get(1).isAccountSelected);
	}

	@Test
	public void anotherAccountKeepsNoProfileOfTheLastOne() {
		// Profile values set for 101 must not show for 102: the getters return empty strings, not
		// the previous user's values.
		UserSession.login("101", "甲", "token-a", "", null);
		UserSession.setNickName("小甲");
		UserSession.setSignature("甲的签名");
		UserSession.login("102", "乙", "token-b", "", null);
		assertEquals("", UserSession.getNickName());
		assertEquals("", UserSession.getSignature());
	}

	@Test
	public void anotherAccountKeepsNoSharePlatformOfTheLastOne() {
		UserSession.login("101", "甲", "token-a", "", null);
		// The last argument, 2, is what getLevelThree reads back below.
		UserSession.setBound(UserSession.BIND_SINA, true, 2);
		UserSession.setWeiboSynced(true);
		UserSession.setSinaThirdEnabled(true);
		UserSession.login("102", "乙", "token-b", "", null);
		// For a user with no stored binding the defaults are false, 0 and false;
		// getSinaThirdEnabled returns null, not FALSE, so "never set" stays distinct from "turned
		// off".
		assertTrue(!UserSession.isSinaBound());
		assertEquals(0, UserSession.getLevelThree());
		assertTrue(!UserSession.isWeiboSynced());
		assertEquals(null, UserSession.getSinaThirdEnabled());
		// 切回来时第一个账号的绑定还在
		UserSession.login("101", "甲", "token-a", "", null);
		assertTrue(UserSession.isSinaBound());
		assertEquals(2, UserSession.getLevelThree());
		assertTrue(UserSession.isWeiboSynced());
		assertEquals(Boolean.TRUE, UserSession.getSinaThirdEnabled());
	}

	@Test
	public void appRecommendShowsItsEmptyViewWhenNothingCame() throws Exception {
		// The server gives no answer, so loading is expected to end with the progress bar GONE and
		// the empty view VISIBLE.
		final Activity_More_App_Recommend recommend = start(Activity_More_App_Recommend.class);
		assertEquals(recommend.getString(R.string.activity_more_app_recommend), text(recommend, R.id.title_text));
		awaitMain(new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return recommend.progressBar.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, recommend.emptyView.getVisibility());
	}

	@Test
	public void feedbackCountsWhatIsLeft() {
		Activity_More_Feedback feedback = start(Activity_More_Feedback.class);
		// The counter starts at 500 and drops by one per character: "很好用" has 3 characters, and
		// 500 - 3 = 497. No idle follows setText, so the update must happen synchronously in a
		// text listener.
		assertEquals("500", text(feedback, R.id.remaining_count));
		((EditText) feedback.findViewById(R.id.feedback_input)).setText("很好用");
		assertEquals("497", text(feedback, R.id.remaining_count));
	}

	@Test
	public void messageShowsTheStoredQuietHoursAndTypes() {
		Activity_More_Message message = start(Activity_More_Message.class);
		assertEquals(message.getString(R.string.title_message), text(message, R.id.title_text));
		// With nothing stored, the quiet hours are expected to start at 22:00 and the send_500 box
		// to be checked.
		assertEquals("22:00", text(message, R.id.start_time));
		assertTrue(((android.widget.CheckBox) message.findViewById(R.id.send_500)).isChecked());
	}

	@Test
	public void remindMarksTheStoredInterval() {
		Activity_More_Message_Remind remind = start(Activity_More_Message_Remind.class);
		// The second option is selected from the stored value; clicking the fourth option must
		// store 300 straight away, with no idle in between.
		assertTrue(remind.checkSecond.isSelected());
		remind.optionFourth.performClick();
		assertEquals(300, Preferences.getRemindInterval());
	}

	@Test
	public void privateMessageMarksTheSecondOptionUntilTheLevelLoads() {
		Activity_More_Private_Message message = start(Activity_More_Private_Message.class);
		assertEquals(message.getString(R.string.title_private_message), text(message, R.id.title_text));
		assertTrue(message.findViewById(R.id.private_check_second).isSelected());
	}

	@Test
	public void qualityMarksAndStoresTheChoice() {
		Activity_More_Quality quality = start(Activity_More_Quality.class);
		// Option one is selected at first; clicking option three selects its check and stores 3
		// synchronously.
		assertTrue(quality.checkOne.isSelected());
		quality.optionThree.performClick();
		assertTrue(quality.checkThree.isSelected());
		assertEquals(3, Preferences.getVideoQuality());
	}

	@Test
	public void shareShowsEveryServiceUnboundWhenLoggedOut() {
		Activity_More_Share share = start(Activity_More_Share.class);
		assertEquals(share.getString(R.string.settings_share), text(share, R.id.title_text));
		// Logged out, the third service's state shows the share_state_undone string.
		assertEquals(share.getString(R.string.share_state_undone), text(share, R.id.share_state_three));
	}

	@Test
	public void shareDetailShowsItsServiceAndClosesWithoutOne() {
		// The service comes from the key_share_type extra; without that extra the screen finishes
		// itself during setup, which the second start checks.
		Activity_More_Share_Detail detail = start(Activity_More_Share_Detail.class,
				new Intent().putExtra("key_share_type", ShareType.SINA_WEIBO));
		assertEquals(detail.getString(R.string.setting_share_type_sina_weibo), text(detail, R.id.title_text));
		assertTrue(start(Activity_More_Share_Detail.class).isFinishing());
	}

	@Test
	public void shareDetailKeepsTheThirdOptionForTheNextVisit() {
		Intent sina = new Intent().putExtra("key_share_type", ShareType.SINA_WEIBO);
		Activity_More_Share_Detail detail = start(Activity_More_Share_Detail.class, sina);
		// The expected value is taken from the current state, so the test holds whatever an
		// earlier run stored. A fresh screen started from the same Intent must read the flipped
		// value back, so the choice is persisted, not only shown.
		boolean toggled = !detail.thirdCheck.isChecked();
		detail.findViewById(R.id.synchronize).performClick();
		assertEquals(toggled, detail.thirdCheck.isChecked());
		assertEquals(toggled, start(Activity_More_Share_Detail.class, sina).thirdCheck.isChecked());
	}

	@Test
	public void uploadMarksTheStoredMode() {
		Activity_More_Upload upload = start(Activity_More_Upload.class);
		assertEquals(upload.getString(R.string.settings_uploading), text(upload, R.id.title_text));
		// With nothing stored, the first upload mode is expected to be selected.
		assertTrue(upload.firstUploadCheck.isSelected());
	}
}
