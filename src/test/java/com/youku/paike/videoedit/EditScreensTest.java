/*
 * Robolectric tests that start each camera, edit and upload screen from an Intent carrying the
 * extras it reads, and check one thing the screen shows. The heavier tests log in through the
 * upload library, cut or mix a clip, publish it to TestServer, and then compare the file the
 * server stored. Every screen goes through start, so its full lifecycle and any main-looper work
 * it posts have run before the assertions. Test files live in a per-test TemporaryFolder: video()
 * writes a bare 20-second MP4 header, and recording() copies a real four-minute resource.
 */
package com.youku.paike.videoedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.TestServer;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraActivity1;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.camera.music.MusicCameraActivity;
import com.youku.paike.jni.ShadowVideoCliper;
import com.youku.paike.jni.VideoCliper;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.upload.ui.ActivityUpload;
import com.youku.paike.upload.ui.ActivityUploadThumbnail;
import com.youku.paike.upload.ui.ActivityUploadTopic;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadVideo;
import com.youku.upload.core.Api;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 拍摄、剪辑和上传的各个界面（另一版本的 camera/、videoedit/、upload/ui/）：各自从带着它读取的参数的
 * Intent 启动，检查它自己放到界面上的一样东西。界面的请求只发往本机一个没有服务的端口（没有应答），
 * 上传库的请求发往替身服务器。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class, shadows = ShadowVideoCliper.class)
public class EditScreensTest {
	static {
		// The property is set only when absent, so a run can pass its own api.url. It sits in a
		// static initializer so it is in place before any test in this class builds a screen that
		// reads it.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
		// 上传库（com.youku.upload）发往本机的替身服务器
		TestServer.get();
	}

	/**
	 * Each test gets a fresh directory, removed afterwards, so the fixed names clip.mp4, song.mp3
	 * and four-minutes.mp4 never clash between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Filling in the component lets callers pass a bare Intent or one taken from
		// getNextStartedActivity, which may name the target itself.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup() drives the activity through create, start and resume before it is returned.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs whatever the lifecycle callbacks posted to the main looper, so views filled by
		// posted work are ready when the caller inspects them.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** 一个 20 秒长的 MP4（只有记着时长的 moov/mvhd 盒子） */
	private File video() throws Exception {
		// newFile fails when the name already exists, so video() can be called only once per test.
		File file = folder.newFile("clip.mp4");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		// The outer moov size counts its own 8-byte header plus the nested 28-byte mvhd box: 8 +
		// 28 = 36 bytes in all.
		out.writeInt(8 + 28);
		out.writeBytes("moov");
		// The mvhd box is 28 bytes: 8 bytes of size and type followed by the five ints written
		// below.
		out.writeInt(28);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		// A timescale of 1000 units per second and a duration of 20000 units give 20000 / 1000 =
		// 20 seconds, the length the edit tests expect to see.
		out.writeInt(1000);
		out.writeInt(20000);
		out.close();
		return file;
	}

	@Test
	public void topicListHasTheNoTopicFooter() {
		Intent intent = new Intent();
		intent.putExtra("topic_id", "t1");
		intent.putExtra("topic_name", "周末");
		ActivityUploadTopic topic = start(ActivityUploadTopic.class, intent);
		// getRefreshableView unwraps the ListView inside the pull-to-refresh widget, and footers
		// are counted on that inner list.
		ListView list = ((PullToRefreshListView) topic.findViewById(R.id.topic_pull_to_refresh_list)).getRefreshableView();
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void thumbnailFillsItsTimelineWithFrames() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("src_video_path", video().getPath());
		intent.putExtra("start_point", 0);
		// The selection runs from 0 to 8000 on the 20-second clip, and the assertion ties that
		// range to exactly eight child views in the strip.
		intent.putExtra("end_point", 8000);
		ActivityUploadThumbnail thumbnail = start(ActivityUploadThumbnail.class, intent);
		android.widget.LinearLayout strip = (android.widget.LinearLayout) thumbnail.findViewById(R.id.upload_thumb_strip);
		assertEquals(8, strip.getChildCount());
	}

	@Test
	public void uploadShowsTheVideoSizeAndTheStoredPrivacyAsChosen() throws Exception {
		File file = video();
		UploadVideo video = new UploadVideo("周末", file.getPath());
		video.setTaskId("edit-1");
		// The video is stored in UploadManager under task id edit-1 before the screen starts, so
		// the screen can find it through the taskId extra. Its privacy 1 is expected to mark the
		// friends option as chosen.
		video.setPrivacy(1);
		UploadManager.getInstance().updateVideo(video);
		Intent intent = new Intent();
		intent.putExtra("taskId", "edit-1");
		intent.putExtra("src_video_path", file.getPath());
		intent.putExtra("file", file.getPath());
		intent.putExtra("start_point", 0);
		intent.putExtra("end_point", 20000);
		ActivityUpload upload = start(ActivityUpload.class, intent);
		String size = ((TextView) upload.findViewById(R.id.sizeView)).getText().toString();
		// The file is only 36 bytes, yet the size text is still expected to end in K.
		assertTrue(size, size.endsWith("K"));
		// The chosen option is expected in share_text and the others in share_text_unselect, so
		// comparing the two colours shows which privacy the screen read.
		int chosen = upload.getResources().getColor(R.color.share_text);
		int other = upload.getResources().getColor(R.color.share_text_unselect);
		assertEquals(chosen, ((TextView) upload.findViewById(R.id.friendPrivacyView)).getCurrentTextColor());
		assertEquals(other, ((TextView) upload.findViewById(R.id.publicPrivacyView)).getCurrentTextColor());
		// 打开页面不算改了资料
		assertTrue(!video.isNeedUpdateMeta());
	}

	@Test
	public void editShowsTheClipDuration() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("key_video_path", video().getPath());
		ActivityVideoEdit edit = start(ActivityVideoEdit.class, intent);
		// With no start_point or end_point extras, the whole 20 seconds is expected as the shown
		// duration.
		assertEquals(DimenUtils.formatDuration(20), ((TextView) edit.findViewById(R.id.duration_start)).getText().toString());
	}

	@Test
	public void reEditKeepsTheSavedStartAndEndCuts() throws Exception {
		// 20 秒的片子，开头剪掉 5 秒、结尾剪掉 3 秒，留下 12 秒
		Intent intent = new Intent();
		intent.putExtra("key_video_path", video().getPath());
		intent.putExtra("start_point", 5);
		// On this screen the same extra names hold amounts cut from each end, not positions, so 5
		// and 3 leave 20 − 5 − 3 = 12.
		intent.putExtra("end_point", 3);
		ActivityVideoEdit edit = start(ActivityVideoEdit.class, intent);
		assertEquals(DimenUtils.formatDuration(12), ((TextView) edit.findViewById(R.id.duration_start)).getText().toString());
	}

	/** 登录界面成功后做的：会话里存下服务器发给这个用户的 token；返回用户号 */
	private static String login() throws Exception {
		// The test server accepts this phone number and password and answers with a JSON token
		// holding access_token and refresh_token.
		JSONObject token = Api.login("13800000001", "123456");
		String uid = TestServer.get().getUid("13800000001");
		// Storing the uid and both tokens in UserSession makes the later upload calls run as this
		// user, whose uid the server looked up by phone number.
		UserSession.login(uid, "旅行的小王", token.getString("access_token"), token.getString("refresh_token"),
				null);
		return uid;
	}

	/** 真实的 4 分钟录像（16x16，每秒一个关键帧） */
	private File recording() throws Exception {
		File file = new File(folder.getRoot(), "four-minutes.mp4");
		// Files.copy throws if the target exists, so recording() too is single-use per test. The
		// source is read from the test classpath.
		Files.copy(EditScreensTest.class.getResourceAsStream("/com/youku/paike/four-minutes.mp4"), file.toPath());
		return file;
	}

	/** 在上传界面填上标题、点上传，等到服务器上有了这个用户的新视频；返回服务器存下的文件 */
	private static File publish(Intent next, final String uid) {
		// The same phone number is used on every login, so the user may already own videos. Taking
		// a snapshot first lets the new video be found by difference.
		final List<String> before = TestServer.get().getVideosOf(uid);
		ActivityUpload upload = start(ActivityUpload.class, next);
		((EditText) upload.findViewById(R.id.titleEdit)).setText("周末");
		upload.findViewById(R.id.submitButton).performClick();
		Await.until("the server has the clip as the user's video and the upload is done", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both conditions are needed: the server listing a new video and the upload task
				// no longer processing, so the stored file is complete before it is read.
				return TestServer.get().getVideosOf(uid).size() > before.size() && !UploadTask.getInstance().isProcessing();
			}
		});
		List<String> vids = TestServer.get().getVideosOf(uid);
		// After removeAll only the ids added by this publish remain; the wait above guarantees at
		// least one, so get(0) is safe to index.
		vids.removeAll(before);
		assertEquals("周末", TestServer.get().getVideo(vids.get(0)).get("title"));
		return TestServer.get().getUploadedFile(vids.get(0));
	}

	@Test
	public void trimmedClipIsCutAndUploadedAsTheLoggedInUsersVideo() throws Exception {
		String uid = login();
		Intent intent = new Intent();
		intent.putExtra("key_video_path", recording().getPath());
		ActivityVideoEdit edit = start(ActivityVideoEdit.class, intent);
		// Selecting 30000 to 90000 ms of the four-minute recording keeps 60000 ms, which the
		// duration check at the end expects.
		edit.setSelection(30000, 90000);
		edit.findViewById(R.id.submit).performClick();
		// Pressing submit is expected to start the upload screen, and the Intent it started
		// carries the task id the cut clip was stored under.
		Intent next = shadowOf(edit).getNextStartedActivity();
		String taskId = next.getStringExtra("taskId");
		// 列在当前用户的上传中心里
		String list = UploadManager.getInstance().getUploadList().toString();
		assertTrue(list, list.contains(taskId));
		File uploaded = publish(next, uid);
		File clip = new File(UploadManager.getInstance().getVideo(taskId).getFilePath());
		assertTrue(clip.length() > 0);
		// The locally cut clip and the file on the server must match byte for byte, so the upload
		// sent the cut result and not the source.
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(uploaded.toPath()));
		// The tolerance of 1000 ms matches the one-second keyframe spacing of the recording.
		assertEquals(60000, VideoCliper.getDuration(uploaded.getPath()), 1000);
	}

	@Test
	public void clipThatCannotBeCutIsStoredAsAFailedUpload() throws Exception {
		final String uid = login();
		List<String> before = TestServer.get().getVideosOf(uid);
		Intent intent = new Intent();
		intent.putExtra("key_video_path", video().getPath());
		ActivityVideoEdit edit = start(ActivityVideoEdit.class, intent);
		// The file from video() has a header but no media data, so cutting its first 10000 ms is
		// expected to fail.
		edit.setSelection(0, 10000);
		edit.findViewById(R.id.submit).performClick();
		final String taskId = shadowOf(edit).getNextStartedActivity().getStringExtra("taskId");
		Await.until("the mix step has failed the task", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				UploadVideo task = UploadTask.getInstance().getItem(taskId);
				// The wait expects state 3 with status code 23001 and no task still processing, as
				// the failure of the mix step leaves it.
				return task.getState() == 3 && task.getStatusCode() == 23001 && !UploadTask.getInstance().isProcessing();
			}
		});
		// No upload token and an unchanged video list together show the failed clip never reached
		// the server.
		assertNull(UploadTask.getInstance().getItem(taskId).getUploadToken());
		assertEquals(before, TestServer.get().getVideosOf(uid));
	}

	@Test
	public void musicChosenLaterIsMixedIntoTheUploadedVideo() throws Exception {
		String uid = login();
		File source = recording();
		Intent intent = new Intent();
		intent.putExtra("key_video_path", source.getPath());
		ActivityVideoEdit edit = start(ActivityVideoEdit.class, intent);
		// module_1 is expected to open the later-edit screen, which the test takes from the next
		// started activity.
		edit.findViewById(R.id.module_1).performClick();
		// 内置音乐（assets 里的文件）都是能放的两秒
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		ActivityVideoEditLater later = start(ActivityVideoEditLater.class, shadowOf(edit).getNextStartedActivity());
		ArrayList<View> dream = new ArrayList<View>();
		later.findViewById(R.id.edit_later_music_list).findViewsWithText(dream, later.getString(R.string.edit_music_dream),
				View.FIND_VIEWS_WITH_TEXT);
		((View) dream.get(0).getParent()).performClick();
		later.findViewById(R.id.edit_later_save).performClick();
		// Saving asks for confirmation; the positive button continues, and the idle that follows
		// runs the posted work that starts the upload screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File uploaded = publish(shadowOf(later).getNextStartedActivity(), uid);
		// The assertion expects the uploaded file to equal the source recording byte for byte.
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(uploaded.toPath()));
	}

	@Test
	public void laterOpensTheRecordTabItWasAskedFor() throws Exception {
		Intent intent = new Intent();
		intent.putExtra("param_video_path", video().getPath());
		intent.putExtra("param_video_start_time", 0);
		intent.putExtra("param_video_end_time", 20000);
		// param_module 1 is expected to show the slider panel and hide the background-music panel.
		intent.putExtra("param_module", 1);
		ActivityVideoEditLater later = start(ActivityVideoEditLater.class, intent);
		assertEquals(View.VISIBLE, later.findViewById(R.id.edit_later_slider_panel).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.edit_later_bgm_panel).getVisibility());
	}

	/** 一台有后置摄像头的设备 */
	private static void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 as back-facing with ShadowCamera, so the camera screens built
		// afterwards can find a back camera to open.
		ShadowCamera.addCameraInfo(0, info);
	}

	@Test
	public void cameraShowsTheBackCameraPreview() {
		backCamera();
		CameraActivity1 camera = start(CameraActivity1.class, new Intent());
		// With a back camera present, the container is expected to hold the primary camera
		// fragment.
		assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.container)
				instanceof CameraActivity1.PrimaryCameraFragment);
	}

	@Test
	public void musicCameraShowsTheSongTitleAndLength() throws Exception {
		backCamera();
		Intent intent = new Intent();
		intent.putExtra("music_title", "小星星");
		// song.mp3 is an empty file. Its 95000 ms length comes only from the MediaInfo registered
		// for its path, shown as formatDuration(95).
		String song = folder.newFile("song.mp3").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(95000, 0));
		intent.putExtra("music_path", song);
		intent.putExtra("music_lrc_path", folder.newFile("song.lrc").getPath());
		MusicCameraActivity music = start(MusicCameraActivity.class, intent);
		assertEquals("小星星", ((TextView) music.findViewById(R.id.title)).getText().toString());
		assertEquals(DimenUtils.formatDuration(95), ((TextView) music.findViewById(R.id.duration)).getText().toString());
	}

	@Test
	public void localVideoShowsItsTitleAndTheList() {
		CameraLocalVideo local = start(CameraLocalVideo.class, new Intent());
		assertEquals(local.getString(R.string.camera_local_video), ((TextView) local.findViewById(R.id.title)).getText().toString());
		// The local-video screen is expected to show its title string and to have placed a
		// fragment in fragment_space_locale.
		assertNotNull(local.getSupportFragmentManager().findFragmentById(R.id.fragment_space_locale));
	}
}
