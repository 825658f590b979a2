/*
 * Tests browsing and syncing a connected HpDevice's media. openVideos connects through
 * DeviceScreens, waits until the browser lists the video (2) and photo (1) categories, and enters
 * the videos. awaitItem finds a grid item by its Media tag's mName. The sync tests compare the
 * phone's copy byte for byte with the device's file and check the items' sync labels. The copy is
 * written to an HP-Sim folder inside PaiKeEnv's download-for-device directory. The store-page test
 * never connects, so the Device tab shows no connected device.
 */
package com.youku.paike.ui.device;

import static com.youku.paike.Screens.awaitPage;
import static com.youku.paike.Screens.findText;
import static com.youku.paike.Screens.tap;
import static com.youku.paike.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.yk.heplus.HePlusTests;
import com.yk.heplus.domain.Media;
import com.yk.heplus.web.download.DownloadListener;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadTask;
import com.yk.heplus.web.download.IDownloadTask;
import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;
import com.youku.paike.Await;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.ui.common.VideoPlayerActivity;
import com.youku.paike.ui.core.VerProgressDialog;
import com.youku.paike.ui.core.YesNoDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import device.HpDevice;

/**
 * Browsing a connected device's media by category, playing and syncing it to the phone: the HP
 * device stand-in (two videos and a photo) on 127.0.0.1, its fixed ports started and stopped per
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceMediaTest {
	private HpDevice mHpDevice;

	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	@Before
	public void setUp() throws Exception {
		// The HpDevice must be up on its fixed ports before the app can reach the joined network's
		// gateway.
		mHpDevice = HpDevice.start("127.0.0.1");
		HePlusTests.joinWifi("HP-Sim-0001", "127.0.0.1");
	}

	@After
	public void tearDown() {
		// Stopping the device frees its fixed ports for the next test, and awaitDeviceGone waits
		// until the app has dropped the connection.
		mHpDevice.stop();
		HePlusTests.awaitDeviceGone();
	}

	@Test
	public void aUserSyncsOneOfTwoVideosWhichThenPlaysFromThePhone() throws Exception {
		Activity activity = DeviceScreens.launchOnDeviceTab();
		final VideoCategoryView videos = openVideos(activity);
		View synced = awaitItem(videos, "VID_0002.mp4");
		tap(synced, R.id.device__video_browser_item_view__check);
		// The sync action is found by its label within the category page, after one item's check
		// box was ticked.
		findText(videos, activity.getString(R.string.general__share__sync)).performClick();

		// The expected copy sits in a folder named after the device model, under the
		// download-for-device directory, keeping the device's file name.
		final File local = new File(new File(PaiKeEnv.get().getDownloadForDeviceDir(), "HP-Sim"), "VID_0002.mp4");
		Await.until("the video is synced and the upload offered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A finished sync is followed by a YesNoDialog offering an upload, so the wait
				// needs both the file and that dialog showing.
				return local.exists() && Screens.latestDialog() instanceof YesNoDialog
						&& Screens.latestDialog().isShowing();
			}
		});
		assertArrayEquals(mHpDevice.getFile("video/VID_0002.mp4"), Files.readAllBytes(local.toPath()));
		Dialog offer = Screens.latestDialog();
		assertEquals(activity.getString(R.string.general__share__to_youku),
				text(offer.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__title));
		// Cancel declines the upload, leaving the synced copy in place.
		tap(offer.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__cancel);

		synced = awaitItem(videos, "VID_0002.mp4");
		// After syncing, the item shows the synced label and hides its check box. The item that
		// was never synced keeps its sync label invisible.
		assertEquals(activity.getString(R.string.general__share__synced), text(synced, R.id.device__video_browser_item_view__sync));
		assertEquals(View.INVISIBLE, synced.findViewById(R.id.device__video_browser_item_view__check).getVisibility());
		assertEquals(View.INVISIBLE, awaitItem(videos, "VID_0001.mp4")
				.findViewById(R.id.device__video_browser_item_view__sync).getVisibility());

		// The synced video plays from the phone, the other from the device.
		((View) synced.getParent()).performClick();
		// Clicking the synced item's cell starts VideoPlayerActivity with the local path in the
		// uri extra.
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(local.getAbsolutePath(), play.getStringExtra("uri"));
		// Building the player from that Intent confirms the VideoView got the local path and was
		// started.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.general__video_player_view__surface);
		assertEquals(local.getAbsolutePath(), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		((View) awaitItem(videos, "VID_0001.mp4").getParent()).performClick();
		// The unsynced video plays from the device over HTTP on port 8080.
		assertEquals("http://127.0.0.1:8080/video/VID_0001.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
	}

	@Test
	public void aSyncCancelledMidwayShowsHowFarItGotAndTheNextSyncGoesOnFromThere() throws Exception {
		final Activity activity = DeviceScreens.launchOnDeviceTab();
		final VideoCategoryView videos = openVideos(activity);
		// The user cancels at the first data: the task is paused on the download thread, as the
		// progress dialog's cancel pauses it.
		final long[] pausedAt = { -1 };
		// pausedAt starts at -1, meaning no data yet. The first data callback pauses the task on
		// the download thread and records how many bytes had arrived; every later callback is
		// ignored.
		DownloadManager.get().addDownloadListener(new DownloadListener() {
			@Override
			public void onTaskDataArrived(IDownloadTask task) {
				if (pausedAt[0] < 0) {
					DownloadManager.get().pauseTask((DownloadTask) task);
					pausedAt[0] = task.getDownloadedLength();
				}
			}

			@Override
			public void onTaskStatusChanged(IDownloadTask task, TaskStatus newStatus) {
			}

			@Override
			public void onTaskStateChanged(IDownloadTask task, TaskState newState) {
			}
		}, null);
		tap(awaitItem(videos, "VID_0001.mp4"), R.id.device__video_browser_item_view__check);
		findText(videos, activity.getString(R.string.general__share__sync)).performClick();
		Await.until("the download is paused", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pausedAt[0] >= 0;
			}
		});
		// The sync shows a VerProgressDialog, and cancelling it after the pause leaves the task
		// partly done.
		final Dialog progress = Screens.latestDialog();
		assertTrue(progress instanceof VerProgressDialog);
		progress.cancel();

		Await.until("the item shows how far its sync got", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label must read the downloaded text followed by ": " and a whole percentage,
				// for example 37%.
				View item = awaitItem(videos, "VID_0001.mp4");
				return item.findViewById(R.id.device__video_browser_item_view__sync).getVisibility() == View.VISIBLE
						&& text(item, R.id.device__video_browser_item_view__sync).matches(
								activity.getString(R.string.general__share__downloaded) + ": \\d+%");
			}
		});
		final File local = new File(new File(PaiKeEnv.get().getDownloadForDeviceDir(), "HP-Sim"), "VID_0001.mp4");
		// A partial download leaves nothing under the final file name.
		assertFalse(local.exists());

		// Syncing again must continue from the paused task. Once complete, the file matches the
		// device's bytes and the manager holds no tasks.
		tap(awaitItem(videos, "VID_0001.mp4"), R.id.device__video_browser_item_view__check);
		findText(videos, activity.getString(R.string.general__share__sync)).performClick();
		Await.until("the video is synced", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return local.exists() && activity.getString(R.string.general__share__synced).equals(
						text(awaitItem(videos, "VID_0001.mp4"), R.id.device__video_browser_item_view__sync));
			}
		});
		assertArrayEquals(mHpDevice.getFile("video/VID_0001.mp4"), Files.readAllBytes(local.toPath()));
		assertEquals(0, DownloadManager.get().getAllTasks().length);
	}

	@Test
	public void withNoDeviceTheDeviceTabOpensTheDeviceStorePage() {
		Activity activity = DeviceScreens.launchOnDeviceTab();
		DeviceListView tab = Screens.find(activity.getWindow().getDecorView(), DeviceListView.class);
		// With no device connected, the header offers the store button instead of a device.
		assertTrue(tab.findViewById(R.id.device__list_header_view__store).isShown());
		tap(tab, R.id.device__list_header_view__store);
		final WebView page = awaitPage(activity, WebView.class);
		Await.until("the store page loads", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The store page is TestServer's base URL plus /mall, read from the WebView's
				// shadow.
				return (TestServer.get().getBaseUrl() + "/mall").equals(shadowOf(page).getLastLoadedUrl());
			}
		});
	}

	/** Device tab, connect, the dialog's "show videos", then the video category. */
	private static VideoCategoryView openVideos(Activity activity) {
		// The categories arrive from the device, so both labels are awaited before tapping. The
		// label's grandparent is the cell that takes the tap.
		Dialog dialog = DeviceScreens.connectFromDialog(activity);
		tap(dialog.getWindow().getDecorView(), R.id.device__connect_dialog_view__device_show_videoes);
		final VideoBrowserView browser = awaitPage(activity, VideoBrowserView.class);
		final View[] row = new View[1];
		Await.until("the device's categories are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				row[0] = findText(browser, "视频(2)");
				return row[0] != null && findText(browser, "照片(1)") != null;
			}
		});
		// The row's cell, which takes the tap.
		((View) row[0].getParent().getParent()).performClick();
		return awaitPage(activity, VideoCategoryView.class);
	}

	/** The grid item showing the media of the given name. */
	private static View awaitItem(final VideoCategoryView videos, final String name) {
		// item[0] is reset at the start of each poll, and each poll scans every item, skipping
		// null views and tags that are not Media. If several items match, the last one is kept.
		final View[] item = new View[1];
		Await.until("the item " + name + " shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				item[0] = null;
				for (int i = 0; i < videos.getItemCount(); i++) {
					View view = videos.getItemView(i);
					if (view != null && view.getTag() instanceof Media && name.equals(((Media) view.getTag()).mName)) {
						item[0] = view;
					}
				}
				return item[0] != null;
			}
		});
		assertNotNull(item[0]);
		// The item must also be on screen, not just present in the grid.
		assertTrue(item[0].isShown());
		return item[0];
	}
}
