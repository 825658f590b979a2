package com.youku.paike.ui.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestMediaStore;
import com.youku.paike.TestServer;
import com.youku.paike.ui.local.LocalVideo;
import com.youku.paike.ui.local.LocalVideoListView;
import com.youku.paike.ui.personal.PersonalView;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadUtil;
import com.youku.upload.UploadVideo;
import com.youku.upload.statics.YoukuSP;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UploadLocalVideoTest {
	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	@Test
	public void aPickedLocalVideoUploadsWithItsTitleAndPrivacyAndIsListedUnderTheUsersUploads() throws Exception {
		TestMediaStore mediaStore = TestMediaStore.install();
		final File video = videoFile("trip.mp4", 1536 * 1024 + 100);
		// 2016-03-08
		mediaStore.addVideo(video.getPath(), "trip", video.length(), 12000, 1457400000000L, "video/mp4");
		mediaStore.addVideo(video.getPath() + ".avi", "skipped", 10, 1000, 1457400000000L, "video/avi");

		// the shoot anchor's "local video" lists the device's videos by month over the tabs
		final Activity activity = Screens.launch();
		Dialog selector = Screens.tapShootAnchor(activity);
		Screens.tap(selector.getWindow().getDecorView(), R.id.camera__camera_selector_view__localvideo);
		assertFalse(selector.isShowing());
		Screens.awaitPage(activity, LocalVideoListView.class);
		Screens.awaitText(activity, "trip", "2016年03月");
		assertNull(Screens.findShownText(activity, "skipped"));
		// the grid cell holding the item takes the tap
		((View) Screens.findShownText(activity, "trip").getParent().getParent()).performClick();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VideoUploadActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, started.requestCode);
		LocalVideo picked = started.intent.getParcelableExtra("LOCAL_VIDEO_INFO");
		assertEquals(video.getPath(), picked.getFilePath());

		final List<JSONObject> broadcasts = listenToUploads();

		final VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, started.intent).setup().get();
		EditText title = (EditText) upload.findViewById(R.id.title);
		assertEquals("trip", title.getText().toString());
		title.setText("春天的旅行");
		upload.findViewById(R.id.privacy_friend).performClick();
		upload.findViewById(R.id.submit).performClick();

		// not logged in yet: the app asks for a login, then the upload starts
		String phone = Login.registerNewUserWhenAsked();
		awaitFinishing(upload);
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, shadowOf(upload).getResultCode());
		assertTrue(shadowOf(upload).getResultIntent().getBooleanExtra("result", false));

		// the upload screen's result closes the local video list and switches to the Personal tab
		shadowOf(activity).receiveResult(started.intent, shadowOf(upload).getResultCode(),
				shadowOf(upload).getResultIntent());
		Screens.awaitPage(activity, PersonalView.class);
		Await.until("the local video list closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Screens.find(activity.getWindow().getDecorView(), LocalVideoListView.class) == null;
			}
		});

		String vid = awaitCommitted(phone, broadcasts);
		assertEquals("春天的旅行", TestServer.get().getVideo(vid).get("title"));
		assertEquals("friend", TestServer.get().getVideo(vid).get("publicType"));
		assertArrayEquals(Files.readAllBytes(video.toPath()),
				Files.readAllBytes(TestServer.get().getUploadedFile(vid).toPath()));
		JSONObject done = broadcasts.get(broadcasts.size() - 1);
		assertEquals(100, done.getInt("progress"));
		assertEquals(vid, done.getString("vid"));
		// the Personal tab lists it among the user's videos
		Screens.awaitText(activity, "春天的旅行");
	}

	/**
	 * Upload only on Wi-Fi (the setting page's choice): off Wi-Fi a submitted upload waits in the
	 * queue, sending nothing, until any network is allowed again. The video is password protected.
	 */
	@Test
	public void offWifiAWifiOnlyUploadWaitsUntilAnyNetworkIsAllowed() throws Exception {
		File file = videoFile("walk.mp4", 600 * 1024);
		YoukuSP.setUploadModeState(1);
		Screens.switchWifi(false);
		final List<JSONObject> broadcasts = listenToUploads();

		VideoUploadActivity upload = openUpload(file, "walk");
		upload.findViewById(R.id.privacy_pwd).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("abc123");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		upload.findViewById(R.id.submit).performClick();
		String phone = Login.registerNewUserWhenAsked();
		awaitFinishing(upload);

		// What the job promises, not one state of the task: whether it waits at 0 (to mix) or at 2
		// (to upload) depends on which lands last, confirm's write or the mix thread's. Either way
		// nothing runs, the server has nothing, the task is still listed and the last word is
		// 22002 (the setting forbids it) or 22003 (not on Wi-Fi).
		final String uid = TestServer.get().getUid(phone);
		Await.until("the upload waits for Wi-Fi", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (broadcasts.isEmpty() || UploadTask.getInstance().isProcessing()
						|| !TestServer.get().getVideosOf(uid).isEmpty()) {
					return false;
				}
				String taskId = broadcasts.get(0).optString("taskId");
				boolean listed = false;
				for (JSONObject each : UploadTask.getInstance().getUploadedTaskQueue()) {
					listed |= taskId.equals(each.optString("taskId"));
				}
				return listed && (lastStatus(broadcasts) == 22002 || lastStatus(broadcasts) == 22003);
			}
		});

		// the setting page switches to any network and runs the queue again
		YoukuSP.setUploadModeState(0);
		UploadTask.getInstance().execute();
		String vid = awaitCommitted(phone, broadcasts);
		assertEquals("walk", TestServer.get().getVideo(vid).get("title"));
		assertEquals("password", TestServer.get().getVideo(vid).get("publicType"));
	}

	/**
	 * A tap on the running upload (the Personal tab's list) pauses it part way; a second tap
	 * resumes it, and the server ends up with the whole file.
	 */
	@Test
	public void aPausedUploadResumesAndTheServerGetsTheWholeFile() throws Exception {
		File file = videoFile("long.mp4", 32 * 1024 * 1024 + 1);
		final List<JSONObject> broadcasts = listenToUploads();

		VideoUploadActivity upload = openUpload(file, "long");
		upload.findViewById(R.id.submit).performClick();
		String phone = Login.registerNewUserWhenAsked();
		awaitFinishing(upload);

		// some slices are in: pause (MyVideoAdapter calls this for a running upload)
		UploadVideo running;
		long end = System.currentTimeMillis() + 20000;
		while ((running = UploadTask.getInstance().getUploadingTask()) == null || running.getProgress() <= 1) {
			assertTrue("the upload makes progress", System.currentTimeMillis() < end);
			Thread.yield();
		}
		final String taskId = running.getTaskId();
		UploadTask.getInstance().pause(taskId);
		Await.until("the upload is paused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !UploadTask.getInstance().isUploading() && lastStatus(broadcasts) == 20005
						&& UploadTask.getInstance().getItem(taskId).getState() == UploadVideo.STATE_PAUSE;
			}
		});
		String uid = TestServer.get().getUid(phone);
		assertTrue(TestServer.get().getVideosOf(uid).isEmpty());

		UploadTask.getInstance().execute(taskId);
		String vid = awaitCommitted(phone, broadcasts);
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(TestServer.get().getUploadedFile(vid).toPath()));
	}

	/**
	 * The upload library's own notification for a confirmed task: its id is the task id, and a
	 * task still sending (status 20003) shows the running icon.
	 */
	@Test
	public void aConfirmedTaskIsShownInItsNotification() {
		UploadVideo video = new UploadVideo("trip", "/sdcard/trip.mp4").setTaskId("7").setStatusCode(20003);
		video.setConfirm(true);
		video.setProgress(40);
		UploadUtil.updateNotification(video, "40%");
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(7);
		assertNotNull(shown);
		assertEquals(android.R.drawable.stat_sys_upload, shown.icon);
	}

	private static List<JSONObject> listenToUploads() {
		final List<JSONObject> broadcasts = new ArrayList<JSONObject>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					broadcasts.add(new JSONObject(intent.getStringExtra("data")));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}, new IntentFilter("UPLOAD_TASK_UI_BROADCAST"));
		return broadcasts;
	}

	private static int lastStatus(List<JSONObject> broadcasts) {
		return broadcasts.isEmpty() ? 0 : broadcasts.get(broadcasts.size() - 1).optInt("statusCode");
	}

	private static void awaitFinishing(final Activity activity) {
		Await.until("the upload screen is done", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** Waits until the new user's upload is committed and announced; returns its vid. */
	private static String awaitCommitted(String phone, final List<JSONObject> broadcasts) {
		final String uid = TestServer.get().getUid(phone);
		Await.until("the upload is committed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestServer.get().getVideosOf(uid).isEmpty() && lastStatus(broadcasts) == 20004;
			}
		});
		return TestServer.get().getVideosOf(uid).get(0);
	}

	/** The upload screen for a video on the device, with the intent LocalVideoListView builds. */
	private static VideoUploadActivity openUpload(File file, String title) {
		LocalVideo video = new LocalVideo();
		video.filePath = file.getPath();
		video.title = title;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("LOCAL_VIDEO_INFO", video);
		intent.putExtras(bundle);
		return Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
	}

	private static File videoFile(String name, int size) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		File file = new File(dir, name);
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}
}
