/*
 * Drives the short camera screen through its recording flow on Robolectric, with a fake microphone
 * and fake preview frames. Each test gets a phone with a back camera from CameraTests and a
 * microphone that paces itself like a real one. It then opens the screen from the shoot anchor and
 * hands the surface callbacks a created surface so the camera starts previewing. Next it uses hold
 * to press the screen while feeding frames. The recorded file is judged by its size against the
 * frames fed, and the hand-over to upload is checked through CameraTests. Hold runs on real time,
 * so each test takes several seconds.
 */
package com.youku.paike.camera.camera8s;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.youku.paike.Await;
import com.youku.paike.TestServer;
import com.youku.paike.camera.CameraTests;
import com.youku.paike.camera.R;
import com.youku.paike.ui.camera.PkCamera8sActivity;
import com.youku.paike.ui.local.LocalVideo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Every test in the class gets ShadowFocusingCamera in place of the stock camera shadow, so each
 * Camera.getParameters call goes through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Camera8sActivityTest.ShadowFocusingCamera.class)
public class Camera8sActivityTest {

	@BeforeClass
	public static void startServer() {
		// Called once before either test runs, so whatever it prepares is there for both tests.
		TestServer.get();
	}

	/** 真机的相机总有对焦模式，宿主的相机参数里没有，这里补上 */
	@Implements(Camera.class)
	public static class ShadowFocusingCamera extends ShadowCamera {
		@Implementation
		protected Camera.Parameters getParameters() {
			Camera.Parameters parameters = super.getParameters();
			// Only a null list is filled in, so focus modes already set on the parameters are
			// kept.
			if (parameters.getSupportedFocusModes() == null) {
				Shadow.<ShadowParameters> extract(parameters).setSupportedFocusModes(
						Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			return parameters;
		}
	}

	@Before
	public void setUpDevice() {
		CameraTests.setUpPhoneWithBackCamera();
		// 麦克风按 44100Hz 单声道 16 位的速度送出声音，宿主默认的音源不等待
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					// The sleep is the byte count over 88200 bytes a second; a 4410-byte read
					// waits 4410*1000/88200 = 50 ms before reporting the whole buffer as read.
					Thread.sleep(sizeInBytes * 1000L / (44100 * 2));
				} catch (InterruptedException e) {
					// An interrupted read reports zero bytes instead of throwing.
					return 0;
				}
				return sizeInBytes;
			}
		});
	}

	@Test
	public void shortCameraRecordsWhileHeldAndHandsTheVideoToUpload() throws Exception {
		// 拍摄按钮的对话框里选“8秒视频”
		Intent camera8s = CameraTests.openFromShootAnchor(com.youku.paike.R.id.camera__camera_selector_view__8s,
				PkCamera8sActivity.class);
		// setup() takes the screen through create, start and resume, so its views exist for the
		// lookups below.
		ActivityController<PkCamera8sActivity> controller = Robolectric.buildActivity(PkCamera8sActivity.class, camera8s)
				.setup();
		final PkCamera8sActivity activity = controller.get();
		CustomSurfaceView surfaceView = (CustomSurfaceView) activity.findViewById(R.id.surfaceView);
		// The fake holder does not announce a surface on its own, so each registered callback is
		// told of one by hand; the isPreviewing check below relies on this.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		ShadowCamera camera = shadowOf(surfaceView.camera);
		assertTrue(camera.isPreviewing());

		// 按住屏幕 4 秒（录满 3 秒才可下一步；程序按真实时间计时，多留的一秒给慢机器上计时线程的间隔），
		// 其间相机送来预览帧
		hold(activity, camera, 4000);

		final View next = activity.findViewById(R.id.next);
		// Polled because the button only shows once the screen's own timer has counted three
		// seconds, which may trail the end of the press.
		Await.until("next is offered after 3 seconds", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return next.getVisibility() == View.VISIBLE;
			}
		});
		next.performClick();
		Intent upload = CameraTests.awaitUpload(activity);
		LocalVideo local = upload.getParcelableExtra("LOCAL_VIDEO_INFO");
		File video = new File(local.getFilePath());
		// The path goes in the message so a failure shows where the file went; the directory name
		// is matched exactly as the program spells it.
		assertTrue(video.getPath(), video.getPath().startsWith(
				Environment.getExternalStorageDirectory() + "/youku/paike/camear8s/"));
		// A file larger than width*height bytes holds more than one frame's luma plane, not just
		// container headers.
		assertTrue(video.length() > Constant.width * Constant.height);

		CameraTests.assertTheUploadResultGoesBack(activity, upload);

		// 退出动画结束后释放录音
		controller.pause().stop().destroy();
		// Advances the main looper clock by one second, so work posted with a delay while closing
		// runs before the test ends.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void recordingGoesOnWhenLeavingIsCancelledAfterThreeSeconds() throws Exception {
		Intent camera8s = CameraTests.openFromShootAnchor(com.youku.paike.R.id.camera__camera_selector_view__8s,
				PkCamera8sActivity.class);
		ActivityController<PkCamera8sActivity> controller = Robolectric.buildActivity(PkCamera8sActivity.class, camera8s)
				.setup();
		final PkCamera8sActivity activity = controller.get();
		CustomSurfaceView surfaceView = (CustomSurfaceView) activity.findViewById(R.id.surfaceView);
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surfaceView.getHolder());
		}
		ShadowCamera camera = shadowOf(surfaceView.camera);

		// 录满 3 秒后按返回，问是否放弃时选“取消”，再按住 1 秒
		int frames = hold(activity, camera, 4000);
		// Only the key-up is sent; that alone makes the screen ask about leaving.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Await.until("leaving is asked about", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog is itself an AlertDialog, so it is excluded in case a progress
				// dialog is the latest one.
				return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work that the cancel posted before the screen is pressed again.
		shadowOf(activity.getMainLooper()).idle();
		// Frames from both presses are summed; at one frame per 250 ms, 4000 ms and 1000 ms give
		// about 16 + 4 = 20 frames.
		frames += hold(activity, camera, 1000);

		// 下一步交出的视频里有两次按住时送来的全部画面
		activity.findViewById(R.id.next).performClick();
		LocalVideo local = CameraTests.awaitUpload(activity).getParcelableExtra("LOCAL_VIDEO_INFO");
		File video = new File(local.getFilePath());
		// The bound is the raw size of every frame fed, at 1.5 bytes per pixel; the message shows
		// both the size and the frame count when it fails.
		assertTrue(video.length() + " bytes for " + frames + " frames",
				video.length() > (long) frames * Constant.width * Constant.height * 3 / 2);

		controller.pause().stop().destroy();
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 按住屏幕这么久，其间相机每 250 毫秒送来一帧预览；返回送来的帧数 */
	private static int hold(PkCamera8sActivity activity, ShadowCamera camera, long millis) throws InterruptedException {
		// Both touch events share this down time, which is how Android ties an UP to its DOWN.
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, 300, 0));
		int frames = 0;
		// Wall-clock time is used because the screen counts recording time in real time; a frame
		// goes out at once and then every 250 ms, so 4000 ms gives about 16 frames.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each frame is a zero-filled buffer of width*height*3/2 bytes, the size of one YUV
			// 4:2:0 preview frame.
			camera.invokePreviewCallback(new byte[Constant.width * Constant.height * 3 / 2]);
			frames++;
			Thread.sleep(250);
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 160, 300, 0));
		return frames;
	}
}
