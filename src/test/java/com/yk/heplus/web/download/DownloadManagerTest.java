/*
 * Robolectric test of DownloadManager against an HpDevice serving files on free local ports,
 * reached through the DownloadService that DeviceManager.startup starts. One test pauses and
 * restarts a task mid-download from a listener, then checks that the finished file equals the
 * device's bytes. The other checks that a missing file fails with HTTP_ERROR and a wrong expected
 * MD5 fails with MD5_MISMATCH. Tasks run on the download thread, so each test waits on task state
 * through Await.until.
 */
package com.yk.heplus.web.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.yk.heplus.HePlusTests;
import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;
import com.youku.paike.Await;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.HpDevice;

/**
 * Downloads through DownloadManager (started by DeviceManager.startup's DownloadService) from the
 * HP device stand-in's file port, here on free ports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
	private static final String HOST = "127.0.0.1";
	private HpDevice mHpDevice;
	private String mFileBase;

	@Before
	public void setUp() throws Exception {
		// The file port is kept to build mFileBase; the other two ports only need to be free.
		int filePort = HePlusTests.freePort(HOST);
		mHpDevice = HpDevice.start(HOST, HePlusTests.freePort(HOST), filePort, HePlusTests.freePort(HOST));
		mFileBase = "http://" + HOST + ":" + filePort + "/";
		HePlusTests.startLibrary();
		// Robolectric only records the service start, so the service is created here before any
		// task is added.
		HePlusTests.createStartedDownloadService();
	}

	@After
	public void tearDown() {
		mHpDevice.stop();
	}

	@Test
	public void aTaskPausedAndStartedAgainGoesOnFromItsBreakpoint() throws Exception {
		File target = new File(HePlusTests.app().getFilesDir(), "VID_0001.mp4.temp");
		byte[] expected = mHpDevice.getFile("video/VID_0001.mp4");
		final long[] pausedAt = { -1 };
		// Runs on the download thread, while the task is still downloading: as a new sync does, the
		// task is paused and at once started again.
		DownloadManager.get().addDownloadListener(new DownloadListener() {
			@Override
			public void onTaskDataArrived(IDownloadTask task) {
				// Acts only on the first data callback, so later callbacks after the restart let
				// the download run to the end.
				if (pausedAt[0] < 0) {
					DownloadManager.get().pauseTask((DownloadTask) task);
					// Recorded right after the pause. The final assert needs it strictly between 0
					// and the file size, which proves the task resumed from a mid-file breakpoint.
					pausedAt[0] = task.getDownloadedLength();
					assertEquals(TaskStatus.PAUSED, task.getTaskStatus());
					DownloadManager.get().startTask((DownloadTask) task);
				}
			}

			@Override
			public void onTaskStatusChanged(IDownloadTask task, TaskStatus newStatus) {
			}

			@Override
			public void onTaskStateChanged(IDownloadTask task, TaskState newState) {
			}
		}, null);

		DownloadTask task = DownloadManager.get().addTask(request("video/VID_0001.mp4", target, ""));
		DownloadManager.get().startTask(task);
		awaitState(task, TaskState.SUCCEEDED);

		assertTrue("paused at " + pausedAt[0], pausedAt[0] > 0 && pausedAt[0] < expected.length);
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aMissingFileOrAnotherMd5FailsTheTask() throws Exception {
		File target = new File(HePlusTests.app().getFilesDir(), "missing.mp4.temp");
		DownloadTask missing = DownloadManager.get().addTask(request("video/missing.mp4", target, ""));
		DownloadManager.get().startTask(missing);
		awaitState(missing, TaskState.FAILED);
		assertEquals(DownloadFailCode.HTTP_ERROR, missing.getFailCode());

		File other = new File(HePlusTests.app().getFilesDir(), "VID_0002.mp4.temp");
		// The expected MD5 is that of a single zero byte, which differs from the file's content,
		// so the task must fail after downloading.
		DownloadTask mismatch = DownloadManager.get().addTask(request("video/VID_0002.mp4", other, md5(new byte[1])));
		DownloadManager.get().startTask(mismatch);
		awaitState(mismatch, TaskState.FAILED);
		assertEquals(DownloadFailCode.MD5_MISMATCH, mismatch.getFailCode());
	}

	private DownloadRequest request(String path, File target, String md5) {
		DownloadRequest request = new DownloadRequest();
		request.mTag = "DEV_SYNC_MEDIA";
		request.mTitle = path.substring(path.lastIndexOf('/') + 1);
		request.mUserValue = request.mTitle;
		// Example: the path video/VID_0001.mp4 gives the title and user value VID_0001.mp4 and a
		// source URL under mFileBase.
		request.mSourceUri = mFileBase + path;
		request.mTargetUri = target.getAbsolutePath();
		request.mMd5 = md5;
		return request;
	}

	private static void awaitState(final DownloadTask task, final TaskState state) {
		Await.until("the task is " + state, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return task.getTaskState() == state;
			}
		});
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// Formats the signed byte directly: %02x on a negative Byte prints its unsigned value
			// (for example, -1 as ff), so no 0xff mask is needed.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
