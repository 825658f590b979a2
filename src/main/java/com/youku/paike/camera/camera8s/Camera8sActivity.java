/*
 * Runs a hold-to-record screen for a clip of at most 8 seconds. The first touch sets up the native
 * MediaMixer and an AudioRecorder; each later press resumes recording, and each release pauses it
 * and adds the hold time to totalTime. A background loop checks about every 35 ms and posts
 * progress to the main thread, where the tips, the next button and the automatic submit at 8 s are
 * driven. Stopping the mixer runs on a worker thread behind a progress dialog and reports back
 * through mediaStopHandler. That handler either plays the exit animation and finishes, or adds the
 * file to the media store and passes its path to the subclass's gotoUploadVideo. Two half-screen
 * panels slide apart when the preview starts and close again on exit or on a camera switch.
 */
package com.youku.paike.camera.camera8s;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.paike.camera.CameraConstant;
import com.youku.paike.camera.CameraUtil;
import com.youku.paike.camera.Config;
import com.youku.paike.camera.R;
import com.youku.paike.camera.Youku;
import com.youku.paike.camera.YoukuSP;
import com.youku.paike.camera.YoukuUtil;
import com.youku.paike.jni.MediaMixer;

import java.io.File;

/**
 * Subclasses supply only gotoUploadVideo; the surface view calls back into startPreview,
 * stopPreview and cameraError through the listener it is given in initViews.
 */
public abstract class Camera8sActivity extends Activity implements
		CustomSurfaceView.OnCameraListener {

	private View preview;

	private TextView tips;
	private TextView divideLine;
	private Chronometer chronometer;

	private ImageView back;
	private ProgressBar seekBar;
	private ImageView next;

	private ImageView mBtnFlash;
	private ImageView mBtnSwitch;

	/**
	 * Animation lengths in milliseconds: 300 ms for opening, closing and switching the panels, and
	 * 500 ms for turning the buttons.
	 */
	private static final long ANIM_ENTER_DURING = 300;
	private static final long ANIM_EXIT_DURING = 300;
	private static final long ANIM_SWITCH_DURING = 300;
	private static final long ANIM_ROTATE_DURING = 500;

	/**
	 * mLayoutCover is made clickable only while a panel animation runs; the Up and Down groups are
	 * the two panels, moved by their y property.
	 */
	private ViewGroup mLayoutCover;
	private ViewGroup mLayoutCameraAnim;
	private ViewGroup mLayoutCameraAnimUp;
	private ViewGroup mLayoutCameraAnimDown;

	private CustomSurfaceView surfaceView;

	private Camera mCamera;

	private AudioRecorder audioRecorder;

	/**
	 * Both paths are set once by init, so a single output file belongs to each activity instance.
	 */
	private String fileDir = null;
	private String filePath = null;
	/**
	 * downTime is the wall-clock time of the latest ACTION_DOWN and stays 0 until the first press;
	 * moveTime is refreshed on each progress tick.
	 */
	private long downTime;
	private long moveTime;

	/**
	 * Milliseconds of finished holds, added to on ACTION_UP and in release; the hold still in
	 * progress is not included.
	 */
	private long totalTime = 0;
	private final int ONE_SECOND = 1000;
	/**
	 * 3000 ms is when the next button appears and is the limit below which back leaves without
	 * asking; 8000 ms triggers the automatic submit.
	 */
	private final int CAN_JUMP_TIME = 3 * ONE_SECOND;
	private final int FULL_SHOOT_TIME = 8 * ONE_SECOND;

	private OrientationEventListener orientationEventListener;

	/**
	 * Written by the orientation listener thread and read by init, so the mixer rotation is fixed
	 * by the phone's orientation at the first touch.
	 */
	private volatile int degree = 0;

	public int videoFrameCount = 0;

	private ProgressDialog dialog;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Created on the main thread, so work posted to it from the progress thread runs on the UI
	 * thread.
	 */
	final Handler handler = new Handler();

	private long lastMoveTime;
	/**
	 * Makes sure init runs only on the first ACTION_DOWN.
	 */
	private boolean isInitial = false;
	/**
	 * Set before either submit path (the next tap or the 8 s limit), so the file is finalised at
	 * most once.
	 */
	private boolean isSubmit = false;
	private boolean isTips3Show = false;

	private String sessionid;

	/**
	 * Read from preferences in onCreate; it turns on the step-by-step tips and is saved as false
	 * in onDestroy.
	 */
	private boolean isFirstUse = true;
	

	private final String CAMERA_8S_FIRST_KEY = "CAMERA_8S_FIRST_KEY";

	/**
	 * Loop condition of UpdateViewRunnable; clearing it in onDestroy ends that thread.
	 */
	private boolean isActivityLive = false;

	private static final long SLEEP_TIME_PREVIEW = 500;

	private final int MEDIA_STOP_FOR_EXIT = 1;
	private final int MEDIA_STOP_FOR_NEXT = 2;

	/**
	 * Receives the message from the worker thread in mediaMixerStop, so the dialog and what
	 * follows run on the main thread only after stopRecord and release have returned.
	 */
	final Handler mediaStopHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MEDIA_STOP_FOR_EXIT:
				dismissDialog();
				try {
					startExit(true, true, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MEDIA_STOP_FOR_NEXT:
				dismissDialog();
				submit(true, filePath);
				break;
			}

		}

	};

	private int targetDegree;
	/**
	 * The last orientation bucket; the buttons are rotated only when a new reading falls in a
	 * different bucket.
	 */
	private CameraConstant.Oriention mOriention = CameraConstant.Oriention.ORIENTION_0;

	/**
	 * If the shooting environment check fails, the activity finishes without animation before
	 * setContentView. In that case isActivityLive stays false and surfaceView stays null, so
	 * onDestroy skips both the preference save and the second exit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (!CameraUtil.isShootEnviromentOk(this)) {
			try {
				startExit(false, true, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		isFirstUse = YoukuSP.getPreferenceBooleanTrue(this,
				CAMERA_8S_FIRST_KEY);
		setContentView(R.layout.activity_camera_8s);
		isActivityLive = true;
		initViews();
		setListener();
		// The progress thread polls until onDestroy clears isActivityLive.
		new Thread(new UpdateViewRunnable()).start();
		sessionid = "3_" + System.currentTimeMillis();
	}

	/**
	 * The orientation listener lives only while the activity is resumed; unregistering sets it to
	 * null, so each onResume builds a new one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		registerOrientationSensor();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterOrientationSensor();
	}

	/**
	 * The first-use flag is saved only if onCreate got past the environment check. startInit then
	 * puts the panels back at once, and the exit animation finishes the activity again if the
	 * views were set up.
	 */
	@Override
	protected void onDestroy() {
		if (isFirstUse && isActivityLive) {
			isFirstUse = false;
			YoukuSP.savePreference(this, CAMERA_8S_FIRST_KEY, isFirstUse);
		}
		isActivityLive = false;
		try {
			startInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		if (surfaceView != null) {
			try {
				startExit(true, true, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initViews() {
		seekBar = (ProgressBar) this.findViewById(R.id.seekbar);
		seekBar.setEnabled(false);
		back = (ImageView) this.findViewById(R.id.back);
		next = (ImageView) this.findViewById(R.id.next);
		tips = (TextView) this.findViewById(R.id.tips);
		if (isFirstUse) {
			tips.setVisibility(View.VISIBLE);
			tips.setText(R.string.camera_8s_tip1);
		}

		divideLine = (TextView) this.findViewById(R.id.divide_line);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divideLine.getLayoutParams();
		// Places the line at 3/8 of the screen width, which is where 3 s falls on an 8 s bar; for
		// example, 1080 px gives a margin of 405.
		params.leftMargin = (int) Youku.getScreenWidth(this) * 3 / 8;
		divideLine.setLayoutParams(params);
		
		chronometer = (Chronometer) this.findViewById(R.id.chronometer);
		surfaceView = (CustomSurfaceView) this.findViewById(R.id.surfaceView);
		surfaceView.setOnCameraListener(this);

		mBtnFlash = (ImageView) findViewById(R.id.mBtnFlash);
		mBtnSwitch = (ImageView) findViewById(R.id.mBtnSwitch);

		if (!CameraUtil.isCameraSwitchSupported()) {
			mBtnSwitch.setVisibility(View.GONE);
		}
		if (!CameraUtil.checkFlashLightHardware(this)) {
			mBtnFlash.setVisibility(View.GONE);
		}

		preview = (View) this.findViewById(R.id.preview);
		// Posted so the preview has its laid-out size, then cut to a 3:4 shape. For 1080x1920,
		// 4320 is not greater than 5760, so the height becomes 1080*640/480 = 1440. For 1200x1200
		// the width becomes 900 instead.
		preview.post(new Runnable() {
			@Override
			public void run() {
				int sWidth = preview.getWidth();
				int sHeight = preview.getHeight();
				if (4 * sWidth > 3 * sHeight) {
					sWidth = sHeight * 480 / 640;
				} else {
					sHeight = sWidth * 640 / 480;
				}
				final ViewGroup.LayoutParams lp = preview.getLayoutParams();
				lp.width = sWidth;
				lp.height = sHeight;
				preview.setLayoutParams(lp);
			}
		});

		chronometer.setTextColor(Color.WHITE);

		mLayoutCover = (ViewGroup) findViewById(R.id.mLayoutCover);
		mLayoutCameraAnim = (ViewGroup) findViewById(R.id.mLayoutCameraAnim);
		mLayoutCameraAnimUp = (ViewGroup) findViewById(R.id.mLayoutCameraAnimUp);
		mLayoutCameraAnimDown = (ViewGroup) findViewById(R.id.mLayoutCameraAnimDown);
	}

	private void setListener() {
		back.setOnClickListener(onClickListener);
		next.setOnClickListener(onClickListener);
		mBtnFlash.setOnClickListener(onClickListener);
		mBtnSwitch.setOnClickListener(onClickListener);
	}

	final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.back) { //退出录制
				onBackClick();
			} else if (v.getId() == R.id.next) { //下一步
				onNextClick();
			} else if (v.getId() == R.id.mBtnFlash) { //闪光灯开关
				onFlashClick();
			} else if (v.getId() == R.id.mBtnSwitch) { //切换摄像头
				onSwitchClick();
			}
		}
	};

	/**
	 * At or under 3 s of finished holds, the mixer is stopped and released right here on the UI
	 * thread and the activity leaves through super.onBackPressed, with no dialog and no exit
	 * animation.
	 */
	private void onBackClick() {
		if (totalTime <= CAN_JUMP_TIME) { //未录制到3秒
			MediaMixer.stopRecord();
			MediaMixer.release();
			release();
			super.onBackPressed();
		} else { //已录制超过3秒
			// Past 3 s the exit dialog asks first; the mixer is stopped on a worker thread only
			// once the user confirms, so cancelling goes on recording.
			showExitDialog();
		}
	}

	/**
	 * isSubmit is set first, so repeated taps while the mixer stops cannot start a second stop.
	 */
	private void onNextClick() { //执行下一步
		if(!isSubmit){
			isSubmit = true;
			submit();
		}
	}


	/**
	 * The result comes back as MEDIA_STOP_FOR_NEXT in mediaStopHandler, which calls the
	 * two-argument submit with filePath.
	 */
	private void submit() {
		mediaMixerStop(MEDIA_STOP_FOR_NEXT);
	}

	/**
	 * Builds the folder and a file name unique to the millisecond. The mixer is set up in a fixed
	 * order: rotation, YUV format and channel count go in before startRecord, and the audio frame
	 * size is read back afterwards and stored before the AudioRecorder is built. If anything
	 * throws, it is only logged and audioRecorder stays null, so startShoot then does nothing.
	 */
	private void init() {
		try {
			fileDir = Environment.getExternalStorageDirectory() + "/youku/paike"
					+ "/camear8s";
			File dir = new File(fileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			filePath = fileDir + File.separator + "camera_pause"
					+ "_" + System.currentTimeMillis() + ".mp4";
			MediaMixer.setRotation(degree);
			MediaMixer.setYUVFormat(2);
			MediaMixer.setAudioChannel(AudioRecorder.CHANNEL_CONFIG == AudioFormat.CHANNEL_IN_STEREO ? 2
					: 1);
			MediaMixer.startRecord(filePath, 640, 480,
					1048576, Constant.frameRate);
			AudioRecorder.AUDIO_SIZE = MediaMixer.getAudioFrameSize();
			audioRecorder = new AudioRecorder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zero-length animators put the upper panel at y 0 and the lower one at half the screen
	 * height, which is the closed position also used at the end of the exit and switch animations.
	 */
	private void startInit() throws Exception {
		ObjectAnimator animatorInitUp = new ObjectAnimator();
		animatorInitUp.setTarget(mLayoutCameraAnimUp);
		animatorInitUp.setPropertyName("y");
		animatorInitUp.setFloatValues(0);
		animatorInitUp.setDuration(0);

		ObjectAnimator animatorInitDown = new ObjectAnimator();
		animatorInitDown.setTarget(mLayoutCameraAnimDown);
		animatorInitDown.setPropertyName("y");
		animatorInitDown.setFloatValues((Youku.getScreenHeight(this)) / 2);
		animatorInitDown.setDuration(0);

		AnimatorSet mAnimatorInit = new AnimatorSet();
		mAnimatorInit.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mLayoutCover.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLayoutCover.setClickable(false);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mLayoutCover.setClickable(false);
			}
		});
		mAnimatorInit.playTogether(animatorInitUp, animatorInitDown);
		mAnimatorInit.end();
		mAnimatorInit.start();
	}

	/**
	 * Over 300 ms the panels slide apart. With a 1920 px screen, the upper panel goes from 0 to
	 * -960 and the lower from 960 to 1920.
	 */
	private void startEnter() throws Exception {
		ObjectAnimator animatorEnterUp = new ObjectAnimator();
		animatorEnterUp.setTarget(mLayoutCameraAnimUp);
		animatorEnterUp.setPropertyName("y");
		animatorEnterUp.setFloatValues(0,
				-(Youku.getScreenHeight(this)) / 2);
		animatorEnterUp.setDuration(ANIM_ENTER_DURING);

		ObjectAnimator animatorEnterDown = new ObjectAnimator();
		animatorEnterDown.setTarget(mLayoutCameraAnimDown);
		animatorEnterDown.setPropertyName("y");
		animatorEnterDown.setFloatValues((Youku.getScreenHeight(this)) / 2,
				(Youku.getScreenHeight(this)));
		animatorEnterDown.setDuration(ANIM_ENTER_DURING);

		AnimatorSet mAnimatorEnter = new AnimatorSet();
		mAnimatorEnter.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mLayoutCover.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLayoutCover.setClickable(false);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mLayoutCover.setClickable(false);
			}
		});
		mAnimatorEnter.playTogether(animatorEnterUp, animatorEnterDown);
		mAnimatorEnter.end();
		mAnimatorEnter.start();
	}

	/**
	 * Runs the opening animation in reverse. With needFinish, the end of the animation starts the
	 * optional intent, releases and finishes; a cancelled animation does neither. The path without
	 * animation starts the intent and finishes when asked, but does not call release.
	 */
	private void startExit(boolean needAnim, final boolean needFinish,
			final Intent targetIntent) throws Exception {
		if (needAnim) {
			ObjectAnimator animatorExitUp = new ObjectAnimator();
			animatorExitUp.setTarget(mLayoutCameraAnimUp);
			animatorExitUp.setPropertyName("y");
			animatorExitUp.setFloatValues(-(Youku.getScreenHeight(this)) / 2,
					0);
			animatorExitUp.setDuration(ANIM_EXIT_DURING);

			ObjectAnimator animatorExitDown = new ObjectAnimator();
			animatorExitDown.setTarget(mLayoutCameraAnimDown);
			animatorExitDown.setPropertyName("y");
			animatorExitDown.setFloatValues((Youku.getScreenHeight(this)),
					(Youku.getScreenHeight(this)) / 2);
			animatorExitDown.setDuration(ANIM_EXIT_DURING);

			AnimatorSet mAnimatorExit = new AnimatorSet();
			mAnimatorExit.playTogether(animatorExitUp, animatorExitDown);
			if (needFinish) {
				mAnimatorExit.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (targetIntent != null) {
							try {
								startActivity(targetIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						release();
						finish();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});
			}
			mAnimatorExit.end();
			mAnimatorExit.start();
		} else {
			if (needFinish) {
				if (targetIntent != null) {
					try {
						startActivity(targetIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			} else {
				if (targetIntent != null) {
					try {
						startActivity(targetIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * 注册重力感应
	 */
	private void registerOrientationSensor() {
		// Only one listener exists between registration and unregistration; the null check stops a
		// second one being made.
		if (orientationEventListener == null) {
			orientationEventListener = new OrientationEventListener(this,
					SensorManager.SENSOR_DELAY_NORMAL) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Readings from 315 to 45 give 90, then 180, 270 and 0 for each next 90-degree
					// band. The library's unknown value of -1 (phone lying flat) also lands in
					// this first branch.
					if (!(orientation < 315 && orientation >= 45)) {
						degree = 90;
					} else if (orientation >= 45 && orientation < 135) {
						degree = 180;
					} else if (orientation >= 135 && orientation < 225) {
						degree = 270;
					} else if (orientation >= 225 && orientation < 315) {
						degree = 0;
					}

					// The old bucket is kept so the button rotation starts from where the last
					// animation left off.
					final CameraConstant.Oriention lastOriention = mOriention;
					if (!(orientation < 315 && orientation >= 45)) {
						mOriention = CameraConstant.Oriention.ORIENTION_0;
					} else if (orientation >= 45 && orientation < 135) {
						mOriention = CameraConstant.Oriention.ORIENTION_90;
					} else if (orientation >= 135 && orientation < 225) {
						mOriention = CameraConstant.Oriention.ORIENTION_180;
					} else if (orientation >= 225 && orientation < 315) {
						mOriention = CameraConstant.Oriention.ORIENTION_270;
					}

					/** 当拍照界面方向变化时，闪光灯、摄像头切换等按钮根据方向转动 */
					if (lastOriention != mOriention) {
						int fromDegrees = orientationToDegrees(lastOriention);
						int toDegrees = orientationToDegrees(mOriention);
						// Turns a 0-to-270 jump into 0 to -90, and 270 to 0 into -90 to 0, so the
						// buttons turn 90 degrees instead of 270.
						if (fromDegrees == 0 && 270 == toDegrees) {
							fromDegrees = 0;
							toDegrees = -90;
						} else if (270 == fromDegrees && toDegrees == 0) {
							fromDegrees = -90;
							toDegrees = 0;
						}
						targetDegree = toDegrees;
						if (Config.DEBUG_MODE_OPENED)
							CameraUtil.L("屏幕发生旋转变化:fromDegrees,toDegrees = " + fromDegrees + ","
									+ toDegrees);
						startRotateAnim(mBtnFlash, fromDegrees, toDegrees,
								ANIM_ROTATE_DURING);
						startRotateAnim(mBtnSwitch, fromDegrees, toDegrees,
								ANIM_ROTATE_DURING);
					}

				}
			};
			orientationEventListener.enable();
		}
	}

	/**
	 * Maps a bucket's value to the rotation used for the buttons, with 90 and 270 swapped; null or
	 * any other value gives 0.
	 */
	private int orientationToDegrees(CameraConstant.Oriention orientation) {
		int degrees = 0;
		if (orientation != null) {
			switch (orientation.getIntValue()) {
				case 0:
					degrees = 0;
					break;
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
	 * 开启旋转动画
	 */
	private void startRotateAnim(View view, float fromDegrees,
			float toDegrees, long durationMillis) {
		// Turns about the view's centre, and fill-after keeps the final angle once the animation
		// ends.
		if (view != null) {
			RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,
					toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(durationMillis);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			view.startAnimation(rotateAnimation);
		}
	}

	/**
	 * 取消重力感应
	 */
	private void unregisterOrientationSensor() {
		if (orientationEventListener != null) {
			orientationEventListener.disable();
			orientationEventListener = null;
		}
	}

	/**
	 * Resumes only if not already recording and init succeeded. Audio starts first, then the
	 * surface view flag, then the mixer.
	 */
	private void startShoot() {
		if (!surfaceView.isRecording() && audioRecorder != null) {
			audioRecorder.start();
			surfaceView.setIsRecording(true);
			MediaMixer.resumeRecord();
		}
	}

	/**
	 * Undoes startShoot in the same order and does nothing if not recording.
	 */
	private void pauseShoot() {
		if (surfaceView.isRecording()) {
			audioRecorder.stop();
			surfaceView.setIsRecording(false);
			MediaMixer.pauseRecord();
		}
	}

	/**
	 * If still recording, adds the chronometer's elapsed time to totalTime. It then always clears
	 * the recording flag and releases the audio recorder if one exists.
	 */
	private void release() {
		if (surfaceView.isRecording()) {
			long durTime = SystemClock.elapsedRealtime() - chronometer.getBase();
			totalTime += durTime;
			chronometer.stop();
		}
		surfaceView.setIsRecording(false);
		if (audioRecorder != null) {
			audioRecorder.release();
		}
	}

	/**
	 * Only DOWN and UP are handled. For example, holds of 1200 ms and 2000 ms give a totalTime of
	 * 3200, which is past CAN_JUMP_TIME. The downTime check ignores an UP that comes before any
	 * DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isInitial) {
					isInitial = true;
					init();
				}
				downTime = System.currentTimeMillis();
				startShoot();
				break;
			case MotionEvent.ACTION_UP:
				if (downTime > 0) {
					long uoDurTime = System.currentTimeMillis() - downTime;
					totalTime += uoDurTime;
					pauseShoot();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs on its own thread and only sleeps while not recording. While recording it posts one UI
	 * update for each roughly 35 ms tick.
	 */
	class UpdateViewRunnable implements Runnable {

		@Override
		public void run() {
			while (isActivityLive) {
				if (surfaceView.isRecording()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							moveTime = System.currentTimeMillis();
							final long intervalTime = moveTime - downTime;
							// The field totalTime only grows on ACTION_UP, so the current hold (now minus
							// downTime) is added here while recording.
							final int moveTimes = (int) (surfaceView.isRecording() ? totalTime + intervalTime
									: totalTime);
							// intervalTime is the length of the current hold and becomes
							// continueTime, which chooses the first-use tips.
							updateSeekView(intervalTime, moveTimes);
						}

					});

				}
				try {
					Thread.sleep(35);
				} catch (InterruptedException e) {
					e.printStackTrace();

				}
			}
		}

	}


	/**
	 * The preview callback is cleared before the mixer stops. An already showing dialog is reused,
	 * and the blocking stopRecord and release run off the UI thread.
	 */
	private void mediaMixerStop(final int what) {
		surfaceView.setPreviewCallbackNull();
		if (dialog == null || !dialog.isShowing()) {
			Resources resources = getResources();
			dialog = YoukuUtil.showProgress(this, null, resources
					.getString(R.string.video_8s_mix), false, false);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				MediaMixer.stopRecord();
				MediaMixer.release();
				mediaStopHandler.sendEmptyMessage(what);
			}
		}).start();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The totalTime parameter hides the field and already includes the current hold. Once isSubmit
	 * is true, all updates are ignored.
	 */
	private void updateSeekView(long continueTime, int totalTime) {
		if (!isSubmit) {
			// At 8000 ms the activity pauses and submits by itself, without waiting for the user
			// to let go.
			if (totalTime >= FULL_SHOOT_TIME) { // 执行下一步操作
				isSubmit = true;
				pauseShoot();
				submit();
			} else {
				if (totalTime >= CAN_JUMP_TIME) { // 要显示下一步了
					if (isFirstUse) {
						tips.setText(R.string.camera_8s_tip4);
					}
					next.setVisibility(View.VISIBLE);
				}
				if (isFirstUse) {
					// Under 3 s a hold shorter than 1000 ms shows tip2 and a longer one shows
					// tip3; exactly 1000 ms changes neither. Past 3 s, tip4 stays because both
					// checks fail.
					if (totalTime < CAN_JUMP_TIME && continueTime < ONE_SECOND) {
						tips.setText(R.string.camera_8s_tip2);
					}
					if (continueTime > ONE_SECOND && totalTime < CAN_JUMP_TIME) {
						tips.setText(R.string.camera_8s_tip3);
					}
				}
				// Dividing by 8 with a shift means 4000 ms gives a progress of 500.
				int progress = totalTime >> 3; //8s max,so the unit is 8ms
				seekBar.setProgress(progress);
			}
		}
	}


	/**
	 * Adds the path to the media store and, if a Uri comes back, sets it as the RESULT_OK data. An
	 * insert failure is only logged, and the upload handoff still runs for any non-empty path.
	 */
	private void submit(boolean isNewVideo, String videoPath) {
		if (!TextUtils.isEmpty(videoPath)) {
			try {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.DATA, videoPath);
				Uri uri = getContentResolver().insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				if (uri != null) {
					Intent data = new Intent();
					data.setData(uri);
					setResult(Activity.RESULT_OK, data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			gotoUploadVideo(videoPath);
		}
	}

	/**
	 * Called on the main thread with the finished file's path once the mixer has stopped.
	 */
	protected abstract void gotoUploadVideo(String path);

	/**
	 * The dialog can be cancelled, so back or an outside tap leaves recording untouched, the same
	 * as the cancel button.
	 */
	private void showExitDialog() {
		YoukuUtil.getHoloAlertDialog(this)
				.setTitle(getString(R.string.camera_dialog_title))
				.setMessage(getString(R.string.camera_dialog_message))
				.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mediaMixerStop(MEDIA_STOP_FOR_EXIT);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setCancelable(true).create().show();
	}


	/**
	 * The icon changes only when the surface view reports that the flash command worked;
	 * invalidate then redraws the button.
	 */
	private void onFlashClick() {
		if (surfaceView.isFlashOpened()) {
			if (surfaceView.controlCameraFlash(false)) {
				mBtnFlash.setBackgroundResource(R.drawable.flash_8s_bg);
			}
		} else {
			if (surfaceView.controlCameraFlash(true)) {
				mBtnFlash.setBackgroundResource(R.drawable.no_flash_8s_bg);
			}
		}
		mBtnFlash.invalidate();
	}

	/**
	 * The switch itself runs only after the closing animation ends, but the flash icon is set
	 * right away. So isFrontCamera here still reflects the camera in use before the switch.
	 */
	private void onSwitchClick() {
		if (CameraUtil.isCameraSwitchSupported()) {
			startSwitch(new Runnable() {
				@Override
				public void run() {
					surfaceView.controlCameraSwitch();
				}
			});
		}
		if (surfaceView.isFrontCamera()) {
			mBtnFlash.setBackgroundResource(R.drawable.flash_8s_bg);
		} else {
			mBtnFlash.setBackgroundResource(R.drawable.flash_8s);
		}
		mBtnSwitch.invalidate();
	}

	/**
	 * Closes the panels with the exit values, then posts the switch to the main handler when the
	 * animation ends. A cancelled animation never runs the switch.
	 */
	private void startSwitch(final Runnable switchRunnable) {
		ObjectAnimator animatorSwitchUp = new ObjectAnimator();
		animatorSwitchUp.setTarget(mLayoutCameraAnimUp);
		animatorSwitchUp.setPropertyName("y");
		animatorSwitchUp.setFloatValues(-(Youku.getScreenHeight(this)) / 2, 0);
		animatorSwitchUp.setDuration(ANIM_SWITCH_DURING);

		ObjectAnimator animatorSwitchDown = new ObjectAnimator();
		animatorSwitchDown.setTarget(mLayoutCameraAnimDown);
		animatorSwitchDown.setPropertyName("y");
		animatorSwitchDown.setFloatValues((Youku.getScreenHeight(this)),
				(Youku.getScreenHeight(this)) / 2);
		animatorSwitchDown.setDuration(ANIM_SWITCH_DURING);

		AnimatorSet mAnimatorSwitch = new AnimatorSet();
		mAnimatorSwitch.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mLayoutCover.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mLayoutCover.setClickable(false);
				handler.post(switchRunnable);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				mLayoutCover.setClickable(false);
			}
		});
		mAnimatorSwitch.playTogether(animatorSwitchUp, animatorSwitchDown);
		mAnimatorSwitch.end();
		mAnimatorSwitch.start();
	}

	/**
	 * Both down and up events for back are consumed with true, but onBackClick runs only on
	 * ACTION_UP, so one press acts once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			onBackClick();
		} else {
			res = super.dispatchKeyEvent(event);
		}

		return res;
	}

	/**
	 * Called by the surface view; the panels open 500 ms later.
	 */
	@Override
	public void startPreview() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					startEnter();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, SLEEP_TIME_PREVIEW);
	}

	@Override
	public void stopPreview() {
	}

	/**
	 * After a 10 ms delay, shows the unsupported-device toast, releases and finishes without the
	 * exit animation.
	 */
	@Override
	public void cameraError() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Camera8sActivity.this, "您的机器暂不支持8s拍摄", Toast.LENGTH_SHORT).show();
				release();
				finish();
			}
		}, 10);

	}
}
