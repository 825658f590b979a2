/*
 * Drives each screen of the old Activity-based app one at a time under Robolectric. start() builds
 * the activity from an Intent, runs it up to resumed and idles the paused main looper; each test
 * then checks views, tips or dialogs. Once per class the three old hosts are pointed at a closed
 * local port, and before each test the static fields the screens share are reset, so no test
 * inherits another's state. Waits go through Await.until, which advances the looper clock in 20 ms
 * steps, while holdAsyncTasks and awaitAsyncTasks order work on AsyncTask's serial executor around
 * a test's steps. mp4 writes a header-only movie, so the upload screen can read a duration without
 * a real recording.
 */
package com.youku.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.paike.adapter.ListViewAdapter_AttentionVideo;
import com.youku.paike.adapter.ListViewAdapter_Hot;
import com.youku.paike.adapter.VideoInfoAdapter;
import com.youku.paike.adapter.VideoInfoAdapter_Other;
import com.youku.paike.jni.ShadowVideoCliper;
import com.youku.paike.jni.VideoCliper;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.po.UserInfo;
import com.youku.paike.utils.YoukuUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The old Activity-based version's screens, each started from an Intent with the extras its code
 * reads, under its own application Youku. Its API host is a port on this machine where nothing
 * listens, so every request the screens send fails at once and they show their error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class, shadows = { ShadowVideoCliper.class, ShadowLocalActivityManager.class })
public class OldScreensTest {

	@BeforeClass
	public static void pointHostsHere() throws IOException {
		// Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
		// listening on it, so connections there are refused straight away rather than left
		// waiting.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// These are set before any test starts a screen. The API address keeps a trailing slash;
		// the upload and partner addresses do not.
		System.setProperty("old.api.url", "http://127.0.0.1:" + port + "/");
		System.setProperty("old.upload.url", "http://127.0.0.1:" + port);
		System.setProperty("old.partner.url", "http://127.0.0.1:" + port);
	}

	@Before
	public void freshState() {
		// 同一沙箱里上一个测试留下的静态状态
		Youku.isLogined = false;
		Youku.isBind = false;
		Youku.UID = null;
		// 3 is the share value each test starts from; sinaChecksTheSyncedUploads overrides it with
		// 1.
		Youku.share = 3;
		UC_Store.mMyUserInfo = new UserInfo();
		UC_Store.isLoadUserInfoSuccess = false;
		// currentTab is set through reflection. With it and the jump tab both at -1,
		// tabMainOpensTheHotTab sees TabMain pick its opening tab itself.
		ReflectionHelpers.setStaticField(TabMain.class, "currentTab", -1);
		TabMain.setJumpToTab(-1);
		// Empties every slot of the shared tab array, so no activity from an earlier test stays
		// referenced there.
		for (int i = 0; i < UC_Home_Activity.tabActivity.length; i++) {
			UC_Home_Activity.tabActivity[i] = null;
		}
	}

	@Test
	public void tabMainOpensTheHotTab() {
		// With the tab state reset, the piazza tab is the one selected, and its content is the
		// frame layout's only child.
		TabMain tab = start(TabMain.class, new Intent());
		assertTrue(tab.findViewById(R.id.tab_piazza).isSelected());
		assertFalse(tab.findViewById(R.id.tab_set).isSelected());
		assertEquals(1, ((FrameLayout) tab.findViewById(R.id.frameLayout)).getChildCount());
		assertEquals(TabMain.TAB_PIAZZA, TabMain.getCurrentTab());
	}

	@Test
	public void welcomeGoesOnToTheTabsAfterThreeSeconds() {
		final ActivityWelcome welcome = start(ActivityWelcome.class, new Intent());
		// start() runs only work that is already due, so the three-second hand-over needs Await to
		// advance the looper clock until the activity finishes itself.
		Await.until("the welcome screen hands over", new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		// Robolectric records the activity it launched rather than running it; that Intent must
		// name TabMain.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(TabMain.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void cameraSetsUpItsRecordingProgress() {
		// The camera feature and a mounted card are set before the activity is created, so it sees
		// both from its first lifecycle step.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The activity is built through its own controller rather than start(), so the test can
		// pause, stop and destroy it at the end.
		ActivityController<ActivityCamera> controller = Robolectric.buildActivity(ActivityCamera.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityCamera.class)).setup();
		final ActivityCamera camera = controller.get();
		ProgressBar sandGlass = (ProgressBar) camera.findViewById(R.id.sandGlass);
		// The sand glass's maximum is the recording limit in seconds.
		assertEquals(ActivityCamera.MAX_RECORD_SECONDS, sandGlass.getMax());
		assertEquals("highLight", camera.findViewById(R.id.record).getTag());
		// 启动线程一秒后放开录制键并打开预览；关闭页面时释放摄像头
		Await.until("the preview has started", new Callable<Boolean>() {
			public Boolean call() {
				// isCameraOpen is a field of the activity read through reflection; the wait ends
				// once it turns true.
				return ReflectionHelpers.<Boolean> getField(camera, "isCameraOpen");
			}
		});
		assertTrue(camera.findViewById(R.id.record).isClickable());
		// Taking the activity through pause, stop and destroy closes it before the next test runs.
		controller.pause().stop().destroy();
	}

	@Test
	public void uploadShowsTheWholeVideoAsItsSelection() throws IOException {
		// A 65-second header-only file: the selection covers all of it, from formatDuration(0) to
		// formatDuration(65).
		File video = mp4(RuntimeEnvironment.getApplication().getCacheDir(), 65);
		Intent intent = new Intent().putExtra("savePath", video.getPath()).putExtra("isNewVideo", false);
		ActivityUpload upload = start(ActivityUpload.class, intent);
		assertEquals(YoukuUtil.formatDuration(0) + " - " + YoukuUtil.formatDuration(65),
				text(upload, R.id.time));
		assertEquals(upload.getString(R.string.upload_share_off), text(upload, R.id.share_text2));
		// 返回时结束预览的轮询线程
		upload.onBackPressed();
		assertTrue(upload.isFinishing());
	}

	@Test
	public void uploadOfALongVideoWithoutAMemoryCardSaysSo() throws IOException {
		// 240 seconds is longer than the selection's 180-second right end, so submitting starts a
		// cut. With the card unmounted, the cut stops with the no-card tip.
		File video = mp4(RuntimeEnvironment.getApplication().getCacheDir(), 240);
		Youku.savePreference("loginAccount", "someone@example.com");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Intent intent = new Intent().putExtra("savePath", video.getPath()).putExtra("isNewVideo", false);
		final ActivityUpload upload = start(ActivityUpload.class, intent);
		upload.findViewById(R.id.submit).performClick();
		Await.until("the cut gives up", new Callable<Boolean>() {
			public Boolean call() {
				// The submit button turns clickable again when the cut gives up, and that is the
				// signal to stop waiting.
				return upload.findViewById(R.id.submit).isClickable();
			}
		});
		assertEquals(upload.getString(R.string.upload_no_sdcard), latestTip());
		upload.onBackPressed();
	}

	@Test
	public void uploadCutsALongVideoToTheSelection() throws IOException {
		Youku.savePreference("loginAccount", "someone@example.com");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 MB free on the memory card
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 51200, 25600, 25600);
		// a file that only holds the movie header can't be cut and leaves no cut file
		ActivityUpload upload = cut(mp4(RuntimeEnvironment.getApplication().getCacheDir(), 240));
		// Only the start of the tip is matched: the failure message, whatever follows it.
		assertTrue(latestTip().startsWith(upload.getString(R.string.upload_clip_failure)));
		// newFilePath is the activity's target path for the cut, read through reflection; no file
		// may exist there.
		assertFalse(new File(ReflectionHelpers.<String> getField(upload, "newFilePath")).exists());
		upload.onBackPressed();

		// a real recording of 4 minutes (16x16, one key frame a second)
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "four-minutes.mp4");
		// The recording is a test resource next to this class. It is copied into the cache so the
		// screen can open it by path.
		Files.copy(OldScreensTest.class.getResourceAsStream("four-minutes.mp4"), video.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		upload = cut(video);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// A successful cut shows an AlertDialog whose title is the success message.
		assertEquals(upload.getString(R.string.upload_clip_success), shadowOf(done).getTitle().toString());
		File clip = new File(ReflectionHelpers.<String> getField(upload, "newFilePath"));
		assertTrue(clip.exists());
		// The selection runs from 48 s to 180 s, so the clip should last 132 s, that is 132000 ms,
		// give or take 1000 ms.
		assertEquals(132000, VideoCliper.getDuration(clip.getPath()), 1000);
		upload.onBackPressed();
	}

	/** Drags the selection's left end to 00:48 (its right end is at 03:00), taps 上传, waits for the cut */
	private static ActivityUpload cut(File video) {
		// Same extras as the other upload tests: the file's path and isNewVideo set to false.
		Intent intent = new Intent().putExtra("savePath", video.getPath()).putExtra("isNewVideo", false);
		final ActivityUpload upload = start(ActivityUpload.class, intent);
		View bar = upload.findViewById(R.id.seekBarLayout);
		// One fifth of the bar's width. On the 240-second file that is 240 / 5 = 48 s, where the
		// left end must land.
		float x = bar.getWidth() / 5f;
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state. The press
		// at x = 1 grabs the left end, the move drags it to x, and the lift drops it there.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
		assertEquals(YoukuUtil.formatDuration(48) + " - " + YoukuUtil.formatDuration(180), text(upload, R.id.time));
		// Tapping 上传 starts the cut, which runs while the test waits below.
		upload.findViewById(R.id.submit).performClick();
		Await.until("the cut is done", new Callable<Boolean>() {
			public Boolean call() {
				// the cut's progress dialog is an AlertDialog too
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The wait ends on either outcome: the button turns clickable again on failure, or
				// a dialog other than the progress dialog shows on success. Without the
				// ProgressDialog exclusion, the wait would stop as soon as the cut began.
				return upload.findViewById(R.id.submit).isClickable()
						|| dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
			}
		});
		return upload;
	}

	@Test
	public void privacyChecksTheGivenChoice() {
		// type 1 checks the second choice, so check1 stays hidden and check2 shows; the password
		// extra is empty.
		Intent intent = new Intent().putExtra("type", 1).putExtra("password", "");
		ActivityUploadPrivacy privacy = start(ActivityUploadPrivacy.class, intent);
		assertEquals(View.INVISIBLE, privacy.findViewById(R.id.check1).getVisibility());
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.check2).getVisibility());
	}

	@Test
	public void commentCountsTheWordsLeft() {
		Activity_Addcomment comment = start(Activity_Addcomment.class, new Intent().putExtra("videoId", "v1"));
		((EditText) comment.findViewById(R.id.addcomment_content)).setText("你好");
		// Typing two characters leaves 298, so this box counts down from 300.
		assertEquals("298", text(comment, R.id.comment_word_stat));
	}

	@Test
	public void shareCountsTheWordsLeft() {
		Activity_Addcomment_Share share = start(Activity_Addcomment_Share.class,
				new Intent().putExtra("videoId", "v1"));
		((EditText) share.findViewById(R.id.addcomment_content_share)).setText("你好");
		// Typing two characters leaves 138, so this box counts down from 140.
		assertEquals("138", text(share, R.id.comment_word_stat_share));
	}

	@Test
	public void attentionTellsSomeoneElsesEmptyList() {
		// The uid u1 comes with the home screen's receiver string. The request fails, so the list
		// stays empty and shows the text meant for another user's empty list.
		Intent intent = new Intent().putExtra("type", Activity_Attention.ATTENTION).putExtra("uid", "u1")
				.putExtra("receiver", UC_Home_Activity.receiverStr);
		Activity_Attention attention = start(Activity_Attention.class, intent);
		assertEquals(attention.getString(R.string.no_att_other), text(attention, R.id.textview_norelate_att));
	}

	@Test
	public void attentionVideoListsFollowedVideos() {
		Activity_AttentionVideo videos = start(Activity_AttentionVideo.class, new Intent());
		ListView list = (ListView) videos.findViewById(R.id.list_square_my_attention);
		assertTrue(list.getAdapter() instanceof ListViewAdapter_AttentionVideo);
		// With no answer from the server, the list has its adapter but shows the no-relate text.
		assertEquals(videos.getString(R.string.no_relate), text(videos, R.id.textview_no_relate));
	}

	@Test
	public void fansTellsSomeoneElsesEmptyList() {
		Intent intent = new Intent().putExtra("type", Activity_Fans.FANS).putExtra("uid", "u1")
				.putExtra("receiver", UC_Home_Activity.receiverStr);
		Activity_Fans fans = start(Activity_Fans.class, intent);
		assertEquals(fans.getString(R.string.no_fans_other), text(fans, R.id.textview_norelate_fans));
	}

	@Test
	public void hotListsItsVideosInTwoColumns() {
		Activity_Hot hot = start(Activity_Hot.class, new Intent());
		GridView grid = (GridView) hot.findViewById(R.id.list_square_hot);
		assertTrue(grid.getAdapter() instanceof ListViewAdapter_Hot);
		assertEquals(2, grid.getNumColumns());
	}

	@Test
	public void loginForBindingHidesRegisterAndWeibo() {
		// With isNeedSinaBind true, button2 and button_sina are both gone.
		Activity_Login login = start(Activity_Login.class, new Intent().putExtra("isNeedSinaBind", true));
		assertEquals(View.GONE, login.findViewById(R.id.button2).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.button_sina).getVisibility());
	}

	@Test
	public void weiboLoginFillsTheSavedAccount() {
		// The saved account fills the first field. The preference is emptied after the check, so
		// later tests find none.
		Youku.savePreference("loginAccount_sina", "someone@example.com");
		Activity_Login_Sina login = start(Activity_Login_Sina.class, new Intent().putExtra("isFromSetting", false));
		assertEquals("someone@example.com", text(login, R.id.editText1_sina));
		Youku.savePreference("loginAccount_sina", "");
	}

	@Test
	public void registerAsksForTheEmailFirst() {
		Activity_Register register = start(Activity_Register.class, new Intent().putExtra("isNeedSinaBind", false));
		// editText5 masks its input as a password.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) register.findViewById(R.id.editText5)).getInputType());
		// With every field empty, tapping button4 puts up a tip that joins the email field's label
		// to the must-have-a-value text.
		register.findViewById(R.id.button4).performClick();
		assertEquals(register.getString(R.string.user_register_new_email) + register.getString(R.string.user_must_hasVal),
				latestTip());
	}

	@Test
	public void searchRefusesAnEmptyName() {
		Activity_Search search = start(Activity_Search.class, new Intent());
		// An empty search field gives the invalid-content tip at once, without any request.
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_content_invalid), latestTip());
	}

	@Test
	public void videoInfoShowsItsErrorWhenNothingAnswers() {
		final Activity_VideoInfo info = start(Activity_VideoInfo.class,
				new Intent().putExtra("vid", "v1").putExtra("uid", "u1"));
		// Both requests hit the closed port; the error view shows only once they have failed.
		Await.until("the video info and its comments have failed", new Callable<Boolean>() {
			public Boolean call() {
				return info.findViewById(R.id.textview_error).getVisibility() == View.VISIBLE;
			}
		});
		// While the error shows, the list is gone.
		assertEquals(View.GONE, info.findViewById(R.id.list_videoinfo).getVisibility());
	}

	@Test
	public void homeShowsMySpaceAndItsVideos() {
		// The home screen hosts one child in its container.
		UC_Home_Activity home = start(UC_Home_Activity.class, new Intent());
		assertEquals(home.getString(R.string.uc_home_title), text(home, R.id.mCenterText));
		assertEquals(1, ((FrameLayout) home.findViewById(R.id.container)).getChildCount());
	}

	@Test
	public void otherHomeShowsTheirSpace() {
		UC_Home_Other_Activity home = start(UC_Home_Other_Activity.class, new Intent().putExtra("uid", "u2"));
		assertEquals(home.getString(R.string.uc_home_other_title), text(home, R.id.mCenterText));
	}

	@Test
	public void uploadNotificationShowsItsIconAndItsTapOpensTheJumper() {
		// Task id "7" is the id under which the notification manager holds the notification, as
		// read below.
		UploadInfo info = new UploadInfo();
		info.setFilePath("/sdcard/paike/clip.mp4");
		info.setTaskId("7");
		info.setTitle("周末");
		UploadProcessor processor = new UploadProcessor(info);
		// createNotification and updateNotification are private, so they are called through
		// reflection in that order: create first, then update with its two strings and two flags.
		ReflectionHelpers.callInstanceMethod(processor, "createNotification");
		ReflectionHelpers.callInstanceMethod(processor, "updateNotification", ClassParameter.from(String.class, ""),
				ClassParameter.from(String.class, "10%"), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, true));
		Context app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(7);
		// Applying the RemoteViews inflates them into a throwaway parent, so the icon view can be
		// looked up.
		View shown = notification.contentView.apply(app, new FrameLayout(app));
		assertNotNull(shown.findViewById(R.id.noitfy_icon));
		// The tap's PendingIntent keeps its Intent. Resolving it shows it targets an activity the
		// package declares.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
	}

	@Test
	public void videoListBindsItsGrid() {
		UC_Home_VideoList_Activity list = start(UC_Home_VideoList_Activity.class, new Intent());
		assertTrue(((GridView) list.findViewById(R.id.mVideoGridView)).getAdapter() instanceof VideoInfoAdapter);
	}

	@Test
	public void otherVideoListBindsItsGrid() {
		Intent intent = new Intent().putExtra("uid", "u2").putExtra("receiver", "com.youku.paike.uc_home_other");
		UC_Home_VideoList_Other_Activity list = start(UC_Home_VideoList_Other_Activity.class, intent);
		assertTrue(((GridView) list.findViewById(R.id.mVideoGridView)).getAdapter() instanceof VideoInfoAdapter_Other);
	}

	@Test
	public void settingsShowTheCurrentModes() {
		UC_Setting_Activity setting = start(UC_Setting_Activity.class, new Intent());
		// The defaults read as square mode and as not linked.
		assertEquals(setting.getString(R.string.uc_setting_square_mode), text(setting, R.id.mCurrentModeTextView));
		assertEquals(setting.getString(R.string.uc_setting_unlink), text(setting, R.id.mCurrentSinaLinkTextView));
	}

	@Test
	public void editInfoShowsTheProvince() {
		// areaCode indexes UC_Store.provinces, so 3 must show provinces[3].
		UC_Store.mMyUserInfo.areaCode = 3;
		UC_Setting_EditInfo_Activity edit = start(UC_Setting_EditInfo_Activity.class, new Intent());
		assertEquals(UC_Store.provinces[3], text(edit, R.id.province));
	}

	@Test
	public void feedbackCountsFiveHundredWords() {
		UC_Setting_FeedBack_Activity feedback = start(UC_Setting_FeedBack_Activity.class, new Intent());
		// An empty box leaves all 500.
		assertEquals("500", text(feedback, R.id.mRemainTextView));
	}

	@Test
	public void feedbackFailingAfterTheScreenIsLeftShowsNoDialog() {
		UC_Setting_FeedBack_Activity feedback = start(UC_Setting_FeedBack_Activity.class, new Intent());
		((EditText) feedback.findViewById(R.id.mFeedBackEditText)).setText("很好用");
		// The gate goes up before the tap. The send task then queues behind the blocking runnable
		// and cannot finish before the screen is left.
		CountDownLatch sending = holdAsyncTasks();
		feedback.findViewById(R.id.mSendButton).performClick();
		// Cancelling the sending dialog and then pressing back brings up a tips AlertDialog; its
		// positive button leaves the screen.
		ShadowDialog.getLatestDialog().cancel();
		feedback.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
		tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted, so the finish takes effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(feedback.isFinishing());
		// Only now may the queued send run, and it fails against the closed port while the
		// activity is finishing.
		sending.countDown();
		awaitAsyncTasks();
		// No dialog appeared after the failure: the tips dialog is still the latest one.
		assertSame(tips, ShadowDialog.getLatestDialog());
	}

	@Test
	public void editInfoFailingAfterTheScreenIsLeftShowsNoDialog() {
		UC_Setting_EditInfo_Activity edit = start(UC_Setting_EditInfo_Activity.class, new Intent());
		edit.findViewById(R.id.female).performClick();
		// Tapping save starts the request and shows a saving dialog, which is cancelled before
		// leaving.
		edit.findViewById(R.id.save).performClick();
		Dialog saving = ShadowDialog.getLatestDialog();
		saving.cancel();
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		// The save task runs to its end with the screen already finishing, and the saving dialog
		// must still be the latest one.
		awaitAsyncTasks();
		assertSame(saving, ShadowDialog.getLatestDialog());
	}

	@Test
	public void modeChecksTheSavedMode() {
		Youku.savePreference("modeState", UC_Store.MODESTATE_CAMERA);
		UC_Setting_Mode_Activity mode = start(UC_Setting_Mode_Activity.class, new Intent());
		// With camera mode saved, its image shows. Tapping the square choice then returns modeCode
		// and closes the screen.
		assertEquals(View.VISIBLE, mode.findViewById(R.id.mPaikeModeImageView).getVisibility());
		mode.findViewById(R.id.mSquareCheck).performClick();
		assertEquals(UC_Store.MODESTATE_SQUARE, shadowOf(mode).getResultIntent().getIntExtra("modeCode", -1));
		assertTrue(mode.isFinishing());
	}

	@Test
	public void sinaChecksTheSyncedUploads() {
		Youku.share = 1;
		UC_Setting_Sina_Activity sina = start(UC_Setting_Sina_Activity.class, new Intent());
		// share 1 checks upload sync and leaves comment sync unchecked.
		assertTrue(((CheckBox) sina.findViewById(R.id.uploadPush)).isChecked());
		assertFalse(((CheckBox) sina.findViewById(R.id.commentPush)).isChecked());
	}

	@Test
	public void uploadModeChecksWifiOnly() {
		Youku.savePreference("uploadModeState", UC_Store.UPLOAD_WIFI);
		UC_Setting_Upload_Activity upload = start(UC_Setting_Upload_Activity.class, new Intent());
		assertEquals(View.VISIBLE, upload.findViewById(R.id.mWifiImageView).getVisibility());
		// Restores the any-network mode for later tests.
		Youku.savePreference("uploadModeState", UC_Store.UPLOAD_ANY);
	}

	@Test
	public void aboutShowsTheVersion() {
		UC_Setting_About_Activity about = start(UC_Setting_About_Activity.class, new Intent());
		// The expected string is the version text formatted with Youku.versionName.
		assertEquals(about.getString(R.string.uc_about_version, Youku.versionName), text(about, R.id.uc_about_version));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass sets the component, so the Intent targets this activity.
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		// setup() runs the lifecycle from create through resume and makes the window visible.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs only work that is already due on the paused main looper, such as what the screen
		// posted while starting; delayed work stays queued.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Holds back the AsyncTasks started from now on until the returned latch counts down (20 s at most) */
	private static CountDownLatch holdAsyncTasks() {
		// The serial executor runs one task at a time in the order handed in. This runnable blocks
		// on the latch, so every task handed in after it waits until countDown is called or 20 s
		// pass.
		final CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					gate.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set for whoever owns the thread.
					Thread.currentThread().interrupt();
				}
			}
		});
		return gate;
	}

	/** Runs the main looper until the AsyncTasks started so far have finished and handed back their results */
	private static void awaitAsyncTasks() {
		final AtomicBoolean done = new AtomicBoolean();
		// This marker runs only after every task queued before it, so the flag turns true once
		// they are all done.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.set(true);
			}
		});
		Await.until("the tasks started so far have finished", new Callable<Boolean>() {
			public Boolean call() {
				return done.get();
			}
		});
		// A task hands its result back through the main looper, so one more idle runs those
		// handlers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the latest tip Youku.showTips put up */
	private static String latestTip() {
		// Runs posted work first, so a tip shown from a handler already exists.
		shadowOf(Looper.getMainLooper()).idle();
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no tip shown", toast);
		// Tips use their own layout, and the text sits in tips_text.
		return ((TextView) toast.getView().findViewById(R.id.tips_text)).getText().toString();
	}

	/** A file holding just an MP4 movie header of this many seconds (timescale 1000) */
	private static File mp4(File dir, int seconds) throws IOException {
		// The mvhd payload is 100 bytes: 4 zero bytes of version and flags, 8 zero bytes of
		// creation and modification times, the timescale of 1000 units a second, the duration in
		// those units (65 s gives 65000), and 80 zero bytes for the rest.
		ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
		mvhd.write(new byte[] { 0, 0, 0, 0 });
		mvhd.write(new byte[8]);
		mvhd.write(int32(1000));
		mvhd.write(int32(seconds * 1000));
		mvhd.write(new byte[80]);
		// The name is fixed, so each call overwrites the file the previous one wrote.
		File file = new File(dir, "old-upload.mp4");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The ftyp box is 16 bytes: its size, its type and major brand, then a zero minor
			// version.
			out.write(int32(16));
			out.write("ftypisom".getBytes("US-ASCII"));
			out.write(int32(0));
			// moov's size counts its own 8-byte header, mvhd's 8-byte header and the 100-byte
			// payload, 116 in all; mvhd's size is 108.
			out.write(int32(8 + 8 + mvhd.size()));
			out.write("moov".getBytes("US-ASCII"));
			out.write(int32(8 + mvhd.size()));
			out.write("mvhd".getBytes("US-ASCII"));
			mvhd.writeTo(out);
		} finally {
			out.close();
		}
		return file;
	}

	private static byte[] int32(int v) {
		// Big-endian: 1000 becomes 0, 0, 3, -24, the last being 232 as a signed byte.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}
}
