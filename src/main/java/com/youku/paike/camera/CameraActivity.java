/*
 * Runs a full-screen video recording screen on top of a CameraEngine. The surface callback starts
 * the preview on a worker thread, and the numbered outcome codes handled by mCameraHandler update
 * the controls, open the cover animation or fall back to a chooser of other camera apps. Touch,
 * key and button input drive zoom, focus, filter, quality, flash, camera switching and recording
 * through the engine, while an orientation listener counter-rotates the icons and can start a
 * recording when the phone turns to landscape. A finished recording is added to the media store
 * and handed to the subclass through gotoUploadVideo; failed or abandoned recordings are deleted
 * on a background thread. Camera side, flash and filter are kept in a static CameraConfig between
 * activity instances.
 */
package com.youku.paike.camera;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.youku.paike.camera.CameraConstant.Filter;
import com.youku.paike.camera.CameraConstant.Oriention;
import com.youku.paike.camera.CameraConstant.Quality;
import com.youku.paike.camera.widget.ChooserDialog;
import com.youku.paike.camera.widget.ChooserDialog.OnItemSelectedListener;
import com.youku.paike.camera.widget.ChooserDialogAdapter;
import com.youku.paike.camera.widget.HorizontalScrollWidget;
import com.youku.paike.camera.widget.HorizontalScrollWidget.HorizontalScrollWidgetItemListener;
import com.youku.paike.camera.widget.HorizontalScrollWidget.HorizontalScrollWidgetScrollListener;
import com.youku.paike.camera.widget.HorizontalScrollWidget.HorizontalScrollWidgetVisibilityListener;
import com.youku.paike.camera.widget.HorizontalScrollWidgetItem;
import com.youku.paike.camera.widget.HorizontalScrollWidgetItemLayoutParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract screen whose subclass supplies only gotoUploadVideo; it is both the surface holder
 * callback for the preview and the single click listener for the control buttons, which onClick
 * routes by view id.
 */
@SuppressWarnings("deprecation")
public abstract class CameraActivity extends Activity implements SurfaceHolder.Callback, OnClickListener{
	private ViewGroup mLayoutRoot;
	private ViewGroup mLayoutCover,mLayoutBottom;
	private ViewGroup mLayoutCameraAnim;
	private ViewGroup mLayoutCameraAnimUp,mLayoutCameraAnimDown;
	private ViewGroup mLayoutCameraGuide;
	private ViewGroup mLayoutSeekBarZoom,mLayoutCameraSettingLandscapeLockPrompt;
	private SeekBar mSeekBarZoom;
	private ImageView mImageViewAutoFocus;
	private ImageView mBtnExit,cameraQuality,mBtnFlash;
	private ImageView mBtnSwitch,mBtnFilter,mBtnRecord,mBtnLocal;
	private ViewGroup mLayoutChronometer;
	private Chronometer mChronometer;
	private HorizontalScrollWidget mHswFilter;
	private SurfaceView mSurfaceView;
	private Bundle extra;

	/**
	 * Request code for the external camera chooser; onActivityResult acts only on results for this
	 * code.
	 */
	private static final int REQUEST_CODE_SELECT_SYSTEM_CAMERA = 1;
	private static final int REQUEST_CODE_SELECT_LOCAL_VIDEO   = 2;

	/**
	 * Size in pixels of the focus frame; startCameraAutoFocus centres it on the tap and shifts it
	 * back inside the surface at the edges.
	 */
	private static final int AUTO_FOCUS_DISPLAY_WIDTH  = 200;//mImageViewAutoFocus的宽高
	private static final int AUTO_FOCUS_DISPLAY_HEIGHT = 200;
	private static final long ANIM_ROTATE_DURING                    = 500;	//旋转动画时间
	private static final long ANIM_ENTER_DURING                     = 300;	//入场动画时间
	private static final long ANIM_EXIT_DURING                      = 300;	//离场动画时间
	private static final long ANIM_SWITCH_DURING                    = 300;	//切换动画时间-质量和摄像头
	private static final long ANIM_AUTOFOCUS_DURING                 = 1000;	//自动聚焦动画时间
	private static final long ANIM_FILTER_BAR_DURING                = 300;	//滤镜条进入或者离开时间
	private static final long ANIM_FILTER_ITEM_DURING               = 300;	//滤镜条缩放动画时间
	private static final long RECORD_CHRONOMETER_BLINK_DURATION     = 500;	//录制时间闪烁间隔
	private static final long SLEEP_TIME_PREVIEW                    = 500;  //进入或者切换预览时Sleep时间
	/**
	 * The record, quality and filter buttons are disabled for these many milliseconds after a
	 * press, so repeated taps during a start, stop or switch are dropped.
	 */
	private static final long BTN_RECORD_VALID_GAP_TIME             = 3000;
	private static final long BTN_QUALITY_VALID_GAP_TIME            = 2000;
	private static final long BTN_FILTER_VALID_GAP_TIME             = 300;
	/**
	 * Delays after which the zoom bar and the filter bar hide themselves when left untouched.
	 */
	private static final long RUNNABLE_HIDE_SEEKBAR_ZOOM_TIME       = 3000;
	private static final long RUNNABLE_HIDE_FILTER_BAR_TIME         = 3000;
	/**
	 * Number of steps the zoom range is split into; the step size is derived from the engine's
	 * maximum zoom when the preview starts.
	 */
	private static final int ZOOM_LEVEL                             = 15;
	private static final int CAMERA_GESTURE_DETECT_FIST_FAILURE_HIDE_DURING = 1000; //手势检测失败指引消失的时间
	private static final int CAMERA_GESTURE_DETECT_FIST_SUCCESS_HIDE_START_DURING = 1500; //手势检测开始指引消失的时间
	private static final int CAMERA_GESTURE_DETECT_FIST_SUCCESS_HIDE_STOP_DURING = 1500; //手势检测停止指引消失的时间
	private static final int CAMERA_GESTURE_DETECT_FIST_WAITING_DURING = 6000; //等待手势检测的时间
	private static final long ANIM_LANDSCAPE_LOCK_PROMPT_DURING     = 1000;	//竖屏锁屏后，录制尝试时提示消失的时间

	private OrientationEventListener mOrientationEventListener;
	private DisplayMetrics dm;
	/**
	 * Zoom range from the engine and the per-press increment, both reset on every preview start;
	 * targetDegree holds the last icon rotation target.
	 */
	private int zoomMax,zoomStep,targetDegree;
	private long lastChronometerBlinkTime;
	AnimationDrawable mAnimationCameraGestureDetectStart,mAnimationCameraGestureDetectStop,mAnimationCameraGestureHelp;
	AnimationDrawable mAnimationCameraRecordStart,mAnimationCameraRecordStop;
	AnimatorSet mAnimatorCameraAutoFocus,mAnimatorCameraLandscapeLockPrompt;
	AnimatorSet mAnimatorCameraFilterScaleIncrease,mAnimatorCameraFilterScaleDecrease;
	TranslateAnimation mAnimatorCameraFilterTranslationIncrease,mAnimatorCameraFilterTranslationDecrease;
	private CameraEngine mCameraEngine;

	/**
	 * Static, so the settings saved in finish carry over to the next instance in the same process
	 * and choose the camera the engine is built with in onCreate.
	 */
	private static CameraConfig mCameraConfig = new CameraConfig(); //Camera相关设置：filter,flash,frontCamera等
	/**
	 * Guards resolveCameraConfig so the saved settings are applied only on this instance's first
	 * successful preview, not after each camera or quality switch.
	 */
	private boolean isCameraConfigDone = false;
	private boolean isCameraGuideAccessed;
	/**
	 * Preferences read from YoukuSP in onCreate: whether turning to landscape starts a recording,
	 * and whether a recording may start only in landscape.
	 */
	private volatile boolean isCameraRotationShootingOpen,isCameraLandscapeLockOpen;
	private boolean isInnerLaunch = true;
	/**
	 * True between a portrait-to-landscape turn and either the delayed automatic record press or a
	 * turn back to portrait that cancels it.
	 */
	private volatile boolean isCameraRotationShootingActived = false;
	private List<Filter>   mSupportedFilters = new ArrayList<Filter>();
	private List<Quality>  mSupportedQualitys = new ArrayList<Quality>();
	private Quality mCurQuality = Quality.QUALITY_NORMAL;
	/**
	 * Latest bucketed device orientation from the orientation listener; it is passed to
	 * startRecord and checked by the landscape lock.
	 */
	private Oriention mOriention = Oriention.ORIENTION_0;
	private ScreenObserver mScreenObserver;
	/**
	 * deleteVideo is set by the exit dialog so that the stop-success case deletes the file instead
	 * of submitting it.
	 */
	private volatile boolean deleteVideo = false,submitVideo = false;

	private String sessionid;

	/**
	 * Receives the engine's outcome codes; each failure code deletes any partial video and offers
	 * the system camera instead, while success codes set up or tear down the controls.
	 */
	private CameraHandler mCameraHandler = new CameraHandler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			// Preview is running: the controls are set up for the camera now open, the saved
			// settings are applied once, and the cover opens.
			case 101://MSG_TYPE_CAMERA_PREVIEW_START_SUCCESS
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_PREVIEW_START_SUCCESS");
				}
				// The flash button is shown only when the hardware has a flash, hidden again for
				// the front camera, and its icon follows the engine's current flash state.
				if(CameraUtil.checkFlashLightHardware(CameraActivity.this)){
					if(mCameraEngine.isFrontCamera()){
						mBtnFlash.setVisibility(View.GONE);
					} else {
						mBtnFlash.setVisibility(View.VISIBLE);
					}
					if(mCameraEngine.isFlashOpened()){
						mBtnFlash.setBackgroundResource(R.drawable.camera_flash_on_selector);
					} else {
						mBtnFlash.setBackgroundResource(R.drawable.camera_flash_off_selector);
					}
				}
				
				//设置zoom
				zoomMax = zoomStep = 0;
				// Example: a maximum zoom of 60 gives a step of 60 / 15 = 4; a maximum of 20 gives
				// 20 / 15 = 1, which is not above 1, so the step is 1; a maximum of zero or less
				// leaves the step at 0.
				zoomMax = mCameraEngine.getCameraMaxZoom();
				if(zoomMax > 0){
					zoomStep = zoomMax / ZOOM_LEVEL > 1 ? zoomMax / ZOOM_LEVEL : 1;
				}
				// The seek bar spans 0 to zoomMax, so its progress is the engine's zoom index;
				// zoomIn and zoomOut move the zoom by setting this progress.
				mSeekBarZoom.setMax(zoomMax);
				
				//设置ImageViewCameraQuality
				mSupportedQualitys.clear();
				// The engine's list replaces the local one; onCameraQualityClick cycles through
				// it.
				mSupportedQualitys = mCameraEngine.getSupportedQuality();
				Quality curQuality = mCameraEngine.getCurrentQuality();
				if(curQuality != null){
					cameraQuality.setBackgroundResource(curQuality.getQualityIdViaValue());
					mCurQuality = curQuality;
				}
				
				//设置mHswFilter
				mHswFilter.setVisibility(View.GONE);
				mHswFilter.clearItems();
				if(mSupportedFilters != null) {
					mSupportedFilters.clear();
				}
				mSupportedFilters = mCameraEngine.getSupportedFilters();
				if(mSupportedFilters != null && !mSupportedFilters.isEmpty()){
					for(int i=0;i<mSupportedFilters.size();i++){
						HorizontalScrollWidgetItem item = new CameraFilterItem(R.layout.camera_filter_item,mSupportedFilters.get(i),CameraActivity.this);
						HorizontalScrollWidgetItemLayoutParams ilp = new HorizontalScrollWidgetItemLayoutParams();
						// Margins are 10 dp converted to pixels, and the first item's left and the
						// last item's right margin are doubled; at density 2.0 each margin is 20
						// px and the two outer ends get 40 px.
						ilp.leftMargin   = (int)(10 * dm.density);
						ilp.rightMargin  = (int)(10 * dm.density);
						ilp.topMargin    = (int)(10 * dm.density);
						ilp.bottomMargin = (int)(10 * dm.density);
						if(i == 0){
							ilp.leftMargin *= 2;
						}
						if(i == mSupportedFilters.size()-1){
							ilp.rightMargin *= 2;
						}
						item.setItemLayoutParams(ilp);
						mHswFilter.addItem(item);
					}
					// The item whose filter name equals Filter.NONE's starts selected;
					// resolveCameraConfig may replace it with the saved filter.
					for(HorizontalScrollWidgetItem item:mHswFilter.getHswItems()){
						if(((CameraFilterItem)item).getFilter().getFilterName().equals(Filter.NONE.getFilterName())){
							mHswFilter.setSelectedItem(item);
							break;
						}
					}
				}

				//显示mBtnFilter
				if(mSupportedFilters == null || mSupportedFilters.size() == 0 || (mSupportedFilters.size() == 1 && mSupportedFilters.get(0) == Filter.NONE)){
					mBtnFilter.clearAnimation();
					mBtnFilter.setVisibility(View.GONE);
				} else {
					mBtnFilter.clearAnimation();
					mBtnFilter.setVisibility(View.VISIBLE);
				}
				//解析配置
				resolveCameraConfig();
				//入场
				try { Thread.sleep(SLEEP_TIME_PREVIEW);} catch (InterruptedException e) {e.printStackTrace();}
				// The handler pauses SLEEP_TIME_PREVIEW (500 ms) before startEnter slides the two
				// cover halves apart to reveal the preview.
				startEnter();
				break;
			case 102://MSG_TYPE_CAMERA_PREVIEW_START_FAILURE
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_PREVIEW_START_FAILURE");
				}
				goSystemCamera();
				break;
			case 301://MSG_TYPE_CAMERA_RECORD_START_SUCCESS
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_RECORD_START_SUCCESS");
				}
				// Recording has started: click sounds are turned off, the zoom and filter bars are
				// hidden at once, and the filter, local, quality, switch and flash buttons are
				// hidden.
				keepCameraViewsSlient();
				//隐藏seekBar和FliterBar
				hideHswFilter(0);
				hideSeekBarZoom(0);
				//隐藏filter等
				mLayoutBottom.setBackgroundResource(R.drawable.transparent_bg);
				mBtnFilter.clearAnimation();
				mBtnLocal.clearAnimation();
				cameraQuality.clearAnimation();
				mBtnSwitch.clearAnimation();
				mBtnFlash.clearAnimation();
				mBtnFilter.setVisibility(View.GONE);
				mBtnLocal.setVisibility(View.GONE);
				cameraQuality.setVisibility(View.GONE);
				mBtnSwitch.setVisibility(View.GONE);
				mBtnFlash.setVisibility(View.GONE);
				//显示时间
				mChronometer.setBase(SystemClock.elapsedRealtime());
				// The timer counts from the moment this case runs and starts white;
				// setChronometerListener turns it red after a set time.
				mChronometer.setTextColor(Color.WHITE);
				mChronometer.start();
				mLayoutChronometer.setVisibility(View.VISIBLE);
				
				// The timer layout turns from 0 to the current orientation's angle; a target of
				// 270 is replaced by -90 so it makes a quarter turn, e.g. a phone at ORIENTION_90
				// maps to 270 and the layout turns to -90.
				int fromDegrees = orientationToDegrees(Oriention.ORIENTION_0);
				int toDegrees = orientationToDegrees(mOriention);
				if(fromDegrees == 0 && 270 == toDegrees){
					fromDegrees = 0;
					toDegrees = -90;
				} else if(270 == fromDegrees && toDegrees == 0){
					fromDegrees = -90;
					toDegrees = 0;
				}
				startRotateAnim(mLayoutChronometer,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
				
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("startLocate");
				}
				break;
			case 302://MSG_TYPE_CAMERA_RECORD_START_FAILURE
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_RECORD_START_FAILURE");
				}
				if(mCameraEngine != null) {
					delete(mCameraEngine.getVideoPath());
				}
				goSystemCamera();
				break;
			// Recording stopped: the timer and the whole bottom bar are hidden, then the file is
			// submitted, deleted when the exit dialog asked for that, or reported as an error when
			// the engine gives no path.
			case 401://MSG_TYPE_CAMERA_RECORD_STOP_SUCCESS
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_RECORD_STOP_SUCCESS");
				}
				//停止chronometer
				mChronometer.stop();
				mLayoutChronometer.setVisibility(View.GONE);
				mChronometer.setVisibility(View.GONE);
				cameraQuality.setVisibility(View.GONE);
				mBtnSwitch.setVisibility(View.GONE);
				mBtnFlash.setVisibility(View.GONE);
				//隐藏整个mLayoutBottom
				mLayoutBottom.setVisibility(View.GONE);
				//获得当前录制的视频路径
				String videoPath = mCameraEngine.getVideoPath();
				if(!TextUtils.isEmpty(videoPath)){
					if(!deleteVideo){
						submit(true,videoPath);
					} else {
						delete(mCameraEngine.getVideoPath());
						Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
						if(intentLaunchTabMain != null){
							startExit(true,true,intentLaunchTabMain);
						} else {
							startExit(true,true,null);
						}
					}
				} else {
					// An empty path means nothing usable was saved, so the screen closes without
					// the exit animation.
					Toast.makeText(CameraActivity.this, R.string.camera_tips_record_error, Toast.LENGTH_SHORT).show();
					Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
					if(intentLaunchTabMain != null){
						startExit(false, true,intentLaunchTabMain);
					} else {
						startExit(false,true,null);
					}
				}
				break;
			case 402://MSG_TYPE_CAMERA_RECORD_STOP_FAILURE
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("MSG_TYPE_CAMERA_RECORD_STOP_FAILURE");
				}
				if(mCameraEngine != null) {
					delete(mCameraEngine.getVideoPath());
				}
				goSystemCamera();
				break;
			// arg1 and arg2 carry a size; the surface is fitted to the screen at that aspect, with
			// the size's width set against the screen height. Example: 640 x 480 on a 1080 x 1920
			// screen gives 640*1080 = 691200, not above 480*1920 = 921600, so the height becomes
			// 640*1080/480 = 1440 and the surface is 1080 x 1440.
			case 501://重设SurfaceView尺寸
				int width  = msg.arg1;
				int height = msg.arg2;
				// Posted to the surface view so the new layout params are applied on the UI
				// thread.
				mSurfaceView.post(new Runnable() {
					@Override
					public void run() {
						int sWidth = com.youku.paike.camera.utils.YoukuUtil.getScreenWidth(CameraActivity.this);
						int sHeight = com.youku.paike.camera.utils.YoukuUtil.getScreenHeight(CameraActivity.this);
						if(width * sWidth > height * sHeight){
							sWidth = height * sHeight / width;
						} else {
							sHeight = width * sWidth / height;
						}
						RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
						lp.width = sWidth;
						lp.height = sHeight;
						mSurfaceView.setLayoutParams(lp);
					}
				});
				break;
			case 1000://摄像头系统错误
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("ERROR_CAMERA_PREVIEW_SYSTEM_ERROR");
				}
				if(mCameraEngine != null) {
					delete(mCameraEngine.getVideoPath());
				}
				goSystemCamera();
				break;
			case 1001://摄像头系统错误
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("ERROR_CAMERA_RECORD_SYSTEM_ERROR");
				}
				if(mCameraEngine != null) {
					delete(mCameraEngine.getVideoPath());
				}
				goSystemCamera();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The window feature and flags are set before setContentView, since a window feature cannot be
	 * requested once content is added. If the shooting environment check or the engine constructor
	 * fails, the screen exits without animation and the rest of the setup is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		initViews();
		setViewListener();

		if(!CameraUtil.isShootEnviromentOk(this)){
			Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
			startExit(false,true,intentLaunchTabMain);
		} else {
			try {
				boolean bootFrontCamera = mCameraConfig.frontCamera;
				// The engine is built with the front-camera choice saved in the static config and
				// with mCameraHandler, whose switch reads its outcome codes.
				mCameraEngine = new CameraEngine(this, bootFrontCamera,mCameraHandler);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.camera_tips_not_open, Toast.LENGTH_SHORT).show();
				Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
				startExit(false,true,intentLaunchTabMain);
				return;
			}
			
			if(getIntent() != null){
				// Defaults apply when the intent lacks the extras; an external launch (false)
				// hides the local-video button further down.
				isInnerLaunch = getIntent().getBooleanExtra("key_camera_launcher_inner_launch", false);
				extra = getIntent().getBundleExtra("key_camera_extra");
			}
			
			// A failure to build the screen observer is only logged; the null check below then
			// skips screen on and off handling.
			try {
				mScreenObserver = new ScreenObserver(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			dm = getResources().getDisplayMetrics();
			// Persisted flags: whether the guide overlay was dismissed before, plus the
			// rotation-shooting and landscape-lock settings.
			isCameraGuideAccessed = YoukuSP.isCameraGuideVisited(this);
			isCameraRotationShootingOpen = YoukuSP.getRoateState(this);
			isCameraLandscapeLockOpen = YoukuSP.getLandScapeLockState(this);
			// The shared animators are built once here and reused by the show and hide helpers.
			initCameraAutoFocusAnimator();
			initCameraLandscapeLockPromptAnimator();
			initCameraFilterScaleAnimator();
			initCameraFilterTranslationAnimator();
			// The switch and flash buttons are revealed only when supported; the preview-start
			// case checks flash again for the camera that is open.
			if(mCameraEngine.isCameraSwitchSupported()){
				mBtnSwitch.setVisibility(View.VISIBLE);
			}
			if(CameraUtil.checkFlashLightHardware(this)){
				mBtnFlash.setVisibility(View.VISIBLE);
			}
			
			if(isCameraGuideAccessed){
				mLayoutCameraGuide.setVisibility(View.GONE);
			}
			
			if(!isInnerLaunch){
				mBtnLocal.setVisibility(View.GONE);
			}
			
			if(mScreenObserver != null){
				mScreenObserver.startScreenStateObserver(new ScreenObserver.ScreenStateListener() {
					@Override public void onScreenOn() {
						if(Config.DEBUG_MODE_OPENED){
							CameraUtil.L("onScreenOn");
						}
					}
					@Override public void onScreenOff() {
						if(Config.DEBUG_MODE_OPENED){
							CameraUtil.L("onScreenOff");
						}
						// When the screen turns off during a recording, both the recording and the
						// preview are stopped.
						if(mCameraEngine.isRecording()){
							mCameraEngine.stopRecord();
							mCameraEngine.stopPreview();
						}
					}
				});
			}
			
			// '1' + "_" joins as text because one operand is a String, so the id reads 1_ followed
			// by the current time in milliseconds.
			sessionid = '1' + "_" + System.currentTimeMillis();
		}
	}

	//================================================
	//==================CameraActivity模块
	//================================================
	private void initViews(){
		// Looks up every view used elsewhere and registers this activity as the surface holder
		// callback, so surfaceCreated and surfaceDestroyed drive preview start and stop;
		// setKeepScreenOn keeps the display awake while the surface is shown.
		mLayoutRoot  = (ViewGroup) findViewById(R.id.mLayoutRoot);
		mLayoutCover = (ViewGroup) findViewById(R.id.mLayoutCover);
		mLayoutBottom = (ViewGroup) findViewById(R.id.mLayoutBottom);
		mLayoutCameraAnim = (ViewGroup) findViewById(R.id.mLayoutCameraAnim);
		mLayoutCameraAnimUp = (ViewGroup) findViewById(R.id.mLayoutCameraAnimUp);
		mLayoutCameraAnimDown = (ViewGroup) findViewById(R.id.mLayoutCameraAnimDown);
		mLayoutCameraGuide = (ViewGroup) findViewById(R.id.mLayoutCameraGuide);
		mLayoutCameraSettingLandscapeLockPrompt = (ViewGroup) findViewById(R.id.mLayoutCameraSettingLandscapeLockPrompt);
		mLayoutSeekBarZoom = (ViewGroup) findViewById(R.id.mLayoutSeekBarZoom);
		mSeekBarZoom = (SeekBar) findViewById(R.id.mSeekBarZoom);
		mImageViewAutoFocus = (ImageView) findViewById(R.id.mImageViewAutoFocus);
		mBtnExit = (ImageView) findViewById(R.id.mBtnExit);
		cameraQuality = (ImageView) findViewById(R.id.camera_quality);
		mLayoutChronometer = (ViewGroup) findViewById(R.id.mLayoutChronometer);
		mChronometer = (Chronometer) findViewById(R.id.mChronometer);
		mBtnFlash = (ImageView) findViewById(R.id.mBtnFlash);
		mBtnSwitch = (ImageView) findViewById(R.id.mBtnSwitch);
		mBtnFilter = (ImageView) findViewById(R.id.mBtnFilter);
		mHswFilter = (HorizontalScrollWidget) findViewById(R.id.mHswFilter);
		mBtnRecord = (ImageView) findViewById(R.id.mBtnRecord);
		mBtnLocal  = (ImageView) findViewById(R.id.mBtnLocal);
		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView);
		SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
	}

	private void setViewListener(){
		mLayoutCameraGuide.setOnClickListener(this);
		mBtnExit.setOnClickListener(this);
		cameraQuality.setOnClickListener(this);
		mBtnFlash.setOnClickListener(this);
		mBtnSwitch.setOnClickListener(this);
		mBtnFilter.setOnClickListener(this);
		mBtnRecord.setOnClickListener(this);
		setSeekBarZoomListener();
		setChronometerListener();
		setHswFilterListener();
		setSurfaceViewListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The orientation listener runs only while the activity is in the foreground: pausing disables
	 * and drops it, and resuming builds a new one.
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

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops the screen on and off observer registered in onCreate; the submitVideo branch only
	 * logs when debug logging is on.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!submitVideo){
			if(Config.DEBUG_MODE_OPENED){
				CameraUtil.L("stopLocate");
			}
		}
		
		if(mScreenObserver != null){
			mScreenObserver.stopScreenStateObserver();
		}
	}

	//================================================
	//==================Camera模块
	//================================================
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// The preview is started off the main thread with the engine's current quality, falling
		// back to QUALITY_NORMAL when the engine reports none; its success and failure come back
		// as the 101 and 102 cases of mCameraHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mCurQuality = mCameraEngine.getCurrentQuality();
				if(mCurQuality == null){
					mCurQuality = Quality.QUALITY_NORMAL;
				}
				mCameraEngine.startPreview(holder, mCurQuality);
			}
		}).start(); 
	}

	/**
	 * Surface sizing is done by case 501 of mCameraHandler, not here.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Any running recording is stopped before the preview, and startInit snaps the cover halves
	 * shut so the next preview start can open them again with startEnter.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mCameraEngine.isRecording()){
			mCameraEngine.stopRecord();
		}
		mCameraEngine.stopPreview();
		startInit();
	}

	//================================================
	//==================Activity和Key处理模块
	//================================================
	@Override
	public void finish() {
		// Settings are saved while the engine still holds them; the SurfaceView is then taken off
		// the root before the activity finishes.
		saveCameraConfig();
		if(mLayoutRoot != null){
			if(mSurfaceView != null){ mLayoutRoot.removeView(mSurfaceView);}
		}
		super.finish();
	}

	/**
	 * Only results from the system camera chooser are handled. A file-scheme result is read as a
	 * path directly and any other is resolved through the media store; a missing path exits, while
	 * a path not ending in mp4 or 3gp, or not found on disk, shows a toast instead of submitting.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE_SELECT_SYSTEM_CAMERA && resultCode == Activity.RESULT_OK && data != null){
			String videoPath;
			if("file".equals(data.getScheme())){
				videoPath = data.getData().getPath();
			} else {
				videoPath = getRealPathFromURI(data.getData());
			}
			if(TextUtils.isEmpty(videoPath)){
				Toast.makeText(this, R.string.camera_tips_file_not_found, Toast.LENGTH_SHORT).show();
				Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
				if(intentLaunchTabMain != null){
					startExit(false,true,intentLaunchTabMain);
				} else {
					startExit(false,true,null);
				}
			} else {
				if(!videoPath.toLowerCase().endsWith("mp4") && !videoPath.toLowerCase().endsWith("3gp")){
					Toast.makeText(this, R.string.camera_tips_file_type_error, Toast.LENGTH_SHORT).show();
					mBtnLocal.performClick();
				} else if(!new File(videoPath).exists()) {
					Toast.makeText(this, R.string.camera_tips_file_not_found, Toast.LENGTH_SHORT).show();
					mBtnLocal.performClick();
				} else {
					submit(true,videoPath);
				}
			}
		}
	}

	/**
	 * Back and camera keys act on key up, and the volume keys zoom on key down when the engine
	 * supports zoom. Each handled key returns true without reaching super, so the volume keys do
	 * not change the volume while zoom is supported; any other key, including back key down, goes
	 * to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		int keyCode=event.getKeyCode();
		int action=event.getAction();
		// Back while recording asks first through showExitDialog; otherwise the screen closes with
		// the exit animation.
		if(keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP){
			if(mCameraEngine.isRecording()){
				showExitDialog();
			} else {
				Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
				if(intentLaunchTabMain != null){
					startExit(true,true,intentLaunchTabMain);
				} else {
					startExit(true,true,null);
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_CAMERA && event.getAction() == KeyEvent.ACTION_UP){
			mBtnRecord.performClick();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN && mCameraEngine.isCameraZoomSupported()){
			zoomIn();
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && mCameraEngine.isCameraZoomSupported()){
			zoomOut();
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}
	
	/**
	 * A finger put down anywhere outside the filter bar and the filter, switch and record buttons
	 * closes an open filter bar; the event still goes on to the normal dispatch in every case.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()& MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:{
			Point point = new Point();
			point.set((int) ev.getRawX(), (int) ev.getRawY());
			try {
				if( (!YoukuUtil.isPointInsideViewBoundsOnScreen(point, mHswFilter)) &&
						(!YoukuUtil.isPointInsideViewBoundsOnScreen(point, mBtnFilter)) &&
						(!YoukuUtil.isPointInsideViewBoundsOnScreen(point, mBtnSwitch)) &&
						(!YoukuUtil.isPointInsideViewBoundsOnScreen(point, mBtnRecord))
						){
					if(mBtnFilter.isSelected()){
						mBtnFilter.performClick();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		}
		return super.dispatchTouchEvent(ev);
	}

	//================================================
	//==================自动聚焦模块
	//================================================
	private void startCameraAutoFocus(int touchX,int touchY,int displayW,int displayH,int surfaceW,int surfaceH){
		// Centres a displayW x displayH frame on the tap and shifts it back inside the surface at
		// each edge. Example with a 200 x 200 frame on a 1080 x 1440 surface and a tap at (50,
		// 300): left -50 becomes 0 and right 200, while top 200 and bottom 400 stay.
		int left = touchX - displayW / 2;
		int top  = touchY - displayH / 2;
		int right = touchX + displayW / 2;
		int bottom = touchY + displayH / 2;
		if(left < 0){
			left = 0;
			right = displayW;
		}
		if(top < 0){
			top = 0;
			bottom = displayH;
		}
		if(right > surfaceW){
			right = surfaceW;
			left = surfaceW - displayW;
		}
		if(bottom > surfaceH){
			bottom = surfaceH;
			top = surfaceH - displayH;
		}
		Rect displayRect = new Rect(left,top,right,bottom);
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) mImageViewAutoFocus.getLayoutParams();
		lp.leftMargin = displayRect.left;
		lp.topMargin  = displayRect.top;
		lp.width      = displayRect.right - displayRect.left;
		lp.height     = displayRect.bottom - displayRect.top;
		mImageViewAutoFocus.setLayoutParams(lp);

		showCameraAutoFocus(); //启动聚焦动画

		//2.3下无关状态，不做处理，也没有坐标转换
		List<Rect> areaRects = new ArrayList<Rect>();
		// When Youku.API_LEVEL is at least 14 the frame is turned a quarter turn and scaled to
		// -1000..1000: the area's x comes from the surface y over surfaceH, its y from surfaceW
		// minus the surface x over surfaceW. The frame above gives (200, 880, 400, 1080), then
		// (-723, 629, -445, 1000) with integer division; below 14 an empty list is passed.
		if(Youku.API_LEVEL >= 14){
			//旋转
			Rect convertRect = new Rect(displayRect.top,surfaceW-displayRect.right,displayRect.top+displayH,surfaceW-displayRect.left);
			Rect areaRect    = new Rect(convertRect.left * 2000 / surfaceH - 1000,convertRect.top * 2000 / surfaceW - 1000,convertRect.right * 2000 / surfaceH - 1000,convertRect.bottom * 2000 / surfaceW - 1000);
			areaRects.add(areaRect);
		}
		mCameraEngine.controlCameraFocus(areaRects); //控制聚焦
	}

	/**
	 * The focus frame shrinks from full size to 0.8 over one second; the listener shows it as a
	 * run starts and hides it when the run ends or is cancelled. No target is set here;
	 * showCameraAutoFocus assigns one before each start.
	 */
	private void initCameraAutoFocusAnimator(){
		ObjectAnimator animatorX = new ObjectAnimator();
		animatorX.setPropertyName("scaleX");
		animatorX.setFloatValues(1f,0.8f);
		ObjectAnimator animatorY = new ObjectAnimator();
		animatorY.setPropertyName("scaleY");
		animatorY.setFloatValues(1f,0.8f);

		mAnimatorCameraAutoFocus = new AnimatorSet();
		mAnimatorCameraAutoFocus.setDuration(ANIM_AUTOFOCUS_DURING);
		mAnimatorCameraAutoFocus.playTogether(animatorX,animatorY);
		mAnimatorCameraAutoFocus.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mImageViewAutoFocus.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mImageViewAutoFocus.clearAnimation();
				mImageViewAutoFocus.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mImageViewAutoFocus.clearAnimation();
				mImageViewAutoFocus.setVisibility(View.GONE);
			}
		});
	}

	//================================================
	//==================锁屏提示模块
	//================================================
	private void initCameraLandscapeLockPromptAnimator(){
		// The landscape-lock prompt pulses to 1.1 and back over one second and is visible only
		// while the pulse runs.
		ObjectAnimator animatorX = new ObjectAnimator();
		animatorX.setPropertyName("scaleX");
		animatorX.setFloatValues(1f,1.1f,1f);
		animatorX.setDuration(ANIM_LANDSCAPE_LOCK_PROMPT_DURING);
		ObjectAnimator animatorY = new ObjectAnimator();
		animatorY.setPropertyName("scaleY");
		animatorY.setFloatValues(1f,1.1f,1f);
		animatorY.setDuration(ANIM_LANDSCAPE_LOCK_PROMPT_DURING);
		
		mAnimatorCameraLandscapeLockPrompt = new AnimatorSet();
		mAnimatorCameraLandscapeLockPrompt.playTogether(animatorX,animatorY);
		mAnimatorCameraLandscapeLockPrompt.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				mLayoutCameraSettingLandscapeLockPrompt.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mLayoutCameraSettingLandscapeLockPrompt.clearAnimation();
				mLayoutCameraSettingLandscapeLockPrompt.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
				mLayoutCameraSettingLandscapeLockPrompt.clearAnimation();
				mLayoutCameraSettingLandscapeLockPrompt.setVisibility(View.GONE);
			}
		});
	}
	
	//================================================
	 //==================Filter模块
	 //================================================
	 private void initCameraFilterScaleAnimator(){
		 //Increase
		 ObjectAnimator animatorXIncrease = new ObjectAnimator();
		 // Builds the grow (1 to 1.2) and shrink (1.2 to 1) scale sets for filter items; their
		 // listeners are empty and no target is set here.
		 animatorXIncrease.setPropertyName("scaleX");
		 animatorXIncrease.setFloatValues(1f,1.2f);
		 ObjectAnimator animatorYIncrease = new ObjectAnimator();
		 animatorYIncrease.setPropertyName("scaleY");
		 animatorYIncrease.setFloatValues(1f,1.2f);
		 mAnimatorCameraFilterScaleIncrease = new AnimatorSet();
		 mAnimatorCameraFilterScaleIncrease.setDuration(ANIM_FILTER_ITEM_DURING);
		 mAnimatorCameraFilterScaleIncrease.playTogether(animatorXIncrease,animatorYIncrease);
		 mAnimatorCameraFilterScaleIncrease.addListener(new AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
			}
			@Override public void onAnimationRepeat(Animator animation) {
			}
			@Override public void onAnimationEnd(Animator animation) {
			}
			@Override public void onAnimationCancel(Animator animation) {
			}
		});
		 //Decrease
 		ObjectAnimator animatorXDecrease = new ObjectAnimator();
		animatorXDecrease.setPropertyName("scaleX");
		animatorXDecrease.setFloatValues(1.2f,1f);
		ObjectAnimator animatorYDecrease = new ObjectAnimator();
		animatorYDecrease.setPropertyName("scaleY");
		animatorYDecrease.setFloatValues(1.2f,1f);
		mAnimatorCameraFilterScaleDecrease = new AnimatorSet();
		mAnimatorCameraFilterScaleDecrease.setDuration(ANIM_FILTER_ITEM_DURING);
		mAnimatorCameraFilterScaleDecrease.playTogether(animatorXDecrease,animatorYDecrease);
		mAnimatorCameraFilterScaleDecrease.addListener(new AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
			}
			@Override public void onAnimationRepeat(Animator animation) {
			}
			@Override public void onAnimationEnd(Animator animation) {
			}
			@Override public void onAnimationCancel(Animator animation) {
			}
		});
	 }
	 
	 /**
	  * Slide-in moves the filter bar from one full own width to the left into place, and slide-out
	  * reverses it, with fill-after holding the end position. Slide-in makes the bar visible as it
	  * starts and slide-out hides it when it ends; mBtnFilter's selected state follows the bar's
	  * visibility through the listener set in setHswFilterListener.
	  */
	 private void initCameraFilterTranslationAnimator(){
		 //Increase
		 mAnimatorCameraFilterTranslationIncrease = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,-1,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0);
		 mAnimatorCameraFilterTranslationIncrease.setFillEnabled(true);
		 mAnimatorCameraFilterTranslationIncrease.setFillAfter(true);
		 mAnimatorCameraFilterTranslationIncrease.setDuration(ANIM_FILTER_BAR_DURING);
		 mAnimatorCameraFilterTranslationIncrease.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mHswFilter.setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationRepeat(Animation animation) {
			}
			@Override public void onAnimationEnd(Animation animation) {
				mHswFilter.clearAnimation();
			}
		});
		 //Decrease
		 mAnimatorCameraFilterTranslationDecrease = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,-1,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0);
		 mAnimatorCameraFilterTranslationDecrease.setFillEnabled(true);
		 mAnimatorCameraFilterTranslationDecrease.setFillAfter(true);
		 mAnimatorCameraFilterTranslationDecrease.setDuration(ANIM_FILTER_BAR_DURING);
		 mAnimatorCameraFilterTranslationDecrease.setAnimationListener(new AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
				mHswFilter.setVisibility(View.VISIBLE);
			}
			@Override public void onAnimationRepeat(Animation animation) {
			}
			@Override public void onAnimationEnd(Animation animation) {
				mHswFilter.clearAnimation();
				mHswFilter.setVisibility(View.GONE);
			}
		});
	 }
	
	/**
	 * end() first completes any run in progress and fires its end listener, so each call restarts
	 * the animation from full size.
	 */
	private void showCameraAutoFocus(){
		mAnimatorCameraAutoFocus.setTarget(mImageViewAutoFocus);
		mAnimatorCameraAutoFocus.end();
		mAnimatorCameraAutoFocus.start();
	}
	/**
	 * Ending the set jumps it to its final state, which runs the end listener and hides the frame.
	 */
	private void hideCameraAutoFocus(){
		mAnimatorCameraAutoFocus.setTarget(mImageViewAutoFocus);
		mAnimatorCameraAutoFocus.end();
	}
	private void showCameraSettingLandscapeLockPrompt(){
		mAnimatorCameraLandscapeLockPrompt.setTarget(mLayoutCameraSettingLandscapeLockPrompt);
		mAnimatorCameraLandscapeLockPrompt.end();
		mAnimatorCameraLandscapeLockPrompt.start();
	}
	
	private void hideCameraSettingLandscapeLockPrompt(){
		mAnimatorCameraLandscapeLockPrompt.setTarget(mLayoutCameraSettingLandscapeLockPrompt);
		mAnimatorCameraLandscapeLockPrompt.end();
	}

	//================================================
	//==================屏幕朝向/旋转模块
	//================================================
	/**
	 * 描述：注册监听屏幕朝向
	 */
	private void registerOrientationSensor(){
		// Built lazily and enabled once per resume. Readings are bucketed: [45, 135) gives
		// ORIENTION_90, [135, 225) ORIENTION_180, [225, 315) ORIENTION_270, and anything else,
		// including readings under 45 and the listener's unknown value of -1, ORIENTION_0; e.g.
		// 100 gives ORIENTION_90 and 320 gives ORIENTION_0.
		if(mOrientationEventListener == null){
			mOrientationEventListener = new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL){
				@Override
				public void onOrientationChanged(int orientation) {
					Oriention lastOriention = mOriention;
					if((orientation < 45 + 270) && (orientation >= 45)) {
						if((orientation >= 45) && (orientation < 45 + 90)){
							mOriention = Oriention.ORIENTION_90;
						} else if((orientation >= 45 + 90) && (orientation < 45 + 180)) {
							mOriention = Oriention.ORIENTION_180;
						} else if((orientation >= 45 + 180) && (orientation < 45 + 270)) {
							mOriention = Oriention.ORIENTION_270;
						}
					} else {
						mOriention = Oriention.ORIENTION_0;
					}
					int fromDegrees,toDegrees;
					// Icons turn only when the bucket changes. Angles come from
					// orientationToDegrees, and the jumps between 0 and 270 are rewritten through
					// -90 so each turn is a quarter turn, e.g. ORIENTION_0 to ORIENTION_90
					// animates 0 to -90 instead of 0 to 270.
					if(lastOriention != mOriention){
						//UI图标旋转部分
						fromDegrees = orientationToDegrees(lastOriention);
						toDegrees   = orientationToDegrees(mOriention);
						if(fromDegrees == 0 && 270 == toDegrees){
							fromDegrees = 0;
							toDegrees = -90;
						} else if(270 == fromDegrees && toDegrees == 0){
							fromDegrees = -90;
							toDegrees = 0;
						}
						targetDegree = toDegrees;
						if(Config.DEBUG_MODE_OPENED){
							CameraUtil.L("屏幕发生旋转变化:fromDegrees,toDegrees = " + fromDegrees + "," + toDegrees);
						}
						
						// While recording, the setting icons and the record button keep their
						// angle; the timer and the filter item views still turn.
						if(!mCameraEngine.isRecording()){
							//快速旋转动画图标
							startRotateAnim(cameraQuality,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							startRotateAnim(mBtnFlash,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							startRotateAnim(mBtnSwitch,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							if(mBtnFilter.getVisibility() == View.VISIBLE){
								startRotateAnim(mBtnFilter,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							}
							startRotateAnim(mBtnLocal,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							startRotateAnim(mBtnRecord,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
						}
						startRotateAnim(mLayoutChronometer,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
						
						List<View> filterViews = mHswFilter.getHswViews();
						if(filterViews != null){
							for(View filterView:filterViews){
								startRotateAnim(filterView,fromDegrees,toDegrees,ANIM_ROTATE_DURING);
							}
						}
					}
					
					// Rotation shooting: a turn from portrait to landscape arms
					// runnableRotateShooting to press record after ANIM_ROTATE_DURING (500 ms),
					// and a turn back to portrait before then cancels it. Nothing is armed or
					// cancelled while recording.
					if(isCameraRotationShootingOpen && !mCameraEngine.isRecording()){
						boolean curPortrait  = mOriention == Oriention.ORIENTION_0 || mOriention == Oriention.ORIENTION_180;
						boolean lastPortrait = lastOriention == Oriention.ORIENTION_0 || lastOriention == Oriention.ORIENTION_180;
						boolean curLandscape = mOriention == Oriention.ORIENTION_90 || mOriention == Oriention.ORIENTION_270;
						
						//转回竖屏，取消旋转拍摄
						if(curPortrait && isCameraRotationShootingActived){
							isCameraRotationShootingActived = false;
							mInnerHandler.removeCallbacks(runnableRotateShooting);
							if(Config.DEBUG_MODE_OPENED){
								CameraUtil.L("旋转拍摄 -- 取消");
							}
						} else if(lastPortrait && curLandscape) {//竖屏变横屏，延时激活旋转拍摄
							isCameraRotationShootingActived = true;
							mInnerHandler.postDelayed(runnableRotateShooting, ANIM_ROTATE_DURING);
							if(Config.DEBUG_MODE_OPENED){
								CameraUtil.L("旋转拍摄 -- 激活");
							}
						}
					}
					// Every raw reading, not only bucket changes, is passed on to the engine.
					mCameraEngine.updateScreenOriention(orientation);
				}
			};
			mOrientationEventListener.enable();
		}
	}

	/**
	 * 描述：停止监听屏幕朝向
	 */
	private void unregisterOrientationSensor(){
		if(mOrientationEventListener != null){
			mOrientationEventListener.disable();
			mOrientationEventListener = null;
		}
	}

	/**
	 * 描述：屏幕朝向数值和角度的转换
	 * @param oriention
	 * @return degree 转换角度
	 */
	private int orientationToDegrees(Oriention oriention){
		// Maps the device orientation to the icon counter-rotation angle: 90 and 270 swap, 0 and
		// 180 stay, and null or any other value gives 0.
		int degrees = 0;
		if(oriention != null){
			switch (oriention.getIntValue()) {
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

	//================================================
	//==================配置相关模块
	//================================================
	/**
	 * 解析相机配置
	 */
	private void resolveCameraConfig(){
		// Runs once per activity instance: the saved filter is selected by matching names, and a
		// saved flash-on setting is restored by clicking the flash button, which toggles it
		// through onFlashClick.
		if(!isCameraConfigDone){
			isCameraConfigDone = true;
			//解析配置
			if(mCameraConfig.filter != null){
				List<HorizontalScrollWidgetItem> items = mHswFilter.getHswItems();
				for(HorizontalScrollWidgetItem item:items){
					CameraFilterItem filterItem = (CameraFilterItem) item;
					if(filterItem.getFilter().getFilterName().equals(mCameraConfig.filter.getFilterName())){
						mHswFilter.setSelectedItem(item);
						break;
					}
				}
			}
			if(mCameraConfig.flash){
				mBtnFlash.performClick();
			}
		}
	}
	
	/**
	 * 保存相机配置
	 */
	private void saveCameraConfig(){
		// Copies the engine's camera side, flash state and filter into the static config; with no
		// engine the previous values stay.
		if(mCameraEngine != null){
			mCameraConfig.frontCamera = mCameraEngine.isFrontCamera();
			mCameraConfig.flash = mCameraEngine.isFlashOpened();
			mCameraConfig.filter = mCameraEngine.getCurrentFilter();
		}
	}

	//================================================
	//==================入场离场动画模块
	//================================================

	private void startInit(){
		// Zero-duration set that puts the upper cover half at y = 0 and the lower at half the
		// screen height, closing the cover over the preview; on a 1920 px tall screen the lower
		// half goes to y = 960.
		ObjectAnimator animatorInitUp = new ObjectAnimator();
		animatorInitUp.setTarget(mLayoutCameraAnimUp);
		animatorInitUp.setPropertyName("y");
		animatorInitUp.setFloatValues(0);
		animatorInitUp.setDuration(0);

		ObjectAnimator animatorInitDown = new ObjectAnimator();
		animatorInitDown.setTarget(mLayoutCameraAnimDown);
		animatorInitDown.setPropertyName("y");
		animatorInitDown.setFloatValues(dm.heightPixels / 2);
		animatorInitDown.setDuration(0);

		AnimatorSet mAnimatorInit = new AnimatorSet();
		mAnimatorInit.addListener(new AnimatorListener() {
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
		mAnimatorInit.playTogether(animatorInitUp,animatorInitDown);

		mAnimatorInit.end();
		mAnimatorInit.start();
	}

	/**
	 * 描述：入场动画
	 */
	private void startEnter(){

		// Opens the cover over 300 ms: the upper half slides from 0 to minus half the screen
		// height and the lower from half to the full height, e.g. 0 to -960 and 960 to 1920 on a
		// 1920 px screen. mLayoutCover is clickable only while the halves move.
		ObjectAnimator animatorEnterUp = new ObjectAnimator();
		animatorEnterUp.setTarget(mLayoutCameraAnimUp);
		animatorEnterUp.setPropertyName("y");
		animatorEnterUp.setFloatValues(0,-dm.heightPixels/2);
		animatorEnterUp.setDuration(ANIM_ENTER_DURING);

		ObjectAnimator animatorEnterDown = new ObjectAnimator();
		animatorEnterDown.setTarget(mLayoutCameraAnimDown);
		animatorEnterDown.setPropertyName("y");
		animatorEnterDown.setFloatValues(dm.heightPixels/2,dm.heightPixels);
		animatorEnterDown.setDuration(ANIM_ENTER_DURING);

		AnimatorSet mAnimatorEnter = new AnimatorSet();
		mAnimatorEnter.addListener(new AnimatorListener() {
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
		mAnimatorEnter.playTogether(animatorEnterUp,animatorEnterDown);

		mAnimatorEnter.end();
		mAnimatorEnter.start();
	}

	/**
	 * 描述：离场动画
	 * @param needAnim        是否需要动画
	 * @param needFinish      是否需要finish
	 * @param targetIntent    是否需要跳转到某一个Activity，需要的话，则赋值；否则为空即可
	 */
	private void startExit(boolean needAnim,boolean needFinish,final Intent targetIntent){
		// With needAnim the cover closes over 300 ms, the reverse of startEnter, and when it ends
		// targetIntent is started if given and the activity finishes if needFinish is set. Without
		// animation the same start and finish happen at once. Failures to start the intent are
		// only logged, and a cancelled exit animation neither starts nor finishes anything.
		if(needAnim){
			//动画移动距离
			ObjectAnimator animatorExitUp = new ObjectAnimator();
			animatorExitUp.setTarget(mLayoutCameraAnimUp);
			animatorExitUp.setPropertyName("y");
			animatorExitUp.setFloatValues(-dm.heightPixels/2,0);
			animatorExitUp.setDuration(ANIM_EXIT_DURING);

			ObjectAnimator animatorExitDown = new ObjectAnimator();
			animatorExitDown.setTarget(mLayoutCameraAnimDown);
			animatorExitDown.setPropertyName("y");
			animatorExitDown.setFloatValues(dm.heightPixels,dm.heightPixels/2);
			animatorExitDown.setDuration(ANIM_EXIT_DURING);

			AnimatorSet mAnimatorExit = new AnimatorSet();
			mAnimatorExit.playTogether(animatorExitUp,animatorExitDown);
			if(needFinish){
				mAnimatorExit.addListener(new AnimatorListener() {
					@Override public void onAnimationStart(Animator animation) {
					}
					@Override public void onAnimationRepeat(Animator animation) {
					}
					@Override public void onAnimationEnd(Animator animation) {	
						if(targetIntent != null){
							try {
								startActivity(targetIntent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						finish();
					}
					@Override public void onAnimationCancel(Animator animation) {
					}
				});
			}
			mAnimatorExit.end();
			mAnimatorExit.start();
		} else {
			if(needFinish){
				if(targetIntent != null){
					try {
						startActivity(targetIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			} else {
				if(targetIntent != null){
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
	 * 描述：切换效果
	 */
	private void startSwitch(final Runnable r){

		// Closes the cover as startExit does, then posts r to mInnerHandler when the close ends,
		// so the camera or quality change runs behind the closed cover; a cancelled close never
		// runs r.
		ObjectAnimator animatorSwitchUp = new ObjectAnimator();
		animatorSwitchUp.setTarget(mLayoutCameraAnimUp);
		animatorSwitchUp.setPropertyName("y");
		animatorSwitchUp.setFloatValues(-dm.heightPixels/2,0);
		animatorSwitchUp.setDuration(ANIM_SWITCH_DURING);

		ObjectAnimator animatorSwitchDown = new ObjectAnimator();
		animatorSwitchDown.setTarget(mLayoutCameraAnimDown);
		animatorSwitchDown.setPropertyName("y");
		animatorSwitchDown.setFloatValues(dm.heightPixels,dm.heightPixels/2);

		animatorSwitchDown.setDuration(ANIM_SWITCH_DURING);

		AnimatorSet mAnimatorSwitch = new AnimatorSet();
		mAnimatorSwitch.addListener(new AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {
				mLayoutCover.setClickable(true);
			}
			@Override public void onAnimationRepeat(Animator animation) {
			}
			@Override public void onAnimationEnd(Animator animation) {
				mLayoutCover.setClickable(false);
				mInnerHandler.post(r);
			}
			@Override public void onAnimationCancel(Animator animation) {
				mLayoutCover.setClickable(false);
			}
		});
		mAnimatorSwitch.playTogether(animatorSwitchUp,animatorSwitchDown);

		mAnimatorSwitch.end();
		mAnimatorSwitch.start();
	}

	//================================================
	//==================提交删除模块
	//================================================
	/**
	 * 描述：提交
	 * @param isNewVideo 是否是新生成的视频
	 * @param videoPath  视频路径
	 */
	private void submit(boolean isNewVideo,final String videoPath){
		// Only a non-empty path is handled. A new recording is first inserted into the external
		// video store by file path, and a returned URI becomes the activity result with RESULT_OK;
		// insert errors are logged and the upload step still runs through the subclass's
		// gotoUploadVideo.
		if(!TextUtils.isEmpty(videoPath)){
			if(Config.DEBUG_MODE_OPENED){
				CameraUtil.L("提交视频 videoPath = " + videoPath);
			}
			if(isNewVideo) {
				//插入系统媒体库
				try {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Video.Media.DATA, videoPath);

					Uri urlItem = CameraActivity.this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
					if (urlItem != null) {
						Intent intent = new Intent();
						intent.setData(urlItem);
						setResult(RESULT_OK, intent);	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			//进入上传界面
			gotoUploadVideo(videoPath);
		}
	}

	/**
	 * Implemented by the subclass to take the finished video on to uploading; submit calls it with
	 * a non-empty path.
	 */
	public abstract void gotoUploadVideo(final String videoPath);

	/**
	 * 描述：删除
	 * @param videoPath  视频路径
	 */
	private void delete(final String videoPath){
		// Deletes on a new thread so the caller is not blocked; an empty path, a missing file or a
		// directory is left alone, and errors are only logged.
		if(!TextUtils.isEmpty(videoPath)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						File file = new File(videoPath);
						if(file.exists() && file.isFile()){
							file.delete();
							if(Config.DEBUG_MODE_OPENED){
								CameraUtil.L("删除视频 videoPath = " + videoPath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 描述：调用系统摄像机
	 */
	@SuppressLint("InlinedApi")
	private void goSystemCamera(){
		// Offers the other apps that handle video capture, queried with EXTRA_VIDEO_QUALITY 1 and
		// with this app's own activities removed. Picking one starts that component for a result
		// under REQUEST_CODE_SELECT_SYSTEM_CAMERA; the launched intent names only the component.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
		List<ResolveInfo> data = getFliteredResolveInfoList(intent);
		
		ChooserDialogAdapter adapter = new ChooserDialogAdapter(this);
		adapter.setData(data);
		final ChooserDialog dialog = new ChooserDialog(this);
		dialog.setAdapter(adapter);
		dialog.setOnItemSelectedListener(new OnItemSelectedListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemSelected(ChooserDialogAdapter adapter, int position) {
				ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(position);
				Intent targetIntent = new Intent();
				String pkg = resolveInfo.activityInfo.packageName;
				String cls = resolveInfo.activityInfo.name;
				targetIntent.setComponent(new ComponentName(pkg, cls));
				try {
					startActivityForResult(targetIntent, REQUEST_CODE_SELECT_SYSTEM_CAMERA);
					// Set only when the start succeeds, so the dismiss listener keeps the screen
					// open; if the start throws, dismissing closes this screen.
					dialog.setPerformChooserAction(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		// Dismissing without a successful pick exits the screen without animation.
		dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialogSys) {
				if(!dialog.isPerformChooserAction()){
					Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
					if(intentLaunchTabMain != null){
						startExit(false,true,intentLaunchTabMain);
					} else {
						startExit(false,true,null);
					}
				}
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//================================================
	//==================手动缩放模块
	//================================================
	private void zoomIn() {
		// Raises the zoom by one zoomStep, clamped to zoomMax, by moving the seek bar, whose
		// listener applies it to the engine; on the one device model named here nothing happens
		// while recording. Example: maximum 60, step 4 and current 58 give 62, clamped to 60; at
		// the maximum nothing changes.
		if(mCameraEngine != null){
			//三星I9228录制中不缩放
			if(!Youku.getDeviceModel().equals("samsung-GT-I9228") || !mCameraEngine.isRecording()){
				try {
					if(mCameraEngine.isCameraZoomSupported()){//判断是否支持缩放
						if( zoomMax > 0){//判断最大缩放级别
							int currentZoom = mCameraEngine.getCameraCurrentZoom(); //获取当前的缩放值
							if(currentZoom < zoomMax){
								int newZoom = currentZoom + zoomStep;
								if(newZoom > zoomMax){
									newZoom = zoomMax;
								}
								if(newZoom < 0){
									newZoom = 0;
								}
								mSeekBarZoom.setProgress(newZoom);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Mirror of zoomIn: lowers the zoom by one zoomStep and clamps it at 0, e.g. current 3 with
	 * step 4 gives -1 and then 0; at zero nothing changes.
	 */
	private void zoomOut() {
		if(mCameraEngine != null){
			//三星I9228录制中不缩放
			if(!Youku.getDeviceModel().equals("samsung-GT-I9228") || !mCameraEngine.isRecording()){
				try {
					if(mCameraEngine.isCameraZoomSupported()){//判断是否支持缩放
						if( zoomMax > 0){//判断最大缩放级别
							int currentZoom = mCameraEngine.getCameraCurrentZoom(); //获取当前的缩放值
							if(currentZoom > 0){
								int newZoom = currentZoom - zoomStep;
								if(newZoom < 0){
									newZoom = 0;
								}
								if(newZoom > zoomMax){
									newZoom = zoomMax;
								}
								mSeekBarZoom.setProgress(newZoom);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//================================================
	//==================触屏滤镜调整模块
	//================================================
	/**
	 * 描述：滤镜方向移动
	 * @param leftFilter  移动方向，true--左移
	 * 				           false--右移
	 */
	private void goFilter(boolean leftFilter){
		// Moves the selection one item along the bar: with no selection the first item is chosen,
		// true steps to the previous index and false to the next, and at either end nothing
		// changes. The surface swipe passes true for a rightward swipe.
		List<HorizontalScrollWidgetItem> items = mHswFilter.getHswItems();
		if(items != null && !items.isEmpty()){
			HorizontalScrollWidgetItem curSelectedItem = mHswFilter.getCurrentSelectedItem();
			if(curSelectedItem == null){
				mHswFilter.setSelectedItem(items.get(0));
			} else {
				int curSelectedIndex = items.indexOf(curSelectedItem);
				if(leftFilter){
					int newSelectedIndex = curSelectedIndex - 1;
					if(newSelectedIndex >= 0){
						mHswFilter.setSelectedItem(items.get(newSelectedIndex));
					}
				} else {
					int newSelectedIndex = curSelectedIndex + 1;
					if(newSelectedIndex <= items.size() - 1){
						mHswFilter.setSelectedItem(items.get(newSelectedIndex));
					}
				}
			}
		}
	}
	
	//================================================
	//==================辅助方法
	//================================================
	/**
	 * 描述：用系统播放器预览
	 * @param videoPath 视频路径
	 */
	private void goSystemPlayer(String videoPath){
		// Opens the file in a viewer with the type video/ plus its extension for mp4, 3gp, mov or
		// wmv, matched without regard to case; any other ending gives the bare type video/.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String strend = "";
		if(videoPath.toLowerCase().endsWith(".mp4")){
			strend = "mp4";
		} else if(videoPath.toLowerCase().endsWith(".3gp")){
			strend = "3gp";
		} else if(videoPath.toLowerCase().endsWith(".mov")){
			strend = "mov";
		} else if(videoPath.toLowerCase().endsWith(".wmv")){
			strend = "wmv";
		}
		intent.setDataAndType(Uri.parse(videoPath), "video/" + strend);
		startActivity(intent);
	}

	/**
	 * 根据文件路径获取媒体库Uri
	 */
	private Uri getContentUriFromPath(String path) {
		// Looks up the media-store video row whose DATA column equals the path and builds its
		// content URI from the _ID; no match or any error gives null, and the cursor is closed in
		// every case.
		Cursor cursor = null;
		Uri resultUri = null;
		try {
			ContentResolver cr = this.getContentResolver();
			Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] proj = new String[1];
			proj[0] = MediaStore.Video.Media._ID;
			//获取query 对象
			cursor = cr.query(contentUri,proj,MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			if (cursor.moveToFirst()) {
				resultUri = ContentUris.withAppendedId(contentUri,cursor.getInt(column_index));
			} 
			return resultUri;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 把返回的URL转换成可用的绝对路径
	 */
	private String getRealPathFromURI(Uri contentUri) {  
		// Reverse of the lookup above: reads the DATA column of the given content URI, giving null
		// for no row or any error, with the cursor closed in finally.
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Video.Media.DATA };  
			@SuppressWarnings("deprecation")
			Cursor actualCursor = getContentResolver().query(contentUri, proj, null, null, null);
			cursor = actualCursor;
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			String result = null;
			if(cursor.moveToFirst()){
				result = cursor.getString(column_index);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	} 

	/**
	 * Queries the activities that can handle the intent and drops every one belonging to this
	 * app's package, so the chooser lists only other apps.
	 */
	private List<ResolveInfo> getFliteredResolveInfoList(Intent target){
		List<ResolveInfo> targetedResolveInfos = getPackageManager().queryIntentActivities(target, 0);
		Iterator<ResolveInfo> iterator = targetedResolveInfos.iterator();
		while( iterator.hasNext()) {
			ResolveInfo resolveInfo = iterator.next();
			if(resolveInfo.activityInfo.packageName.equals(getPackageName())){
				iterator.remove();
			}
		}
		return targetedResolveInfos;
	}
	
	//遍历当前activity的所有View，取消点击音效
	private void keepCameraViewsSlient(){
		// Runs on a new thread and turns off sound effects on each view that YoukuUtil.getAllView
		// returns, so presses during recording make no click sound.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<View> allViews = YoukuUtil.getAllView(CameraActivity.this);
				for(View view : allViews){
					view.setSoundEffectsEnabled(false);
				}
			}
		}).start();
	}
	
	/**
	 * Confirming while still recording sets deleteVideo and presses record, which stops the
	 * recording; the stop-success case then deletes the file and exits. Cancelling only closes the
	 * dialog.
	 */
	private void showExitDialog(){
		YoukuUtil.getHoloAlertDialog(CameraActivity.this)
		.setTitle(getString(R.string.camera_dialog_title))
		.setMessage(getString(R.string.camera_dialog_message))
		.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(mCameraEngine.isRecording()){
					deleteVideo = true;
					mBtnRecord.performClick();
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setCancelable(true).create().show();
	}
	
	/**
	 * Cancels a pending hide before showing, so the bar stays up for the full delay scheduled
	 * after it.
	 */
	private void showSeekBarZoom(){
		mInnerHandler.removeCallbacks(runnableHideSeekBarZoom);
		if(mLayoutSeekBarZoom.getVisibility() != View.VISIBLE){
			mLayoutSeekBarZoom.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces any pending hide, so only the latest delay counts; a delay of 0 hides on the next
	 * handler turn.
	 */
	private void hideSeekBarZoom(long delayMillis){
		mInnerHandler.removeCallbacks(runnableHideSeekBarZoom);
		mInnerHandler.postDelayed(runnableHideSeekBarZoom,delayMillis);
	}
	
	/**
	 * Opens the filter bar by pressing the filter button when it is not already selected, after
	 * cancelling any pending hide.
	 */
	private void showHswFilter(){
		mInnerHandler.removeCallbacks(runnableHideHswFilter);
		if(!mBtnFilter.isSelected()){
			mBtnFilter.performClick();
		}
	}
	/**
	 * Same replace-then-schedule rule as hideSeekBarZoom; the runnable closes the bar through the
	 * filter button.
	 */
	private void hideHswFilter(long delayMillis){
		mInnerHandler.removeCallbacks(runnableHideHswFilter);
		mInnerHandler.postDelayed(runnableHideHswFilter,delayMillis);
	}
	
	/**
	 * Returns null, so every exit in this class finishes without starting another activity.
	 */
	private Intent getIntentLaunchTabMainIfNeed(){
		return null;
	}



	//****************************** StartAnimation  ******************************
	private void startRotateAnim(View view,float fromDegrees,float toDegrees,long durationMillis){
		// Turns the view about its centre and, with fill-after, leaves it at toDegrees; a new call
		// replaces any rotation still running on that view.
		if(view != null){
			RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees,toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(durationMillis);
			rotateAnimation.setFillEnabled(true);
			rotateAnimation.setFillAfter(true);
			view.startAnimation(rotateAnimation);
		}
	}

	//****************************** setOnClickListener  Dispatch  ******************************
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mLayoutCameraGuide) {
			onCameraGuideClick();
		} else if (v.getId() == R.id.mBtnExit) {
			onButtonExitClick();
		} else if (v.getId() == R.id.camera_quality) {
			onCameraQualityClick();
		} else if (v.getId() == R.id.mBtnFlash) {
			onFlashClick();
		} else if (v.getId() == R.id.mBtnSwitch) {
			onSwitchClick();
		} else if (v.getId() == R.id.mBtnFilter) {
			onFilterClick();
		} else if (v.getId() == R.id.mBtnRecord) {
			// 拍摄按钮
			onRecordClick();
		}
	}

	//****************************** onClick  Event  Function ******************************
	// Camera Guide Click Event
	private void onCameraGuideClick(){
		// Hides the first-run guide and records in YoukuSP that it was seen, so onCreate hides it
		// on later launches.
		mLayoutCameraGuide.setVisibility(View.GONE);
		isCameraGuideAccessed = true;
		YoukuSP.setCameraGuideVisited(this, true);
	}

	// Video Exit Event
	private void onButtonExitClick() {
		// Exit while recording asks through the dialog; otherwise the screen closes at once,
		// without the exit animation the back key uses.
		if(mCameraEngine.isRecording()){
			showExitDialog();
		} else {
			Intent intentLaunchTabMain = getIntentLaunchTabMainIfNeed();
			startExit(false,true,intentLaunchTabMain);
		}
	}

	// Camera Quality Switch
	private void onCameraQualityClick() {
		// Cycles to the next supported quality, wrapping at the end: with three qualities, index 2
		// goes to (2 + 1) % 3 = 0, and a current quality missing from the list gives index -1 and
		// so the first entry. The icon changes at once, the button is disabled for 2 s, both bars
		// are hidden, and the engine switches behind the closed cover.
		Quality curQuality = mCameraEngine.getCurrentQuality();
		if(curQuality != null && mSupportedQualitys != null){
			int curQualityIndex = mSupportedQualitys.indexOf(curQuality);
			int newQualityIndex = (curQualityIndex+1) % mSupportedQualitys.size();
			final Quality newQuality = mSupportedQualitys.get(newQualityIndex);
			if(newQuality != null){
				cameraQuality.setBackgroundResource(newQuality.getQualityIdViaValue());
				cameraQuality.setEnabled(false);
				cameraQuality.postDelayed(new Runnable() {
					@Override public void run() {
						cameraQuality.setEnabled(true);
					}
				}, BTN_QUALITY_VALID_GAP_TIME);
				hideHswFilter(0);
				hideSeekBarZoom(0);
				startSwitch(new Runnable() {
					@Override
					public void run() {
						mCameraEngine.controlQualitySwitch(newQuality);
					}
				});
			}
		}
	}

	// Camera Flash Open or Stop
	private void onFlashClick() {
		// The icon changes only when the engine reports success for the requested flash state.
		if(mCameraEngine.isFlashOpened()){
			if(mCameraEngine.controlCameraFlash(false)){
				mBtnFlash.setBackgroundResource(R.drawable.camera_flash_off_selector);
			}
		} else {
			if(mCameraEngine.controlCameraFlash(true)){
				mBtnFlash.setBackgroundResource(R.drawable.camera_flash_on_selector);
			}
		}
		mBtnFlash.invalidate();
	}

	// Camera Switch
	private void onSwitchClick() {
		// The camera switch runs behind the closed cover after both bars are hidden; when
		// switching is unsupported the click does nothing else.
		if(mCameraEngine.isCameraSwitchSupported()){
			hideHswFilter(0);
			hideSeekBarZoom(0);
			startSwitch(new Runnable() {
				@Override
				public void run() {
					mCameraEngine.controlCameraSwitch();
				}
			});
		}
		mBtnSwitch.invalidate();
	}

	// Filter List Switch
	private void onFilterClick() {
		// Clicks are blocked for 300 ms so a second tap cannot start a slide while one runs. A
		// selected button means the bar is showing, so it slides out; otherwise it slides in, the
		// zoom bar is hidden and an automatic hide is scheduled after 3 s.
		mBtnFilter.setClickable(false);
		mInnerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mBtnFilter.setClickable(true);
			}
		}, BTN_FILTER_VALID_GAP_TIME);
		if(mBtnFilter.isSelected()){
			mHswFilter.startAnimation(mAnimatorCameraFilterTranslationDecrease);
		} else {
			mHswFilter.startAnimation(mAnimatorCameraFilterTranslationIncrease);
			hideSeekBarZoom(0);//避免两个同时显示
			hideHswFilter(RUNNABLE_HIDE_FILTER_BAR_TIME);
		}
	}
	
	/**
	 * With landscape lock on, trying to start a recording while held upright or upside down only
	 * shows the prompt. Otherwise the button is blocked for 3 s and recording either starts with
	 * the current orientation, switching to the stop icon, or is stopped.
	 */
	private void onRecordClick() {
		if(isCameraLandscapeLockOpen && !mCameraEngine.isRecording() && (mOriention == Oriention.ORIENTION_0 || mOriention == Oriention.ORIENTION_180)){
			showCameraSettingLandscapeLockPrompt();
		} else {
			mBtnRecord.setClickable(false);
			mInnerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBtnRecord.setClickable(true);
				}
			}, BTN_RECORD_VALID_GAP_TIME);
			if(!mCameraEngine.isRecording()){
				mCameraEngine.startRecord(mOriention);
				mBtnRecord.setImageResource(R.drawable.camera_record_stop_selector);
			} else {
				mCameraEngine.stopRecord();
			}
		}
	}

	//****************************** other this Activity view event support  ******************************
	private Handler mInnerHandler = new Handler(){
		// Used only to post and cancel runnables on the thread that built the activity; it handles
		// no messages.
		@Override public void handleMessage(Message msg) {
		}
	};

	// 旋转拍摄
	private Runnable runnableRotateShooting = new Runnable() {
		// Fired by the rotation-shooting delay; it presses record only if no recording started
		// meanwhile, so the press still goes through onRecordClick and its landscape-lock check.
		@Override
		public void run() {
			if(!mCameraEngine.isRecording()){
				mBtnRecord.performClick();
			}
		}
	};

	// Camera Adjust
	private Runnable runnableHideSeekBarZoom = new Runnable() {
		@Override
		public void run() {
			if(mLayoutSeekBarZoom.getVisibility() == View.VISIBLE){
				mLayoutSeekBarZoom.setVisibility(View.GONE);
			}
		}
	};

	// Filter List Hide
	private Runnable runnableHideHswFilter = new Runnable() {
		@Override
		public void run() {
			// Closing goes through the button so the slide-out animation and the selected state
			// stay in step.
			if(mBtnFilter.isSelected()){
				mBtnFilter.performClick();
			}
		}
	};

	//****************************** setListener  init  ******************************
	private void setSeekBarZoomListener() {
		// Runs for user drags and for setProgress from zoomIn and zoomOut; a progress equal to the
		// engine's current zoom is ignored. A change hides the filter bar, shows the zoom bar with
		// a fresh 3 s automatic hide, and applies the zoom.
		mSeekBarZoom.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				if(progress != mCameraEngine.getCameraCurrentZoom()){
					hideHswFilter(0);//避免两个同时显示
					showSeekBarZoom();
					hideSeekBarZoom(RUNNABLE_HIDE_SEEKBAR_ZOOM_TIME);
					mCameraEngine.controlCameraZoom(progress);
				}
			}
		});
	}

	/**
	 * On each tick the timer turns red once more than 60 * 60 * 100 = 360000 ms (six minutes) have
	 * passed since the base set at record start; the colour check avoids setting it again on later
	 * ticks.
	 */
	private void setChronometerListener() {
		mChronometer.setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				long currentSystemClockTime = SystemClock.elapsedRealtime();
				if(currentSystemClockTime - mChronometer.getBase() > (60 * 60 * 100)){
					if(mChronometer.getCurrentTextColor() != 0xffff0000){
						mChronometer.setTextColor(0xffff0000);
					}
				}
			}
		});
	}

	/**
	 * Wires the filter bar: horizontal scrolling restarts the 3 s automatic hide, the bar's
	 * reported visibility drives mBtnFilter's selected state, and choosing an item applies that
	 * filter to the engine at once.
	 */
	private void setHswFilterListener() {
		mHswFilter.setHorizontalScrollWidgetScrollListener(new HorizontalScrollWidgetScrollListener() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if(Math.abs(l - oldl) > 0){//避免别的不相关的
					hideHswFilter(RUNNABLE_HIDE_FILTER_BAR_TIME);
				}
			}
		});

		mHswFilter.setHorizontalScrollWidgetVisibilityListener(new HorizontalScrollWidgetVisibilityListener() {
			@Override
			public void onVisibilityState(int before, int after) {
				if(after == View.VISIBLE){
					mBtnFilter.setSelected(true);
				} else {
					mBtnFilter.setSelected(false);
				}
			}
		});

		mHswFilter.setHorizontalScrollWidgetItemListener(new HorizontalScrollWidgetItemListener() {
			@Override
			public void onItemSelected(HorizontalScrollWidgetItem item, View view) {
				// Read first so the previously selected item's icon can be reset below.
				CameraFilterItem filterItemPre = (CameraFilterItem) mHswFilter.getCurrentSelectedItem();

				hideHswFilter(RUNNABLE_HIDE_FILTER_BAR_TIME);
				CameraFilterItem filterItemCur = (CameraFilterItem) item;
				final Filter filterCur = filterItemCur.getFilter();

				mCameraEngine.controlCameraFilter(filterCur);

				// Icons are swapped only when the tapped view differs from the widget's current
				// selected view: the previous item gets its normal icon and the tapped one its
				// selected icon.
				if(mHswFilter.getCurrentSelectedView() != view){
					if(mHswFilter.getCurrentSelectedView() != null){
						filterItemPre.getImageViewFilterIcon().setBackgroundResource(filterItemPre.getFilter().getFilterIconResId());
					}
					filterItemCur.getImageViewFilterIcon().setBackgroundResource(filterCur.getFilterIconSelectedResId());
					mHswFilter.invalidate();
				}

			}
		});
	}

	/**
	 * Reads touches on the preview: a two-finger spread or pinch zooms, a single-finger horizontal
	 * swipe of more than 50 px changes the filter, and a tap moving less than 10 px on each axis
	 * focuses there. The listener consumes every event.
	 */
	private void setSurfaceViewListener() {
		// Zoom, Filter Adjust and AutoFocus
		mSurfaceView.setOnTouchListener(new OnTouchListener() {
			// Zero in these fields means no usable start point; a pinch clears the swipe and tap
			// start points, so lifting fingers after a pinch neither swipes nor focuses.
			float lastFilterDownX,lastAutoFocusDownX,lastAutoFocusDownY,lastZoomPointersDist;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if(action == MotionEvent.ACTION_DOWN){
					lastFilterDownX = event.getX();
					lastAutoFocusDownX = event.getX();
					lastAutoFocusDownY = event.getY();
				}
				// Zoom compares the finger spread with the first spread recorded; once it differs
				// by more than 10 px one zoom step is taken and the baseline is cleared so the
				// next move sets a new one. Example: 200 px then 215 px gives a scale of 1.075 and
				// zoomIn.
				if(MotionEvent.ACTION_MOVE == action && mCameraEngine.isCameraZoomSupported() && event.getPointerCount() == 2){
					float distX = event.getX(0) - event.getX(1);
					float distY = event.getY(0) - event.getY(1);
					float newPointersDist = (float) Math.sqrt(distX * distX + distY * distY);
					if(lastZoomPointersDist  == 0){
						lastZoomPointersDist = newPointersDist;
					} else if(Math.abs(newPointersDist - lastZoomPointersDist) > 10){
						float scale = newPointersDist / lastZoomPointersDist; 
						if(scale > 1){
							zoomIn();
						}
						if(scale < 1){
							zoomOut();
						}
						lastZoomPointersDist = 0;
					}
					//避免有的时候是2个手指放上去不动
					lastFilterDownX = 0;
					lastAutoFocusDownX = 0;
					lastAutoFocusDownY = 0;
				} else {
					// Swipes count only when not recording; a rightward (positive) offset passes
					// true to goFilter. A swipe consumes the up event, so the focus check below is
					// skipped.
					if(MotionEvent.ACTION_UP == action|| MotionEvent.ACTION_CANCEL == action){
						if(!mCameraEngine.isRecording() && event.getPointerCount() == 1 && lastFilterDownX != 0){
							float filterOffsetX = event.getX() - lastFilterDownX;
							if(Math.abs(filterOffsetX) > 50){
								goFilter(filterOffsetX > 0);
								lastFilterDownX = 0;
								return true;
							}
						}
					}
					if(MotionEvent.ACTION_UP == action){
						// Tap-to-focus needs the back camera, no recording and continuous focus
						// off, and passes the fixed frame size and the surface's measured size to
						// startCameraAutoFocus.
						if(!mCameraEngine.isRecording() && !mCameraEngine.isFrontCamera() && 
								(!mCameraEngine.isCameraFocusModeContinuousOpened()) && 
								event.getPointerCount() == 1 && lastAutoFocusDownX != 0 && lastAutoFocusDownY != 0){
							float autofocusOffsetXAbs = Math.abs(event.getX() - lastAutoFocusDownX); 
							float autofocusOffsetYAbs = Math.abs(event.getY() - lastAutoFocusDownY);
							if(autofocusOffsetXAbs < 10 && autofocusOffsetYAbs < 10){
								int touchX = (int) event.getX();
								int touchY = (int) event.getY();
								startCameraAutoFocus(touchX, touchY, AUTO_FOCUS_DISPLAY_WIDTH, 
										AUTO_FOCUS_DISPLAY_HEIGHT, mSurfaceView.getMeasuredWidth(), mSurfaceView.getMeasuredHeight());
								lastAutoFocusDownX = 0;
								lastAutoFocusDownY = 0;
							}
						}
					}
				}
				return true;
			}
		});
	}
}
