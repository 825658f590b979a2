/*
 * Tests the personal tab in Robolectric against the shared test server, logging in as the seeded
 * user named by the constants. Each test launches the program and opens the personal tab;
 * launchAndLogIn also taps the avatar and answers the login prompt through Login. The checks
 * compare the shown lists and the numbers beside the two tabs, read by tabCount, with what sServer
 * holds for the user. Await.until waits wherever the screen changes only after a server call, and
 * the two logged-out tests instead run the main looper until it is idle before checking toasts.
 */
package com.youku.paike.ui.personal;

import static com.youku.paike.Screens.awaitText;
import static com.youku.paike.Screens.findShownText;
import static com.youku.paike.Screens.longPress;
import static com.youku.paike.Screens.tap;
import static com.youku.paike.Screens.tapMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadVideo;
import com.youku.upload.User;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * 个人页：我的视频（服务器上已发布的视频）和我的收藏；长按删除视频、取消收藏；未登录时的提示。
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	/** 个人页测试用户（seed.json）：两个自己的视频（仅好友可见、转码中），收藏一个视频 */
	private static final String PHONE = "13800000006";
	private static final String PASSWORD = "wode66";
	/**
	 * The nickname that must appear in the header after login.
	 */
	private static final String NAME = "南京的小李";
	private static ApiServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = TestServer.get();
	}

	@Test
	public void aLoggedInUserSeesTheirVideosAndCollectionAndRemovesFromBoth() {
		final Activity activity = launchAndLogIn();
		// The server keys videos and favourites by uid, so the phone number is turned into a uid
		// first.
		final String uid = sServer.getUid(PHONE);

		// 头部是账号的昵称，我的视频列出服务器上自己的视频（转码中的也在）
		awaitText(activity, "玄武湖的早晨");
		awaitText(activity, NAME);
		assertTrue(findShownText(activity, activity.getString(R.string.myspace__published)) != null);
		assertTrue(findShownText(activity, "刚传完的鸭血粉丝汤") != null);
		assertTrue(findShownText(activity, activity.getString(R.string.myspace___video_transcoding)) != null);
		// The count on the my-videos tab must equal the number of the user's videos on the server,
		// the one still transcoding included.
		assertEquals(String.valueOf(sServer.getVideosOf(uid).size()), tabCount(activity, R.string.myspace__my_video));

		// 我的收藏
		tap(findShownText(activity, activity.getString(R.string.myspace__my_collection)));
		awaitText(activity, "柴犬学会握手");
		// One, matching the single seeded favourite.
		assertEquals("1", tabCount(activity, R.string.myspace__my_collection));

		// 长按取消收藏：服务器上的收藏空了，列表也空了
		longPress(findShownText(activity, "柴犬学会握手"));
		// Removing a favourite goes through the same delete_video menu item as deleting a video.
		tapMenuItem(activity.getString(R.string.myspace__delete_video));
		Await.until("the favourite is removed on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both sides must change: the server's favourites list empties and the title
				// leaves the screen.
				return sServer.getFavourites(uid).isEmpty() && findShownText(activity, "柴犬学会握手") == null;
			}
		});
		assertEquals("0", tabCount(activity, R.string.myspace__my_collection));

		// 回到我的视频，长按删除转码中的视频（确认后由服务器删除）
		tap(findShownText(activity, activity.getString(R.string.myspace__my_video)));
		awaitText(activity, "刚传完的鸭血粉丝汤");
		longPress(findShownText(activity, "刚传完的鸭血粉丝汤"));
		tapMenuItem(activity.getString(R.string.myspace__delete_video));
		// Deleting one's own video asks for confirmation; the dialog text is checked before the
		// positive button is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.myspace__delete_video_confirm),
				((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until("the video is deleted on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !sServer.getVideosOf(uid).contains("v1018")
						&& findShownText(activity, "刚传完的鸭血粉丝汤") == null;
			}
		});
		// The other video stays on the server and on screen, and the tab count is checked against
		// the server again.
		assertTrue(sServer.getVideosOf(uid).contains("v1017"));
		assertTrue(findShownText(activity, "玄武湖的早晨") != null);
		assertEquals(String.valueOf(sServer.getVideosOf(uid).size()), tabCount(activity, R.string.myspace__my_video));
	}

	@Test
	public void anUploadShowsUnderUploadingThenAmongThePublishedOnceTheServerHasIt() throws Exception {
		final Activity activity = launchAndLogIn();
		awaitText(activity, "玄武湖的早晨");

		// 像上传页（VideoUploadActivity）提交那样：加入上传队列，再确认（仅好友可见）
		File file = new File(activity.getCacheDir(), "personal-upload.mp4");
		byte[] bytes = new byte[600 * 1024];
		// A fixed seed gives the same 600 KiB of content on every run.
		new Random(6).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		// The suffix lies between 0 and 9999 and changes between runs; the later checks find the
		// upload by this title.
		final String title = "个人页上传" + System.nanoTime() % 10000;
		UploadVideo video = new UploadVideo(title, file.getPath());
		// The task id is the current time in milliseconds as text, without its first five
		// characters.
		video.setTaskId(("" + System.currentTimeMillis()).substring(5));
		video.setVideoPassword("");
		video.setPrivacy(1);
		UploadTask.getInstance().add(video);
		video.setUserId(User.getUserId());
		// The user id is set after the video is queued and before it is confirmed, following the
		// order of the comment above.
		UploadTask.getInstance().confirm(video);

		// 上传完成后在“正在上传”里显示为发布中
		awaitText(activity, activity.getString(R.string.publishing));
		assertTrue(findShownText(activity, activity.getString(R.string.myspace__uploading)) != null);
		assertTrue(findShownText(activity, title) != null);

		// 10 秒一次的发布查询得知服务器已有这个视频：它从上传里移到已发布
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Await.until("the upload is among the published videos", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findShownText(activity, activity.getString(R.string.myspace__uploading)) == null
						&& findShownText(activity, title) != null;
			}
		});
		String uid = sServer.getUid(PHONE);
		// The newest upload is expected first in the server's list of the user's videos.
		assertEquals(title, sServer.getVideo(sServer.getVideosOf(uid).get(0)).get("title"));
		assertEquals(String.valueOf(sServer.getVideosOf(uid).size()), tabCount(activity, R.string.myspace__my_video));
	}

	@Test
	public void aLoggedOutUserSeesTheNotLoggedInTip() {
		Activity activity = Screens.launch();
		Screens.openTab(activity, R.string.surfing__anchor_view__personal, PersonalView.class);
		awaitText(activity, activity.getString(R.string.myspace__unlogin));
		final String notLoggedIn = activity.getString(R.string.myspace__not_logined);
		Await.until("the not-logged-in tip shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The tip is read through Screens.tips and must equal the not-logged-in text.
				return notLoggedIn.equals(Screens.tips());
			}
		});
		// Logged out, the my-videos count shows 0 and no published section is shown.
		assertEquals("0", tabCount(activity, R.string.myspace__my_video));
		assertNull(findShownText(activity, activity.getString(R.string.myspace__published)));
	}

	@Test
	public void theNotLoggedInTipWaitsUntilThePersonalTabOpens() {
		Activity activity = Screens.launch();
		shadowOf(Looper.getMainLooper()).idle();
		String notLoggedIn = activity.getString(R.string.myspace__not_logined);
		// Running all pending main-thread work first means a tip posted at launch would already
		// have shown; this assertion proves none was.
		assertFalse(ShadowToast.showedCustomToast(notLoggedIn, R.id.tips_text));
		Screens.openTab(activity, R.string.surfing__anchor_view__personal, PersonalView.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The tip must be the custom toast that uses the tips_text view.
		assertTrue(ShadowToast.showedCustomToast(notLoggedIn, R.id.tips_text));
	}

	/** 我的视频/我的收藏 标签上的数字 */
	private static String tabCount(Activity activity, int titleId) {
		View title = findShownText(activity, activity.getString(titleId));
		// The number is the sibling view under the same parent as the tab title; a title that is
		// not shown leads to a NullPointerException here.
		return ((TextView) ((View) title.getParent()).findViewById(R.id.personal__tab_item_view__num)).getText().toString();
	}

	/** 启动程序，点“我的”，点头像用测试用户登录 */
	private static Activity launchAndLogIn() {
		Activity activity = Screens.launch();
		Screens.openTab(activity, R.string.surfing__anchor_view__personal, PersonalView.class);
		activity.findViewById(R.id.personal__account_view__usericon_layout).performClick();
		// Tapping the avatar brings up the login prompt that logInWhenAsked answers with the test
		// user's credentials.
		Login.logInWhenAsked(PHONE, PASSWORD);
		return activity;
	}
}
