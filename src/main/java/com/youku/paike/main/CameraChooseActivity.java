/*
 * Presents a chooser screen of four image buttons that share one click listener: the 8-second
 * camera, the regular camera, local video import, and a close button. Each launch path logs an
 * analytics event with the session uid. It then starts its target screen where it can and finishes
 * the chooser, so back does not return here. Closing by button or by back slides the screen out
 * toward the bottom, and onResume and onPause open and close the analytics page session.
 */
package com.youku.paike.main;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraActivity;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.camera.camera8s.Camera8sActivity;
import com.youku.paike.users.UserSession;

public class CameraChooseActivity extends BaseActivity {

	private ImageView camera8sButton;
	private ImageView cameraButton;
	private ImageView shootButton;
	private ImageView localVideoButton;

	@Override
	public void initView() {
		// The no-title feature has to be requested before setContentView adds content, otherwise
		// the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera_choose);
		camera8sButton = (ImageView) findViewById(R.id.activity_camera_choose_8s_button);
		cameraButton = (ImageView) findViewById(R.id.activity_camera_choose_camera_button);
		localVideoButton = (ImageView) findViewById(R.id.activity_camera_choose_localvedio_button);
		shootButton = (ImageView) findViewById(R.id.activity_camera_choose_shoot_button);

		camera8sButton.setOnClickListener(clickListener);
		cameraButton.setOnClickListener(clickListener);
		localVideoButton.setOnClickListener(clickListener);
		shootButton.setOnClickListener(clickListener);
	}

	final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_camera_choose_8s_button:
				openCamera8s();
				break;
			case R.id.activity_camera_choose_camera_button:
				openCamera();
				break;
			case R.id.activity_camera_choose_localvedio_button:
				openLocalVideo();
				break;
			case R.id.activity_camera_choose_shoot_button:
				closeWithAnimation();
				break;
			default:
				break;
			}
		}
	};

	private void closeWithAnimation() {
		// Goes straight to the base back behaviour, so this path and the overridden onBackPressed
		// end with the same slide-out; the 0 means no enter animation for the screen underneath.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	private void openCamera8s() {
		Analytics.trackEvent(Youku.context, "5_1", "shooting", UserSession.getUid());
		if (!Youku.supportsCamera8s) {
			Youku.showToast(R.string.camera_8s_unsupported);
		} else {
			CameraLauncher.launch(this, null, Camera8sActivity.class);
		}
		// The chooser closes even when the 8-second camera is unsupported, leaving only the toast.
		finish();
	}

	private void openCamera() {
		Analytics.trackEvent(Youku.context, "5_21", "shooting", UserSession.getUid());
		CameraLauncher.launch(this, null, CameraActivity.class);
		finish();
	}

	private void openLocalVideo() {
		Analytics.trackEvent(Youku.context, "5_32", "shooting", UserSession.getUid());
		Intent intent = new Intent();
		intent.setClass(this, CameraLocalVideo.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.trackPause(this, UserSession.getUid());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.trackResume(this, "shooting-choose", UserSession.getUid());
	}
}
