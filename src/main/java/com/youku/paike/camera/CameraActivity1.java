/*
 * Hosts a full-screen camera preview that swaps a back-camera fragment and a front-camera fragment
 * in the container, switching on a sideways fling when the device has more than one camera. Two
 * panels, topPanel and bottomPanel, slide in to meet over the screen before the activity starts
 * another screen, finishes or runs a callback, and closePanels slides them back out and hides
 * them. While the activity is resumed, an orientation listener keeps orientationState and
 * rotationDegrees current for other code to read through the getters. If CameraEnvironment reports
 * no camera, onCreate finishes at once without adding a fragment or a gesture detector.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youku.paike.R;
import com.youku.paike.Youku;

import java.io.IOException;

public class CameraActivity1 extends FragmentActivity {
	
	/**
	 * Moved only by the transition animations: made visible when a transition starts and invisible
	 * when closePanels ends.
	 */
	private ViewGroup topPanel, bottomPanel;

	/**
	 * 1 means the back-camera fragment is shown and 2 the front one; onFling flips between the two
	 * values.
	 */
	int fragmentType = 1;
	private FragmentManager fragmentManager;
	Fragment firstFragment;
	Fragment secondFragment;
	ViewGroup  container;

	// Degrees that turn the given orientation back to upright.
	static int getReverseDegrees(Orientation orientation) {
		int degrees = 0;
		if (orientation != null) {
			// Example: a phone turned to 90 gets 270, since 90 + 270 is a full turn; 0, any other
			// value and null all give 0.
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

	/**
	 * Starts the intent and finishes at once, with no animation; a null intent just finishes.
	 */
	public final void finishWithIntent(Intent intent) {
		launchWithTransition(false, true, false, intent, null);
	}
	/**
	 * Slides the panels in and only runs the callback when they meet; nothing is started or
	 * finished.
	 */
	public final void animateWithCallback(TransitionCallback callback) {
		launchWithTransition(true, false, false, null, callback);
	}
	
	public final boolean isInnerLaunch() {
		return innerLaunch;
	}
	public final Bundle getCameraExtras() {
		return cameraExtras;
	}
	/**
	 * Slides the panels in, then starts the intent and finishes the activity.
	 */
	public final void startIntentAnimated(Intent intent) {
		launchWithTransition(true, true, false, intent, null);
	}

	/**
	 * With animate set, this only starts the animation; its end listener calls back here with
	 * animate false, so the intent, finish and tip steps all happen after the panels have closed
	 * over the screen. Without animation, a failing startActivity is only logged and finish still
	 * runs when requested.
	 */
	private void launchWithTransition(boolean animate, boolean finish, boolean tip, Intent intent, TransitionCallback callback) {
	if (animate) {
		ObjectAnimator pb = new ObjectAnimator();
		pb.setTarget(topPanel);
		pb.setPropertyName("y");
		// Example: with a screen height of 1280 the top panel moves from -640 to 0 and the bottom
		// one from 1280 to 640, so they meet at the middle.
		pb.setFloatValues(new float[]{-Youku.screenHeight/2, 0});
		pb.setDuration(300L);
		ObjectAnimator pa = new ObjectAnimator();
		pa.setTarget(bottomPanel);
		pa.setPropertyName("y");
		pa.setFloatValues(new float[]{Youku.screenHeight, Youku.screenHeight/2});
		pa.setDuration(300L);
		AnimatorSet as = new AnimatorSet();
		as.addListener(new TransitionAnimatorListener(this, callback, finish, intent, tip));
		as.playTogether(pb, pa);
		// Puts both panels at their start positions before the set runs, so they begin off screen
		// rather than where they last stopped.
		as.setupStartValues();
		as.start();
	} else {
		if (finish) {
			if (intent != null) {
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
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
	/**
	 * Set in onCreate to "1_" followed by the current time in milliseconds; stays null when
	 * onCreate finishes early.
	 */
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

	/**
	 * Finishes without animation and without starting anything; also used when no camera is
	 * available.
	 */
	public final void finishActivity() {
		launchWithTransition(false, true, false, null, null);
	}
	public final void animateAndFinish() {
		launchWithTransition(true, true, false, null, null);
	}
	/**
	 * Slides the panels in, starts nothing and does not finish; the tip flag makes the end
	 * listener call closePanels, so the panels slide back out.
	 */
	public final void animateAndReturn() {
		launchWithTransition(true, false, true, null, null);
	}
	/**
	 * Reverses the entry animation: the top panel goes from 0 up to -screenHeight/2 and the bottom
	 * one from screenHeight/2 down to screenHeight, after which the listener hides both.
	 */
	public final void closePanels() {
		ObjectAnimator pb = new ObjectAnimator();
		pb.setTarget(topPanel);
		pb.setPropertyName("y");
		pb.setFloatValues(new float[]{0, -Youku.screenHeight/2});
		pb.setDuration(300L);
		ObjectAnimator pa = new ObjectAnimator();
		pa.setTarget(bottomPanel);
		pa.setPropertyName("y");
		pa.setFloatValues(new float[]{Youku.screenHeight/2, Youku.screenHeight});
		pa.setDuration(300L);
		AnimatorSet as = new AnimatorSet();
		as.addListener(new ClosePanelsAnimatorListener(this));
		as.playTogether(pb, pa);
		as.setupStartValues();
		as.start();
	}

	/**
	 * Each call builds a new fragment; replace removes the previous one, and its surface going
	 * away is where CameraPreviewFragment releases its camera. Calls made before onCreate sets
	 * fragmentManager do nothing.
	 */
	private void switchFragment(int type) {
		if (fragmentManager != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			switch (type) {
			case 1:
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
			// For a type other than 1 or 2 the transaction is committed empty, yet fragmentType
			// still takes that value.
			ft.commit();
			fragmentType = type;
		}
	}

	private android.support.v4.view.GestureDetectorCompat gestureDetector;
	 
	
	private ViewGroup frame;
	/**
	 * Written from the orientation callback; volatile so that a read on another thread sees the
	 * latest value.
	 */
	volatile int rotationDegrees = 0;
	Orientation orientationState = Orientation.ORIENTION_0;
	private OrientationEventListener orientationListener;
	/**
	 * True until onCreate reads the launching intent, which then decides the value.
	 */
	private boolean innerLaunch = true;
	private Bundle cameraExtras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(com.youku.paike.R.layout.activity_camera1);
	    fragmentManager = getSupportFragmentManager();
		container = (ViewGroup) findViewById(R.id.container);
		frame = (ViewGroup) findViewById(R.id.frame);
		topPanel = (ViewGroup) findViewById(R.id.topPanel);
		bottomPanel = (ViewGroup) findViewById(R.id.bottomPanel);
		// When this fails, the activity finishes without a fragment, sessionId or gesture
		// detector.
		if (!CameraEnvironment.isAvailable(false)) {
			finishActivity();
		} else {
			switchFragment(fragmentType);
			if (getIntent() != null) {
				// The extra defaults to false here, so an intent without it turns the field's
				// initial true into false.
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
		// Dropping the listener on pause stops sensor updates while the screen is in the
		// background; onResume builds a fresh one.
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
		// Every touch goes to the fling detector first; its result is ignored, so the default
		// handling decides the return value.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	

	/** Minimum sideways fling speed (pixels per second) that switches front and back cameras. */
	static final int SWITCH_VELOCITY = 500;

	/** The direction the phone is turned to, rounded to 90 degrees. */
	enum Orientation {
		ORIENTION_0(0), ORIENTION_90(90), ORIENTION_180(180), ORIENTION_270(270);

		private final int mDegrees;

		Orientation(int degrees) {
			mDegrees = degrees;
		}

		int getDegrees() {
			return mDegrees;
		}

		/** Rounds the sensor angle to the nearest 90 degrees. */
		static Orientation of(int degrees) {
			// Adding 45 rounds to the nearest quarter turn. Example: 100 gives 145 / 90 = 1, so
			// 90; 350 gives 395 / 90 = 4, and 4 % 4 = 0, so 0; 44 gives 89 / 90 = 0, so 0.
			switch (((degrees + 45) / 90) % 4) {
			case 1:
				return ORIENTION_90;
			case 2:
				return ORIENTION_180;
			case 3:
				return ORIENTION_270;
			default:
				return ORIENTION_0;
			}
		}
	}

	/** Called when the panel animation ends. */
	abstract static class TransitionCallback {
		abstract void onTransitionEnd();
	}

	/** Panels closed: runs the callback, opens the next screen, finishes, or (tip) reopens them. */
	static class TransitionAnimatorListener extends AnimatorListenerAdapter {
		private final CameraActivity1 mActivity;
		private final TransitionCallback mCallback;
		private final boolean mFinish;
		private final Intent mIntent;
		private final boolean mTip;

		TransitionAnimatorListener(CameraActivity1 activity, TransitionCallback callback, boolean finish,
				Intent intent, boolean tip) {
			mActivity = activity;
			mCallback = callback;
			mFinish = finish;
			mIntent = intent;
			mTip = tip;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			// The panels may still be invisible after an earlier closePanels, so they are shown
			// before they slide in.
			mActivity.topPanel.setVisibility(View.VISIBLE);
			mActivity.bottomPanel.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (mCallback != null) {
				mCallback.onTransitionEnd();
			}
			// Re-enters with animate false, so the intent and finish run now that the panels cover
			// the screen.
			mActivity.launchWithTransition(false, mFinish, false, mIntent, null);
			// Tip only slides the panels back out when the activity is staying open.
			if (mTip && !mFinish) {
				mActivity.closePanels();
			}
		}
	}

	/** Hides the panels once they have opened. */
	static class ClosePanelsAnimatorListener extends AnimatorListenerAdapter {
		private final CameraActivity1 mActivity;

		ClosePanelsAnimatorListener(CameraActivity1 activity) {
			mActivity = activity;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mActivity.topPanel.setVisibility(View.INVISIBLE);
			mActivity.bottomPanel.setVisibility(View.INVISIBLE);
		}
	}

	/** Sideways fling: switches between the front and back cameras. */
	static class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {
		private final CameraActivity1 mActivity;

		CameraGestureListener(Context context, CameraActivity1 activity) {
			mActivity = activity;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Example: velocityX -800 and velocityY 300 passes, since 800 > 500 and 800 > 300; a
			// mostly vertical fling or a single-camera device does nothing and returns false.
			if (Math.abs(velocityX) > SWITCH_VELOCITY && Math.abs(velocityX) > Math.abs(velocityY)
					&& Camera.getNumberOfCameras() > 1) {
				mActivity.switchFragment(mActivity.fragmentType == 1 ? 2 : 1);
				return true;
			}
			return false;
		}
	}

	/** Records the phone's orientation and the angle that turns it back upright. */
	static class CameraOrientationListener extends OrientationEventListener {
		private final CameraActivity1 mActivity;

		CameraOrientationListener(Context context, CameraActivity1 activity) {
			super(context);
			mActivity = activity;
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// The listener reports ORIENTATION_UNKNOWN when no angle can be read, for example with
			// the device lying flat; the last known state is kept.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			mActivity.orientationState = Orientation.of(orientation);
			mActivity.rotationDegrees = getReverseDegrees(mActivity.orientationState);
		}
	}

	/** Preview of one camera. */
	abstract static class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback {
		private Camera mCamera;

		/** Which camera to use (Camera.CameraInfo.CAMERA_FACING_*). */
		abstract int facing();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			SurfaceView preview = new SurfaceView(getActivity());
			preview.getHolder().addCallback(this);
			return preview;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Opens the first camera whose facing matches; when none matches, no camera is opened
			// and the preview stays blank.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == facing()) {
					try {
						mCamera = Camera.open(i);
						// The preview is always turned 90 degrees, whatever the current
						// orientation.
						mCamera.setDisplayOrientation(90);
						mCamera.setPreviewDisplay(holder);
						mCamera.startPreview();
					} catch (IOException e) {
						e.printStackTrace();
						onCameraFailed();
					} catch (RuntimeException e) {
						// The camera is in use
						e.printStackTrace();
						onCameraFailed();
					}
					// Stops after the first match even when opening failed, so later cameras with
					// the same facing are not tried.
					return;
				}
			}
		}

		/** Releases a half-opened camera and closes the screen, as onCreate does when no camera is available. */
		private void onCameraFailed() {
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			if (getActivity() instanceof CameraActivity1) {
				((CameraActivity1) getActivity()).finishActivity();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				// Stopping the preview before release, then clearing the field, leaves nothing for
				// onCameraFailed or a later callback to release twice.
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}

	/** Back camera. */
	public static class PrimaryCameraFragment extends CameraPreviewFragment {
		@Override
		int facing() {
			return Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}

	/** Front camera. */
	public static class SecondaryCameraFragment extends CameraPreviewFragment {
		@Override
		int facing() {
			return Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
	}
}
