/*
 * Starts each main-area screen under Robolectric with the Youku application and checks one value
 * it puts on screen or one screen it starts next. Activities go through start, which builds and
 * resumes the activity and drains the main looper. Fragments go through host, which adds them to
 * an empty FragmentActivity. awaitMain covers results that background work posts back to the main
 * thread, polling with the looper drained between checks.
 */
package com.youku.paike.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.Youku;
import com.youku.paike.main.home.FragmentHome;
import com.youku.paike.main.social.ActivityMessagePrivateLetterContent;
import com.youku.paike.main.social.ActivityMessagePrivateLetterUrl;
import com.youku.paike.main.social.ActivitySharePrivateMessage;
import com.youku.paike.main.social.FragmentAt;
import com.youku.paike.main.social.FragmentComment;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.users.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * 主界面这一块的各个界面：各自从带着它读取的参数的 Intent 启动（碎片放在宿主 Activity 里），检查它自己放到
 * 界面上的一样东西。请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class MainScreensTest {
	static {
		// Set only when absent, so a value given outside the test is kept.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Takes a root view rather than an activity, so it serves fragment views and window decor
	 * views alike.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 等后台线程把结果交回主线程 */
	private static void awaitMain(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each time so
		// posted results get delivered.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more after the loop, so a condition that never held fails the test.
		assertTrue(done.call());
	}

	/** 碎片放进一个空的宿主里 */
	private static View host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment synchronously, so getView below returns its created view.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return fragment.getView();
	}

	@Test
	public void homeShowsItsHintWhenNoTimelineCame() throws Exception {
		ActivityTabMain main = start(ActivityTabMain.class, new Intent());
		// The tab screen tags its home fragment with the tab type's name.
		Fragment home = main.getSupportFragmentManager().findFragmentByTag(TabType.HOME.name());
		assertTrue(home instanceof FragmentHome);
		final View empty = home.getView().findViewById(R.id.empty);
		// The empty hint appears only after work from the screen posts back, so it is awaited
		// rather than checked at once.
		awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(main.getString(R.string.home_empty_hint), ((TextView) empty).getText().toString());
	}

	@Test
	public void atAndCommentListsSayWhatTheyHoldWhenEmpty() {
		View at = host(new FragmentAt());
		assertEquals(at.getContext().getString(R.string.fragment_social_at_empty), text(at, R.id.text));
		View comment = host(new FragmentComment());
		assertEquals(comment.getContext().getString(R.string.fragment_social_comment_empty), text(comment, R.id.text));
	}

	@Test
	public void letterUrlOpensTheAddressOfItsLink() {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("com.youku.paike://message_private_url?uid=www.example.com/Page"));
		ActivityMessagePrivateLetterUrl page = start(ActivityMessagePrivateLetterUrl.class, intent);
		WebView web = (WebView) page.findViewById(R.id.content_url_webView);
		assertEquals("http://www.example.com/Page", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareShowsTheVideoAndCountsWhatIsLeft() {
		VideoInfo video = new VideoInfo();
		video.vid = "v1";
		video.title = "海边的日落";
		Intent intent = new Intent();
		intent.putExtra("cuid", "202");
		intent.putExtra("username", "乙");
		intent.putExtra("Activity_Share_Private_Message_Video_Object", video);
		ActivitySharePrivateMessage share = start(ActivitySharePrivateMessage.class, intent);
		View root = share.getWindow().getDecorView();
		assertEquals("海边的日落", text(root, R.id.video_name));
		// The counter starts at 300 and drops by one per character, so the two characters 你好 leave
		// 300 - 2 = 298.
		assertEquals(share.getString(R.string.share_private_message_remaining, 300), text(root, R.id.footer_text));
		((EditText) root.findViewById(R.id.activity_share_private_message_content)).setText("你好");
		assertEquals(share.getString(R.string.share_private_message_remaining, 298), text(root, R.id.footer_text));
		assertTrue(root.findViewById(R.id.snap_text).isEnabled());
	}

	@Test
	public void letterShowsTheOtherUserAndPutsASentTextInTheList() throws Exception {
		UserSession.login("101", "甲", "token-a", "", null);
		Intent intent = new Intent();
		intent.putExtra("cuid", "202");
		intent.putExtra("username", "乙");
		ActivityMessagePrivateLetterContent letter = start(ActivityMessagePrivateLetterContent.class, intent);
		View root = letter.getWindow().getDecorView();
		assertEquals("乙", text(root, R.id.users_name));
		View send = root.findViewById(R.id.bt_send_private_message);
		// The send button is disabled while the input is empty and is enabled once text is typed.
		assertFalse(send.isEnabled());
		((EditText) root.findViewById(R.id.check_send_private_message_edit)).setText("你好");
		assertTrue(send.isEnabled());
		send.performClick();
		ListView list = (ListView) root.findViewById(R.id.list_message_private);
		// The sent message is in the list right after the click, with no reply from the server
		// needed, and the input is cleared.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", text(root, R.id.check_send_private_message_edit));
	}

	@Test
	public void quickUploadTitlesItselfOverTheSpacePage() {
		ActivityQuickUpload upload = start(ActivityQuickUpload.class, new Intent());
		View root = upload.getWindow().getDecorView();
		assertEquals(upload.getString(R.string.quick_upload_title), text(root, R.id.titlebar_back_text));
		assertEquals(upload.getString(R.string.upload_select), text(root, R.id.right_text));
		// The test did not set MULTISELECTABLE, so the screen puts it into its own intent.
		assertTrue(upload.getIntent().getBooleanExtra("MULTISELECTABLE", false));
	}

	@Test
	public void cameraChoiceOpensTheLocalVideosAndCloses() {
		CameraChooseActivity choose = start(CameraChooseActivity.class, new Intent());
		// Choosing local videos starts CameraLocalVideo and finishes the chooser.
		choose.findViewById(R.id.activity_camera_choose_localvedio_button).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(CameraLocalVideo.class.getName(), next.getComponent().getClassName());
		assertTrue(choose.isFinishing());
	}
}
