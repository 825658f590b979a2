package com.youku.paike.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.paike.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraActivityTest {

	/** 把录好的视频路径记下来，代替 PkCameraActivity 的上传跳转 */
	public static class RecordingCameraActivity extends CameraActivity {
		volatile String uploadedPath;

		@Override
		public void gotoUploadVideo(String videoPath) {
			uploadedPath = videoPath;
		}
	}

	@Before
	public void setUpDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH, 2, 2, 1536000, 30, 640, 480,
						3, 65536, 44100, 1));
	}

	@Test
	public void standardCameraRecordsAndHandsTheVideoToUpload() {
		ActivityController<RecordingCameraActivity> controller = Robolectric.buildActivity(RecordingCameraActivity.class)
				.setup();
		final RecordingCameraActivity activity = controller.get();
		SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.mSurfaceView);
		SurfaceHolder holder = surfaceView.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		final View coverUp = activity.findViewById(R.id.mLayoutCameraAnimUp);
		Await.until("the preview starts and the cover opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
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
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

		record.performClick();
		Await.until("the recording reaches the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.uploadedPath != null;
			}
		});
		assertTrue(activity.uploadedPath, activity.uploadedPath.startsWith(
				Environment.getExternalStorageDirectory() + "/youku/paike/"));
		assertTrue(activity.uploadedPath, activity.uploadedPath.endsWith(".mp4"));
		assertEquals(View.GONE, chronometer.getVisibility());
	}
}
