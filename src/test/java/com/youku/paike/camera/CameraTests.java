package com.youku.paike.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;

import com.youku.paike.Await;
import com.youku.paike.PaiKeActivity;
import com.youku.paike.Screens;
import com.youku.paike.TestMediaStore;
import com.youku.paike.ui.upload.VideoUploadActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What both camera tests share: the phone as the cameras need it, opening a camera from the
 * program's shoot anchor, and the camera's hand-over to the upload screen and back.
 */
public final class CameraTests {

	/** A back camera, external storage mounted with free space, and a media store that takes the recordings in. */
	public static void setUpPhoneWithBackCamera() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		TestMediaStore.install();
	}

	/**
	 * Starts the program and picks this option in the shoot anchor's dialog; returns the intent of
	 * the camera it starts, for an upload result.
	 */
	public static Intent openFromShootAnchor(int optionId, Class<? extends Activity> camera) {
		Activity paiKe = Screens.launch();
		Dialog selector = Screens.tapShootAnchor(paiKe);
		Screens.tap(selector.getWindow().getDecorView(), optionId);
		ShadowActivity.IntentForResult started = shadowOf(paiKe).getNextStartedActivityForResult();
		assertEquals(camera.getName(), started.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, started.requestCode);
		return started.intent;
	}

	/** Waits until the camera starts the upload screen for a result; returns the upload screen's intent. */
	public static Intent awaitUpload(final Activity camera) {
		Await.until("the recording reaches the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(camera).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult upload = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(VideoUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, upload.requestCode);
		return upload.intent;
	}

	/** The upload screen's result goes on to the screen that opened the camera, and the camera closes. */
	public static void assertTheUploadResultGoesBack(Activity camera, Intent upload) {
		shadowOf(camera).receiveResult(upload, PaiKeActivity.REQUEST_CODE_UPLOAD, new Intent().putExtra("result", true));
		assertEquals(PaiKeActivity.REQUEST_CODE_UPLOAD, shadowOf(camera).getResultCode());
		assertTrue(shadowOf(camera).getResultIntent().getBooleanExtra("result", false));
		assertTrue(camera.isFinishing());
	}

	private CameraTests() {
	}
}
