package com.youku.paike.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.paike.Await;
import com.youku.paike.TestServer;
import com.youku.paike.ui.camera.PkCameraActivity;
import com.youku.paike.ui.local.LocalVideo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	@Before
	public void setUpDevice() {
		CameraTests.setUpPhoneWithBackCamera();
		// Both qualities are registered with the same arguments, so either lookup finds a profile.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 1536000, 30, 640, 480,
						3, 65536, 44100, 1));
		// 普清直接用 480P 的配置，不必靠反射复制 QUALITY_HIGH（宿主给 CamcorderProfile 多加了构造函数）
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 1536000, 30, 640, 480,
						3, 65536, 44100, 1));
	}

	@Test
	public void standardCameraRecordsAndHandsTheVideoToUpload() {
		// 拍摄按钮的对话框里选“拍摄视频”
		Intent camera = CameraTests.openFromShootAnchor(com.youku.paike.R.id.camera__camera_selector_view__standard,
				PkCameraActivity.class);
		final PkCameraActivity activity = Robolectric.buildActivity(PkCameraActivity.class, camera).setup().get();
		SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.mSurfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		// Robolectric's fake surface holder does not create a surface by itself. Each callback the
		// activity registered is told the surface exists, which lets the preview start.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		final View coverUp = activity.findViewById(R.id.mLayoutCameraAnimUp);
		Await.until("the preview starts and the cover opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A negative y means the upper cover has moved up past the top edge, opened.
				return coverUp.getY() < 0;
			}
		});

		View record = activity.findViewById(R.id.mBtnRecord);
		final View chronometer = activity.findViewById(R.id.mLayoutChronometer);
		record.performClick();
		Await.until("the recording starts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chronometer.getVisibility() == View.VISIBLE;
			}
		});
		// Advances three seconds of main-looper time between start and stop, so the recording has
		// a length.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

		record.performClick();
		// The second tap stops the recording, and the upload screen's Intent is awaited.
		Intent upload = CameraTests.awaitUpload(activity);
		LocalVideo video = upload.getParcelableExtra("LOCAL_VIDEO_INFO");
		assertTrue(video.getFilePath(), video.getFilePath().startsWith(
				Environment.getExternalStorageDirectory() + "/youku/paike/"));
		assertTrue(video.getFilePath(), video.getFilePath().endsWith(".mp4"));
		// The chronometer is hidden again once recording stops.
		assertEquals(View.GONE, chronometer.getVisibility());

		CameraTests.assertTheUploadResultGoesBack(activity, upload);
	}
}
