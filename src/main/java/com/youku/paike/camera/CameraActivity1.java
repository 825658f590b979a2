package com.youku.paike.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.youku.paike.R;
import com.youku.paike.Youku;

public class CameraActivity1 extends FragmentActivity {
	
	private ViewGroup topPanel, bottomPanel;

	int fragmentType = 1;
	private FragmentManager fragmentManager;
	Fragment firstFragment;
	Fragment secondFragment;
	ViewGroup  container;

	// Degrees that turn the given orientation back to upright.
	static int getReverseDegrees(Orientation orientation) {
		// Null or any degree other than 90, 180 or 270 gives 0. Each other case adds up to 360
		// with its input, for example 90 and 270.
		int degrees = 0;
		if (orientation != null) {
			switch (orientation.getDegrees()) {
			case 90:
				degrees = 270;
				break;
			case 180:
				degrees = 180;
				break;
			case 270:
				degrees = 90;
				break;
			default:
				break;
			}
		}
		return degrees;
	}

	public final void finishWithIntent(Intent intent) {
		launchWithTransition(false, true, false, intent, null);
	}
	public final void animateWithCallback(TransitionCallback callback) {
		launchWithTransition(true, false, false, null, callback);
	}
	
	public final boolean isInnerLaunch() {
		return innerLaunch;
	}
	public final Bundle getCameraExtras() {
		return cameraExtras;
	}
	public final void startIntentAnimated(Intent intent) {
		launchWithTransition(true, true, false, intent, null);
	}

	/**
	 * With animate set, the panels animate first and finish, intent and tip go to
	 * TransitionAnimatorListener. Otherwise the intent starts at once, and the activity finishes
	 * only when finish is set.
	 */
	private void launchWithTransition(boolean animate, boolean finish, boolean tip, Intent intent, TransitionCallback callback) {
	if (animate) {
		com.c.a.s pb = new com.c.a.s();
		pb.a(topPanel);
		pb.a("y");
		// Values come from Youku.screenHeight. For example, a height of 1920 gives -960 to 0 here
		// and 1920 to 960 for the bottom panel.
		pb.a(new float[]{-Youku.screenHeight/2, 0});
		pb.b(300L);
		com.c.a.s pa = new com.c.a.s();
		pa.a(bottomPanel);
		pa.a("y");
		pa.a(new float[]{Youku.screenHeight, Youku.screenHeight/2});
		pa.b(300L);
		com.c.a.d as = new com.c.a.d();
		as.a(new TransitionAnimatorListener(this, callback, finish, intent, tip));
		as.a(pb, pa);
		as.c();
		as.a();
	} else {
		if (finish) {
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs even when startActivity threw, because that failure is only logged.
			finish();
		} else {
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
	private String sessionId;
	public final String getSessionId() {
		return sessionId;
	}

	public final Orientation getOrientationState() {
		return orientationState;
	}

	public final int getRotationDegrees() {
		return rotationDegrees;
	}

	public final void finishActivity() {
		launchWithTransition(false, true, false, null, null);
	}
	public final void animateAndFinish() {
		launchWithTransition(true, true, false, null, null);
	}
	public final void animateAndReturn() {
		launchWithTransition(true, false, true, null, null);
	}
	/**
	 * These are the same values as the animated launch in reverse order, so the panels end where
	 * an animated launch starts them.
	 */
	public final void closePanels() {
		com.c.a.s pb = new com.c.a.s();
		pb.a(topPanel);
		pb.a("y");
		pb.a(new float[]{0, -Youku.screenHeight/2});
		pb.b(300L);
		com.c.a.s pa = new com.c.a.s();
		pa.a(bottomPanel);
		pa.a("y");
		pa.a(new float[]{Youku.screenHeight/2, Youku.screenHeight});
		pa.b(300L);
		com.c.a.d as = new com.c.a.d();
		as.a(new ClosePanelsAnimatorListener(this));
		as.a(pb, pa);
		as.c();
		as.a();
	}

	/**
	 * This does nothing without a fragment manager. An unknown type commits an empty transaction
	 * but is still stored in fragmentType.
	 */
	private void switchFragment(int type) {
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			switch (type) {
			case 1:
				// A fresh fragment is made on each call, and replace drops the one in the
				// container.
				firstFragment = new PrimaryCameraFragment();
				ft.replace(R.id.container, firstFragment);
				break;
			case 2:
				secondFragment = new SecondaryCameraFragment();
				ft.replace(R.id.container, secondFragment);
				break;
			default:
				break;
			}
			ft.commit();
			fragmentType = type;
		}
	}

	private android.support.v4.view.GestureDetectorCompat gestureDetector;
	 
	
	private ViewGroup frame;
	volatile int rotationDegrees = 0;
	Orientation orientationState = Orientation.ORIENTION_0;
	private OrientationEventListener orientationListener;
	private boolean innerLaunch = true;
	private Bundle cameraExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(com.youku.paike.R.layout.activity_camera1);
	    fragmentManager = getSupportFragmentManager();
		container = (ViewGroup) findViewById(R.id.container);
		frame = (ViewGroup) findViewById(R.id.frame);
		topPanel = (ViewGroup) findViewById(R.id.topPanel);
		bottomPanel = (ViewGroup) findViewById(R.id.bottomPanel);
		// If the camera is unavailable, the activity finishes without setting up the fragment,
		// extras, session id or gesture detector.
		if (!CameraEnvironment.isAvailable(false)) {
			finishActivity();
		} else {
			switchFragment(fragmentType);
			if (getIntent() != null) {
				// The field defaults to true, but an intent without this extra sets it to false.
				innerLaunch = getIntent().getBooleanExtra("key_camera_launcher_inner_launch", false);
				cameraExtras = getIntent().getBundleExtra("key_camera_extra");
			}
			sessionId = "1_" +  System.currentTimeMillis();
			gestureDetector = new android.support.v4.view.GestureDetectorCompat(this, new CameraGestureListener(this, this));
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		// The listener is dropped on pause and rebuilt on resume, so orientation updates arrive
		// only while resumed.
		if (orientationListener != null) {
			orientationListener.disable();
			orientationListener =  null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (orientationListener == null) {
			orientationListener = new CameraOrientationListener(this, this); 
			orientationListener.enable();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every touch, but its result is ignored and the return value comes from
		// the superclass.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	

}
