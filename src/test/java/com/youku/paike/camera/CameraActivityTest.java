package com.youku.paike.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.youku.paike.Await;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.ui.camera.PkCameraActivity;
import com.youku.paike.ui.local.LocalVideo;
import com.youku.paike.ui.upload.VideoUploadActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
		Activity paiKe = Screens.launch();
		Dialog selector = Screens.tapShootAnchor(paiKe);
		Screens.tap(selector.getWindow().getDecorView(), com.youku.paike.R.id.camera__camera_selector_view__standard);
		ShadowActivity.IntentForResult launch = shadowOf(paiKe).getNextStartedActivityForResult();
		assertEquals(PkCameraActivity.class.getName(), launch.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, launch.requestCode);

		ActivityController<PkCameraActivity> controller = Robolectric.buildActivity(PkCameraActivity.class, launch.intent)
				.setup();
		final PkCameraActivity activity = controller.get();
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
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(VideoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, upload.requestCode);
		LocalVideo video = upload.intent.getParcelableExtra("LOCAL_VIDEO_INFO");
		assertTrue(video.getFilePath(), video.getFilePath().startsWith(
				Environment.getExternalStorageDirectory() + "/youku/paike/"));
		assertTrue(video.getFilePath(), video.getFilePath().endsWith(".mp4"));
		assertEquals(View.GONE, chronometer.getVisibility());

		// 上传页的结果转给打开相机的界面，相机随之关闭
		Intent result = new Intent().putExtra("result", true);
		shadowOf(activity).receiveResult(upload.intent, PaiKeActivity.REQUEST_CODE_UPLOAD, result);
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("result", false));
		assertTrue(activity.isFinishing());
	}
}
