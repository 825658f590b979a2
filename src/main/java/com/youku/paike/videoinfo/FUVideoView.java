/*
 * A video player widget for an Activity that wraps videoView in its own control layout, drives
 * start, pause, stop and reload, and switches between an inline and a fullscreen layout. Touches
 * go through onTouch and a GestureDetector, whose listeners set a GestureMode for brightness,
 * volume, pinch-to-fullscreen or three-finger rotation. The media callbacks (prepared, error,
 * completion, size, buffering) update the flags isPlayable, isCompleted, hasError and autoPlay,
 * and pass events on to any listeners the caller registered. Timed work goes through one Handler:
 * a Timer posts progress updates every 500 ms, and delayed messages hide the controls, hide the
 * navigation bar again and retry after errors. setVideoId with a new id resets all per-video state
 * and clears the caller's listeners, so listeners and paths are set after it.
 */
package com.youku.paike.videoinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.analytics.Analytics;
import com.youku.framework.BaseVideoActivity;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DimenUtils;
import com.youku.uplayer.playurl.PlayerUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Once enableControls has run, the view is its own click and touch listener for the root, centre,
 * zoom, buffering and gesture-area views, and it is the LoadingListener given to videoView in
 * initViews.
 */
public class FUVideoView extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, LoadingListener {
    private final String className = getClass().getSimpleName();

    static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private final boolean startsInFullscreen = false;

    /**
     * Separate what codes for the handler's four delayed messages; MessageHandler compares
     * msg.what against these instance fields.
     */
    private final int msgHideSystemUi = 1042288;
    private final int msgHideControls = 1042560;
    private final int msgRetry = 1042576;
    private final int msgProgressUpdate = 1042832;

    /** 控制面板的自动隐藏时延 */
    private final long shortHideDelayMs = 3000L;
    /**
     * Delay before the control bar hides itself during playback; startPlayback uses
     * shortHideDelayMs instead when autoPlay is set.
     */
    private final long hideDelayMs = 5000L;
    /** 自动隐藏系统UI时延 */
    private final long systemUiDelayMs = 800L;
    /** 渐变动画时长 */
    private final int fadeDurationMs = 400;
    /** 双指外开或合拢执行全屏或反全屏操作的阈值 */
    private final int zoomThresholdPx = DimenUtils.dpToPx(120.0f);

    Activity activity;
    /**
     * Created when the fields are initialised, so it is bound to the looper of the thread that
     * builds the view; ProgressTask relies on this to get progress updates off the Timer thread.
     */
    Handler handler = new MessageHandler(this);

    private ProgressBar gestureLevelBar;

    ProgressBar loadingBar;
    /**
     * startPlayback creates the timer and its task together and cancelTimers clears them together,
     * so a non-null pair means progress polling is running.
     */
    private Timer progressTimer;
    private TimerTask progressTask;

    boolean isFullscreen = false;
    private boolean hasSavedLayout = false;
    boolean isMuted = false;
    /**
     * Position from the last poll; updateProgress shows the loading indicator whenever the new
     * position is not past it.
     */
    int lastPosition = 0;
    /**
     * Integer.MIN_VALUE means no seek is pending. A drag made before the video is playable is
     * stored here, and PreparedListener applies it.
     */
    int pendingSeekPosition = Integer.MIN_VALUE;
    /**
     * Duration in milliseconds set by setDurationText; getDuration returns it instead of the
     * player's value whenever it is above zero.
     */
    int durationOverride = 0;
    /**
     * Buffered position in progress-bar units, computed by BufferingListener and redrawn on every
     * progress poll.
     */
    int bufferPosition = 0;
    /**
     * Automatic retries since the last successful prepare; ErrorListener allows two before it
     * shows the error view.
     */
    int retryCount = 0;
    boolean hasPrepared = false;
    /**
     * Only PreparedListener sets this true; it is cleared whenever a new source or a reload
     * starts, so it marks a prepared current source.
     */
    boolean isPlayable = false;
    boolean isCompleted = false;
    boolean hasError = false;
    /**
     * When true, PreparedListener starts playback right away and startPlayback uses the shorter
     * hide delay.
     */
    boolean autoPlay = false;

    // ////////////////////////////////////////////////////////////////////////////////
    // User Interface components
    // ////////////////////////////////////////////////////////////////////////////////

    String videoId;

    /**
     * 0 inline and 1 fullscreen, as toggleFullscreen sets it; it is also the key
     * performScreenClick hands to clickControl (0 clicks the centre button, 1 the zoom button).
     */
    private int screenType;
    private int publicType;
    private String videoUserId;
    private String password;

    ImageView muteButton;
    private TextView errorText;
    private ImageView errorIcon;
    private View loadingOverlay;
    private View titleBar;
    private TextView titleView;
    private View topBar;
    private View fullscreenBar;
    private View progressContainer;
    private View liveIndicator;
    private View loadingContainer;
    private View liveContainer;

    private View gestureArea;
    private View playPauseButton;
    private View fullscreenButton;
    View centerButton;
    View zoomButton;
    private View bufferingView;
    View errorView;
    private View bottomBar;

    SeekBar progressBar;
    private SeekBar volumeBar;
    private View miniBar;
    TextView currentTimeView;
    TextView durationView;
    TextView totalTimeView;

    /**
     * Rotation of the picture; the rotated values (90 and 270) swap width and height in the size
     * calculations.
     */
    ScreenOrientation orientation = ScreenOrientation.Zero;

    // ////////////////////////////////////////////////////////////////////////////////
    // Size Parameters
    // ////////////////////////////////////////////////////////////////////////////////

    /** movie frame metrics */
    int videoWidth;
    /**
     * Pixel size reported by the player; it stays zero until VideoSizeListener receives a positive
     * size, and both layout methods do nothing while either value is zero.
     */
    int videoHeight;
    /**
     * Size of the poster bitmap, set by ImageLoadListener and used to centre and scale the poster.
     */
    int frameWidth;
    int frameHeight;

    /** saved metrics: when entering into fullscreen, restore this when exit */
    private int savedWidth;
    /**
     * Recorded only on the first entry into fullscreen (hasSavedLayout) and restored on every
     * exit.
     */
    private int savedHeight;
    private int savedContainerWidth;
    private int savedContainerHeight;

    // ////////////////////////////////////////////////////////////////////////////////
    // Controls
    // ////////////////////////////////////////////////////////////////////////////////

    long lastActionTime;
    View rootView;
    /** the container of the video view */
    RelativeLayout videoContainer;
    UVideoView videoView;
    ImageView posterImage;
    View controlBar;

    /**
     * While true, showControls and showControlsAnimated return at once, so only the mini progress
     * bar is shown; entering fullscreen saves this value and clears it, and exiting restores it.
     */
    private boolean forceMiniProgress;
    private boolean savedForceMiniProgress;

    // Screen Brightness Control
    private Window window;
    /**
     * Window attributes read once in initViews; brightness swipes write screenBrightness into them
     * and push them back with setAttributes.
     */
    private WindowManager.LayoutParams windowParams;

    // Volume Control
    AudioManager audioManager;
    private int maxVolume;
    /**
     * Mirrors the music stream volume; VolumeSeekListener updates it on every volume bar change.
     */
    int currentVolume;
    /**
     * Volume when a volume swipe began; adjustVolume adds the swipe steps to this base.
     */
    private int volumeAtDragStart;
    /**
     * Level restored on unmute; muting sets it and so does entering fullscreen.
     */
    private int savedVolume;

    private GestureDetector gestureDetector;
    /**
     * Brightness from 0 to 1 when a brightness swipe began; adjustBrightness adds the swipe offset
     * to it.
     */
    private float brightnessLevel;

    /**
     * Listeners registered by the caller, which the inner media listeners call after their own
     * work; setVideoId clears all four.
     */
    MediaPlayer.OnCompletionListener onCompletionListener;
    MediaPlayer.OnErrorListener onErrorListener;
    MediaPlayer.OnPreparedListener onPreparedListener;
    MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    boolean isLive = false;
    /**
     * Set once the user confirms playback away from Wi-Fi; from then on play clicks skip the
     * confirm dialog, and setVideoId does not reset it.
     */
    boolean trialAccepted = false;
    /**
     * When true, centre and zoom clicks go through videoViewCallback, the network checks and
     * PlayerUtils; setVideoPath clears it for paths of other kinds.
     */
    boolean useVideoId = true;
    private final boolean debugEnabled = false;

    /**
     * Single instances, so showing and hiding the controls attaches and detaches the same
     * listener; the byte argument is not read.
     */
    private ProgressSeekListener progressSeekListener = new ProgressSeekListener(this, (byte) 0);
    private VolumeSeekListener volumeSeekListener = new VolumeSeekListener(this, (byte) 0);

    // ////////////////////////////////////////////////////////////////////////////////
    // The Base Construction Methods
    // ////////////////////////////////////////////////////////////////////////////////

    public FUVideoView(final Context context) {
        // All three constructors run initViews, which throws IllegalArgumentException unless the
        // context is an Activity.
        super(context);
        initViews(context);
    }

    public FUVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FUVideoView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Private methods
    // ////////////////////////////////////////////////////////////////////////////////

    private void resizeVideoContainer() {
        // Fits the video to the whole screen and keeps its aspect ratio. For a rotated picture the
        // screen sides are swapped before the fit and the result is swapped back, so the container
        // is laid out unrotated and the rotated picture fills it.
        final boolean landscape = orientation.isRotated();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int longSide;
        int shortSide;

        if (landscape) {
            longSide = DimenUtils.getScreenHeight(activity);
            shortSide = DimenUtils.getScreenWidth(activity);
        } else {
            longSide = DimenUtils.getScreenWidth(activity);
            shortSide = DimenUtils.getScreenHeight(activity);
        }

        // Fit the long side first, and if the height then overflows, fit the short side. Example:
        // 1080x1920 portrait screen, 1280x720 video: w = 1080 / 1280 * 720 = 607, which fits, so
        // the box becomes 1080x607.
        int w = (int) ((float) longSide / videoWidth * videoHeight);
        int h;
        // Example of overflow: unrotated on a 1920x1080 screen with a 720x1280 video, 1920 / 720 *
        // 1280 = 3413 is above 1080, so h = 1080 and w = 1080 / 1280 * 720 = 607.
        if (w > shortSide) {
            h = shortSide;
            w = (int) ((float) h / videoHeight * videoWidth);
        } else {
            h = w;
            w = longSide;
        }

        int width = w;
        int height = h;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoContainer
                .getLayoutParams();
        // Rotated on a 1080x1920 screen, long side 1920 and short side 1080 give a 1920x1080 box
        // for a 1280x720 video, stored as width 1080 and height 1920.
        if (landscape) {
            params.width = height;
            params.height = width;
        } else {
            params.width = width;
            params.height = height;
        }
        videoContainer.setLayoutParams(params);
        // videoView is given the same size as its container.
        videoView.setVideoSize(params.width, params.height);
    }

    private void resetProgressBar() {
        // Reattaches the seek listener, and the touch listener that setVideoPath and
        // resumeFromStart remove while a source loads; each call makes a new
        // ProgressTouchListener.
        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(progressSeekListener);
        progressBar.setOnTouchListener(new ProgressTouchListener(this));
    }

    private void setupVolumeBar() {
        // Reads the range and current level of the music stream. The listener is attached before
        // setProgress, so VolumeSeekListener fires and writes the same level back to the stream.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        this.volumeBar.setMax(this.maxVolume);
        this.volumeBar.setOnSeekBarChangeListener(volumeSeekListener);
        this.volumeBar.setProgress(this.currentVolume);
    }

    final void showPlayIcon() {
        playPauseButton.setBackgroundResource(R.drawable.bg_btn_fu_play);
    }

    /**
     * Returns true so that ErrorListener can report the error as handled in one statement.
     */
    static boolean markError(final FUVideoView view) {
        view.hasError = true;
        return true;
    }

    private void showPauseIcon() {
        playPauseButton.setBackgroundResource(R.drawable.bg_btn_fu_pause);
    }

    static boolean stopAutoPlay(final FUVideoView view) {
        view.autoPlay = false;
        return false;
    }

    private void keepScreenOn() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    final void allowScreenOff() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reloads the current source from the start with autoplay on. The flags are cleared so the
     * next PreparedListener call starts playback, and touch seeking stays off until then.
     */
    private void resumeFromStart() {
        keepScreenOn();
        showLoadingIndicator();
        autoPlay = true;
        isPlayable = false;
        isCompleted = false;
        hasError = false;
        videoView.reload();
        showPauseIcon();
        progressBar.setOnTouchListener(null);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so both references are dropped and
     * startPlayback builds a new pair.
     */
    final void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * On API 16 and later this hides the navigation bar, and msgHideSystemUi hides it again 800 ms
     * later if the controls are still hidden. API 14–15 only dims the bars, and older versions get
     * FLAG_FULLSCREEN alone.
     */
    private void hideSystemUi() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Youku.sdkVersion >= 16) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            handler.sendEmptyMessageDelayed(msgHideSystemUi, systemUiDelayMs);
        } else if (Youku.sdkVersion >= 14) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * On API 16 and later LAYOUT_HIDE_NAVIGATION stays set, so the layout keeps its size when the
     * navigation bar comes back.
     */
    private void showSystemUi() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Youku.sdkVersion >= 16) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else if (Youku.sdkVersion >= 14) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void showLoadingOverlay() {
        // Stops any fade-out still running from hideLoadingOverlay so the overlay appears at once;
        // getScreenBrightness and getVolume call this when a swipe starts.
        loadingOverlay.clearAnimation();
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    private void hideLoadingOverlay() {
        // The view is set GONE first and then faded out; a parent still draws a child whose
        // animation is running, so the overlay fades over 400 ms rather than vanishing.
        if (loadingOverlay.getVisibility() == View.VISIBLE) {
            loadingOverlay.clearAnimation();
            loadingOverlay.setVisibility(View.GONE);
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(fadeDurationMs);
            loadingOverlay.startAnimation(animation);
        }
    }

    private void registerWithActivity() {
        // Only a BaseVideoActivity host is told about this view; centre and zoom clicks call this
        // before anything else.
        if (activity instanceof BaseVideoActivity) {
            ((BaseVideoActivity) activity).setVideoView(FUVideoView.this);
        }
    }

    /**
     * Marks the trial as accepted and returns true; DialogConfirmListener calls it before clicking
     * the original button again.
     */
    static boolean access$4100(final FUVideoView view) {
        view.trialAccepted = true;
        return true;
    }

    private static float getPinchDistance(final MotionEvent event) {
        float dist = 0;
        // Fewer than two pointers gives 0. Example: pointers at (100,100) and (400,500) give
        // sqrt(300² + 400²) = 500.
        if (event.getPointerCount() < 2) {
            dist = 0;
        } else {
            final float x = event.getX(0) - event.getX(1);
            final float y = event.getY(0) - event.getY(1);
            dist = (float) Math.sqrt(x * x + y * y);
        }
        return dist;
    }

    public static void setTimeText(final int msec, final TextView textView) {
        // Milliseconds are cut to whole seconds before formatting, so 61999 ms is shown as 61
        // seconds.
        textView.setText(DimenUtils.formatTime(msec / 1000));
    }

    private void initViews(final Context context) {
        // Window flags, orientation requests and keep-screen-on all need the host Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalArgumentException("FUVideoView Must Be Used in Acitivity!");
        }

        window = activity.getWindow();
        windowParams = window.getAttributes();

        // inflate the rootView from layout resource
        inflater = LayoutInflater.from(context);
        // Inflated without being attached and added with addView further down, after every child
        // has been looked up.
        rootView = inflater.inflate(R.layout.fu_video_view, this, false);

        videoContainer = (RelativeLayout) rootView.findViewById(R.id.fu_video_container);
        videoView = (UVideoView) rootView.findViewById(R.id.fu_video_view);

        posterImage = (ImageView) rootView.findViewById(R.id.fu_video_poster);
        posterImage.setScaleType(ImageView.ScaleType.MATRIX);

        controlBar = rootView.findViewById(R.id.fu_video_controls);
        topBar = rootView.findViewById(R.id.fu_video_top_bar);
        // Top padding equal to the status bar height keeps the top bar's content below the status
        // bar.
        topBar.setPadding(0, Youku.statusBarHeight, 0, 0);
        titleBar = rootView.findViewById(R.id.fu_title_bar);
        bottomBar = rootView.findViewById(R.id.fu_bottom_bar);

        miniBar = rootView.findViewById(R.id.fu_mini_progress_bar);

        loadingBar = (ProgressBar) rootView.findViewById(R.id.video_load);

        gestureArea = rootView.findViewById(R.id.fu_video_gesture_area);

        muteButton = (ImageView) rootView.findViewById(R.id.fu_video_tap_mute);
        playPauseButton = rootView.findViewById(R.id.fu_play_pause);
        fullscreenButton = rootView.findViewById(R.id.fu_button_fullscreen);
        centerButton = rootView.findViewById(R.id.fu_video_center);
        zoomButton = rootView.findViewById(R.id.fu_zoom_button);
        bufferingView = rootView.findViewById(R.id.fu_video_buffering);
        errorView = rootView.findViewById(R.id.fu_video_error);
        errorIcon = (ImageView) rootView.findViewById(R.id.fu_video_error_icon);
        errorText = (TextView) rootView.findViewById(R.id.fu_video_error_text);
        fullscreenBar = rootView.findViewById(R.id.fu_error_bottom_bar);

        progressBar = (SeekBar) rootView.findViewById(R.id.fu_video_progress);
        volumeBar = (SeekBar) rootView.findViewById(R.id.fu_volume_progress);

        currentTimeView = (TextView) rootView.findViewById(R.id.fu_video_current_time);
        durationView = (TextView) rootView.findViewById(R.id.fu_video_total_time);

        currentTimeView.setText(R.string.empty_video_time);
        durationView.setText(R.string.empty_video_duration);

        titleView = (TextView) rootView.findViewById(R.id.fu_title);

        progressContainer = rootView.findViewById(R.id.fu_bottom_progress);
        liveIndicator = rootView.findViewById(R.id.fu_live_indicator);
        loadingContainer = rootView.findViewById(R.id.fu_loading_container);
        liveContainer = rootView.findViewById(R.id.fu_live_container);
        totalTimeView = (TextView) rootView.findViewById(R.id.fu_mini_total_time);

        totalTimeView.setText(R.string.empty_video_time);

        gestureLevelBar = (ProgressBar) rootView.findViewById(R.id.fu_gesture_level);

        loadingOverlay = rootView.findViewById(R.id.fu_video_loading_overlay);

        addView(rootView);

        // 初始化界面图标
        refreshControls();

        // Gives this view, which implements LoadingListener, to videoView so that its loading
        // events reach onStartLoading and onRetryExhausted.
        videoView.setVideoViewLoading(this);

        // 设置播放进度条拖动事件
        resetProgressBar();
        setupVolumeBar();

        // GestureListener chooses the swipe mode and DoubleTapListener handles taps; onTouch
        // passes every event to this detector first.
        final GestureListener gestureListener = new GestureListener(this);
        gestureDetector = new GestureDetector(activity, gestureListener);
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));

        // System UI visibility listeners exist only from API 14.
        if (Youku.sdkVersion >= 14) {
            setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(this));
        }
    }

    /**
     * These inner listeners are handed to videoView in setVideoPath, not here.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);

    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

    MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);

    private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new VideoSizeListener(this);

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener(this);

    /**
     * Used by setTouchMode for modes 4 and 1.
     */
    private View.OnClickListener tapToggleListener = new TapToggleListener(this);
    private View.OnClickListener clickListener = new PlayClickListener(this);

    /**
     * setErrorListener puts this on the zoom button and on the error icon.
     */
    private View.OnClickListener retryListener = new RetryClickListener(this);

    private ImageLoadingListener imageLoadListener = new ImageLoadListener(this);

    /**
     * 根据按下点与当前点的纵向位移调整屏幕亮度
     */
    private void adjustBrightness(final MotionEvent e2, final MotionEvent e1) {
        // onTouch passes the down event as e2 and the current event as e1, so an upward swipe
        // makes y positive. Example: starting at 0.5, an upward swipe of 51 px gives 0.5 + 51 /
        // 255 = 0.7, kept within 30/255 to 1.
        final float y = e2.getY() - e1.getY();
        float level = brightnessLevel + y / 255.0f;
        if (level > 1.0f) {
            level = 1.0f;
        } else if (level < 30.0f / 255.0f) {
            // 最小控制到30就好了
            level = 30.0f / 255.0f;
        }
        windowParams.screenBrightness = level;
        window.setAttributes(windowParams);
        // Maps 30..255 onto the 0..15 level bar: 0.7 gives (int)(178.5 - 30) / 15 = 148 / 15 = 9,
        // and 1.0 gives 15.
        gestureLevelBar.setProgress((int) (level * 255.0f - 30.0f) / 15);
    }

    /**
     * Distance between the fingers when the second finger goes down and again when a finger lifts;
     * ACTION_UP compares the two.
     */
    private float initialPinchDistance = 0.0f;
    private float currentPinchDistance = 0.0f;

    private void showConfirmDialog(final View v) {
        // Confirm clicks v again after setting trialAccepted; cancel turns autoplay off. The
        // dialog can also be dismissed with back, which does neither.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.watermark_notice))
                .setMessage(activity.getString(R.string.watermark_message_confirm))
                .setCancelable(true)
                .setPositiveButton(R.string.watermark_action_confirm,
                        new DialogConfirmListener(this, v))
                .setNegativeButton(R.string.watermark_action_cancel,
                        new DialogCancelListener(this)).show();
    }

    static void changeScreenOrientation(final FUVideoView view, final ScreenOrientation orientation) {
        view.setScreenOrientation(orientation);
    }

    private void setScreenOrientation(final ScreenOrientation orientation) {
        // The new rotation is stored and sent to videoView only while isUplayerRunning is true;
        // the container is resized in both cases, using whatever orientation is current.
        if (videoView.isUplayerRunning()) {
            this.orientation = orientation;
            videoView.setVideoOrientation(orientation.getValue());
        }
        // 触发横竖屏切换
        resizeVideoContainer();
    }

    private GestureMode gestureMode = GestureMode.INIT;
    /**
     * Reusable event that holds only the down location; (-1,-1) means no touch is active. It is
     * the starting point passed to adjustVolume and adjustBrightness.
     */
    private MotionEvent touchDownEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0);
    /**
     * X of each of the three pointers at the moment a rotate swipe is detected.
     */
    private float[] rotateStartPositions = new float[3];

    /**
     * 根据按下点与当前点的纵向位移调整音量
     */
    private void adjustVolume(final MotionEvent e2, final MotionEvent e1) {
        // Pixels are divided by maxVolume to get volume steps. Example: maxVolume 15, starting
        // volume 5 and an upward swipe of 90 px give 90 / 15 = 6 and 5 + 6 = 11, kept within
        // 0..15.
        int y = (int) (e2.getY() - e1.getY());
        y /= maxVolume;
        y += volumeAtDragStart;
        if (y > maxVolume) {
            y = maxVolume;
        } else if (y < 0) {
            y = 0;
        }
        // Setting the bar fires VolumeSeekListener, and that is what changes the stream volume.
        volumeBar.setProgress(y);
        gestureLevelBar.setProgress(y);
    }

    private void getScreenBrightness() {
        // -1 is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the window follows
        // the system setting; the swipe then starts from 0.5.
        if (windowParams.screenBrightness == -1.0f) {
            brightnessLevel = 0.5f;
        } else {
            brightnessLevel = windowParams.screenBrightness;
        }
        gestureLevelBar.setProgressDrawable(activity.getResources()
                .getDrawable(R.drawable.bg_fu_level));
        // Brightness uses a 0..15 scale here; getVolume switches the same bar to the volume range
        // and drawable.
        gestureLevelBar.setMax(15);
        gestureLevelBar.setProgress((int) (brightnessLevel * 255.0f - 30.0f) / 15);
        showLoadingOverlay();
    }

    private void getVolume() {
        volumeAtDragStart = this.currentVolume;
        gestureLevelBar.setProgressDrawable(activity.getResources().getDrawable(
                R.drawable.bg_fu_volume));
        gestureLevelBar.setMax(maxVolume);
        gestureLevelBar.setProgress(currentVolume);
        showLoadingOverlay();
    }

    final void hideControlsAnimated() {
        // Does nothing unless the control bar is visible. The seek listener is removed while the
        // controls are hidden, and the mini bar shows progress instead.
        if (controlBar.getVisibility() == View.VISIBLE) {
            handler.removeMessages(msgHideControls);
            if (isFullscreen) {
                hideSystemUi();
            }
            progressBar.setOnSeekBarChangeListener(null);
            controlBar.setVisibility(View.GONE);

            final AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(fadeDurationMs);
            controlBar.startAnimation(alpha);

            miniBar.setVisibility(View.VISIBLE);

            // The mini bar starts at the size and place of the full progress track and animates to
            // its own place, so the full bar appears to shrink into it.
            final AnimationSet set = new AnimationSet(false);

            // 定义缩放动画
            float w = progressBar.getWidth();
            w -= progressBar.getPaddingLeft() + progressBar.getPaddingRight();
            int x = bottomBar.getWidth();
            if (isFullscreen) {
                x += DimenUtils.getScreenWidth(activity) - DimenUtils.getControlWidth(activity);
            }
            // The horizontal scale starts at the track's share of the bar width. Example: an 800
            // px progress bar with 20 px padding on each side inside a 1000 px bottom bar starts
            // at 760 / 1000 = 0.76 and grows to 1; in fullscreen the width adds screen width minus
            // control width.
            final Animation scale = new ScaleAnimation((float) w / x, 1.0f, 1.0f, 1.0f);
            scale.setDuration(fadeDurationMs);
            set.addAnimation(scale);

            // 定义位移动画
            x = progressContainer.getLeft() + progressBar.getLeft() + progressBar.getPaddingLeft();
            // Starts from the track's left edge and half a bottom-bar height higher, plus in
            // fullscreen the bottom margin that layoutFullscreen adds, and slides to offset 0.
            int y = -bottomBar.getHeight() / 2;
            if (isFullscreen) {
                y -= DimenUtils.getScreenHeight(activity) - DimenUtils.getControlHeight(activity);
            }
            final Animation translate = new TranslateAnimation(x, 0, y, 0);
            translate.setDuration(fadeDurationMs);
            set.addAnimation(translate);

            miniBar.startAnimation(set);
        }
    }

    final void showControlsAnimated() {
        // Does nothing after an error or in forced mini mode. The auto-hide message is queued only
        // during playback, so a paused player keeps its controls.
        if (hasError || forceMiniProgress) {
            return;
        }
        handler.removeMessages(msgHideControls);
        if (isFullscreen) {
            showSystemUi();
        }
        controlBar.setVisibility(View.VISIBLE);

        final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(fadeDurationMs);
        controlBar.startAnimation(alpha);

        miniBar.setVisibility(View.GONE);
        progressBar.setOnSeekBarChangeListener(progressSeekListener);

        if (videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
        }
    }

    /**
     * Sets the fullscreen or inline look of bars, button and error view, and picks the play or
     * pause icon from the current playing state.
     */
    private void refreshControls() {
        if (isFullscreen) {
            topBar.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            fullscreenButton.setBackgroundResource(R.drawable.bg_fu_fullscreen_out);
            fullscreenBar.setVisibility(View.VISIBLE);
            errorText.setTextSize(16.0f);
            errorIcon.setBackgroundResource(R.drawable.bg_btn_fu_replay);
        } else {
            topBar.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            fullscreenButton.setBackgroundResource(R.drawable.bg_fu_fullscreen);
            fullscreenBar.setVisibility(View.GONE);
            errorText.setTextSize(12.0f);
            errorIcon.setBackgroundResource(R.drawable.bg_btn_fu_retry);
        }

        if (videoView.isPlaying()) {
            showPauseIcon();
        } else {
            showPlayIcon();
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // 全屏/正常 切换
    // ////////////////////////////////////////////////////////////////////////////////

    final void toggleFullscreen() {
        // The exit branch restores forced-mini mode, the inline sizes and the window flags; the
        // entry branch saves state, sizes everything to the screen and hides system UI as the mini
        // bar state calls for. Both end in refreshControls.
        if (isFullscreen) {
            setForceMiniProgress(savedForceMiniProgress);

            hideLoadingOverlay();

            isFullscreen = false;

            // 清除全屏标志位
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (Youku.sdkVersion >= 14) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_VISIBLE);
            }

            // restore the video container
            final RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoContainer
                    .getLayoutParams();
            videoParams.width = savedContainerWidth;
            videoParams.height = savedContainerHeight;
            videoContainer.setLayoutParams(videoParams);

            // Refits the picture inside the restored container before the poster is rescaled.
            updateVideoOrientation();

            // The same poster fit as ImageLoadListener: centre the bitmap on the origin, scale it
            // to the container height, move it to the container centre. Example: a 640x360 poster
            // in a 1080x607 container is scaled by 607 / 360 ≈ 1.69.
            if (frameWidth != 0 && frameHeight != 0) {
                final Matrix matrix = new Matrix();
                matrix.setTranslate(-frameWidth / 2f, -frameHeight / 2f);
                matrix.postScale(videoParams.height / (float) frameHeight, videoParams.height
                        / (float) frameHeight);
                matrix.postTranslate(videoParams.width / 2f, videoParams.height / 2f);
                posterImage.setImageMatrix(matrix);
            }

            // restore the main layout of this widget
            final ViewGroup.LayoutParams params = getLayoutParams();
            params.width = savedWidth;
            params.height = savedHeight;
            setLayoutParams(params);

            final RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlBar
                    .getLayoutParams();
            controlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            controlParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            controlBar.setLayoutParams(controlParams);

            final RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar
                    .getLayoutParams();
            barParams.bottomMargin = 0;
            bottomBar.setLayoutParams(barParams);

            if (videoViewCallback != null) {
                videoViewCallback.videoRestoreView();
            }

            // 未在播放时显示控制面板
            if (!videoView.isPlaying()) {
                showControls();
            }

            screenType = 0;

        } else {
            Analytics.onEvent(Youku.context, "8_25", "videoview", UserSession.getUserId());

            // Fullscreen always starts without forced mini mode; the inline value comes back on
            // exit.
            savedForceMiniProgress = forceMiniProgress;
            forceMiniProgress = false;

            // Reads the stream volume again, since hardware keys may have changed it, and makes it
            // the level that unmute restores.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            savedVolume = currentVolume;
            volumeBar.setProgress(currentVolume);

            isFullscreen = true;

            // Only the first entry records the inline size; later entries reuse it.
            if (!this.hasSavedLayout) {
                // save the original size
                savedWidth = getWidth();
                savedHeight = getHeight();
                savedContainerWidth = videoContainer.getWidth();
                savedContainerHeight = videoContainer.getHeight();
                this.hasSavedLayout = true;
            }

            layoutFullscreen();

            if (videoViewCallback != null) {
                videoViewCallback.videoHideView();
            }

            // allocate the whole screen to the video view
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // 根据MiniProgress显示状态调用setSystemUiVisibility
            if (miniBar.getVisibility() == View.VISIBLE) {
                // When the controls are hidden (mini bar showing) the system UI is hidden at once;
                // otherwise the navigation bar stays visible next to the controls.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Youku.sdkVersion >= 16) {
                    setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else if (Youku.sdkVersion >= 14) {
                    setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                if (Youku.sdkVersion >= 16) {
                    setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                }
            }
            screenType = 1;
        }
        refreshControls();
    }

    final void updateVideoOrientation() {
        // Fits the picture inside the current container rather than the screen; it is used after
        // leaving fullscreen and for size changes while inline. Example: 1080x607 container,
        // unrotated 1280x720 video: scaled = 607, not above 607, so the size is 1080x607.
        if (this.videoWidth > 0 && this.videoHeight > 0) {
            videoView.setVideoOrientation(orientation.getValue());

            final boolean landscape = orientation.isRotated();
            int w;
            int h;
            if (landscape) {
                w = videoContainer.getHeight();
                h = videoContainer.getWidth();
            } else {
                w = videoContainer.getWidth();
                h = videoContainer.getHeight();
            }

            final int scaled = (int) ((float) w / this.videoWidth * this.videoHeight);
            // The picture is too tall, so the height is fitted instead. Example: 1080x607
            // container, 720x1280 video: 1080 / 720 * 1280 = 1920 is above 607, so w = 607 / 1280
            // * 720 = 341.
            if (scaled > h) {
                w = (int) ((float) h / videoHeight * videoWidth);
            } else {
                h = scaled;
            }

            // For a rotated picture the fitted sides are swapped back before they go to videoView.
            if (landscape) {
                videoView.setVideoSize(h, w);
            } else {
                videoView.setVideoSize(w, h);
            }
        }
    }

    public final void layoutFullscreen() {
        // Screen size is refreshed first, so a rotation that just happened is taken into account.
        DimenUtils.refreshScreenSize(activity);

        final ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = DimenUtils.getScreenWidth(activity);
        params.height = DimenUtils.getScreenHeight(activity);
        this.setLayoutParams(params);

        final RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) controlBar
                .getLayoutParams();
        controlParams.width = DimenUtils.getControlWidth(activity);
        controlParams.height = DimenUtils.getScreenHeight(activity);
        controlBar.setLayoutParams(controlParams);

        final RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar
                .getLayoutParams();
        // The bottom bar is lifted by the gap between screen height and control height, which
        // hideControlsAnimated also allows for.
        barParams.bottomMargin = DimenUtils.getScreenHeight(activity) - DimenUtils.getControlHeight(activity);
        bottomBar.setLayoutParams(barParams);

        resizeVideoContainer();
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Control Visibility
    // ////////////////////////////////////////////////////////////////////////////////

    public final void dismissControls() {
        // Hides the controls at once, without animation, for forced mini mode and showUnavailable;
        // running fades are cleared so they cannot show the views again.
        handler.removeMessages(msgHideControls);
        controlBar.clearAnimation();
        loadingBar.clearAnimation();
        if (isFullscreen) {
            hideSystemUi();
        }
        progressBar.setOnSeekBarChangeListener(null);

        controlBar.setVisibility(View.GONE);
        miniBar.setVisibility(View.VISIBLE);
    }

    public final void setTouchMode(final int mode) {
        // Ignored after an error, so the retry listener that setErrorListener installed stays in
        // place.
        if (hasError) {
            return;
        }
        // 0, 2 and 3 turn on the full gestures; 1 makes any click play or pause; 4 makes a click
        // toggle the controls; any other value makes a touch only show the controls.
        switch (mode) {
            case 0:
            case 2:
            case 3:
                enableControls();
                break;
            case 1:
                rootView.setOnTouchListener(null);
                rootView.setOnClickListener(clickListener);
                centerButton.setOnClickListener(clickListener);
                zoomButton.setOnClickListener(clickListener);
                break;
            case 4:
                rootView.setOnTouchListener(null);
                rootView.setOnClickListener(tapToggleListener);
                centerButton.setOnClickListener(tapToggleListener);
                zoomButton.setOnClickListener(tapToggleListener);
                break;
            default:
                rootView.setOnTouchListener(new ControlTouchListener(this));
                rootView.setOnClickListener(null);
                centerButton.setOnClickListener(null);
                zoomButton.setOnClickListener(null);
                break;
        }
    }

    public final void showControls() {
        // The same as showControlsAnimated but without the fade; running animations are cleared so
        // a fade-out in progress cannot hide the bar again.
        if (hasError || forceMiniProgress) {
            return;
        }
        handler.removeMessages(msgHideControls);
        controlBar.clearAnimation();
        loadingBar.clearAnimation();
        if (isFullscreen) {
            showSystemUi();
        }
        controlBar.setVisibility(View.VISIBLE);
        miniBar.setVisibility(View.GONE);
        progressBar.setOnSeekBarChangeListener(progressSeekListener);

        if (videoView.isPlaying()) {
            handler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
        }
    }

    public final void applyOrientation(final boolean isRequest) {
        if (isRequest) {
            // A square video (equal sides) requests portrait; nothing happens when isRequest is
            // false.
            if (this.videoWidth > this.videoHeight) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    public final void onVolumeKey(final int keyCode) {
        // Moves the tracked volume by one step within 0..maxVolume, and the volume bar update
        // writes it to the stream. Volume up also clears mute; volume down at 0 stays at 0.
        showControls();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (currentVolume < maxVolume) {
                currentVolume++;
            }
            if (this.isMuted) {
                this.isMuted = false;
                muteButton.setBackgroundResource(R.drawable.bg_fu_vol);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (currentVolume > 0) {
                currentVolume--;
            }
        }
        volumeBar.setProgress(currentVolume);
    }

    public final boolean clickControl(final int key) {
        // Key 0 clicks the centre button and key 1 the zoom button; any other key does nothing and
        // returns false. Sound effects are off during the simulated click.
        boolean clicked = false;
        switch (key) {
            case 0:// 中心按钮
                centerButton.setSoundEffectsEnabled(false);
                clicked = centerButton.performClick();
                centerButton.setSoundEffectsEnabled(true);
                break;
            case 1:// 缩放按钮
                zoomButton.setSoundEffectsEnabled(false);
                clicked = zoomButton.performClick();
                zoomButton.setSoundEffectsEnabled(true);
                break;
        }
        return clicked;
    }

    public final boolean isVideoReady() {
        return videoView.isPrepared();
    }

    private LayoutInflater inflater;

    private VideoViewCallback videoViewCallback;

    @Override
    public final void showLoadingIndicator() {
        // Both bars go indeterminate while loading; hideLoadingIndicator undoes all three changes.
        progressBar.setIndeterminate(true);
        loadingBar.setIndeterminate(true);
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void hideLoadingIndicator() {
        progressBar.setIndeterminate(false);
        loadingBar.setIndeterminate(false);
        loadingContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onStartLoading() {
        showLoadingIndicator();
    }

    /**
     * 播放器重试也打不开视频时显示错误提示
     */
    @Override
    public final void onRetryExhausted() {
        // Called when videoView gives up retrying; shows the unknown-error state with its retry
        // button.
        hideLoadingIndicator();
        setErrorListener(R.string.error_unknown_error);
    }

    public final void startPlayback() {
        // If videoView.start throws IllegalStateException, the rest of the block is skipped
        // without a message, but autoPlay is still set true below.
        try {
            videoView.start();
            posterImage.setVisibility(View.GONE);
            showPauseIcon();
            keepScreenOn();
            // Hide delay is 3 s when autoplay started playback and 5 s otherwise.
            handler.sendEmptyMessageDelayed(msgHideControls, autoPlay ? shortHideDelayMs
                    : hideDelayMs);
            // Progress polling starts only once the source is playable: the first tick after 100
            // ms, then one every 500 ms.
            if (isPlayable) {
                if (progressTimer == null && progressTask == null) {
                    progressTimer = new Timer();
                    progressTask = new ProgressTask(this);
                    progressTimer.schedule(progressTask, 100, 500);
                }
                if (!isLive) {
                    if (videoView.isUplayerRunning()) {
                        bufferingView.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (final IllegalStateException e) {
        }
        autoPlay = true;
    }

    public final void pausePlayback() {
        // Timers stop before the pause so no poll runs against a paused player; the controls stay
        // up because showControls queues no hide while paused.
        cancelTimers();
        try {
            videoView.pause();
            showPlayIcon();
            allowScreenOff();
            hideLoadingIndicator();
            showControls();
            bufferingView.setVisibility(View.INVISIBLE);
        } catch (final IllegalStateException e) {
        }
    }

    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public int getCurrentPosition() {
        // Live streams read the HLS position from videoView.
        return isLive ? videoView.getHLSCurrentPosition() : videoView.getCurrentPosition();
    }

    public int getDuration() {
        return (durationOverride > 0) ? durationOverride : videoView.getDuration();
    }

    public String getPassword() {
        return password;
    }

    public int getPublicType() {
        return publicType;
    }

    public int getScreenType() {
        return screenType;
    }

    public int getVideoHeight() {
        return videoView.getVideoHeight();
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoUserId() {
        return videoUserId;
    }

    public int getVideoWidth() {
        return videoView.getVideoWidth();
    }

    public final void stopPlayback() {
        // The UI is reset and the poster shown before stopping; an IllegalStateException from the
        // stop is ignored.
        cancelTimers();
        showPlayIcon();
        allowScreenOff();
        hideLoadingIndicator();
        showControls();

        posterImage.setVisibility(View.VISIBLE);
        try {
            videoView.stopPlayback();
        } catch (final IllegalStateException e) {
        }
    }

    public final boolean isFullscreen() {
        return isFullscreen;
    }

    public final boolean isPlaying() {
        return videoView.isPlaying();
    }

    public final boolean hasPlayableVideo() {
        return isPlayable && (!isCompleted);
    }

    public final boolean performScreenClick() {
        return clickControl(screenType);
    }

    public final void clearVideo() {
        // Clears the source and the progress display; isPlayable goes false, so the next play
        // click loads a new URL.
        videoView.setVideoURI(null);
        isPlayable = false;
        progressBar.setProgress(0);
        loadingBar.setProgress(0);
        currentTimeView.setText(R.string.empty_video_time);
    }

    public final void reattachPlayer() {
        // Puts the player back at index 0, below the overlays, after setErrorListener removed it,
        // and clears the state flags so that the next play click reloads.
        if (videoContainer != null && videoView != null
                && videoContainer.indexOfChild(videoView) == -1) {
            videoContainer.addView(videoView, 0);
        }
        isCompleted = false;
        hasError = false;
        isPlayable = false;
        if (!videoView.isPlaying()) {
            showControls();
        }
    }

    public final void lockFullscreen() {
        // With hasTrailer set, later zoom clicks do nothing and a failed play no longer leaves
        // fullscreen; the toggle here enters fullscreen only when the view is inline.
        hasTrailer = true;
        zoomButton.setVisibility(View.GONE);
        toggleFullscreen();
    }

    public final void acceptTrial() {
        this.trialAccepted = true;
    }

    /**
     * 自动播放时模拟点击中心按钮
     */
    public final void triggerAutoPlay() {
        // Clicks the centre button with sound off, only when autoPlay is set.
        if (autoPlay) {
            clickControl(0);
        }
    }

    /**
     * 设置是否强制仅显示迷你进度条
     */
    public void setForceMiniProgress(final boolean isForce) {
        // Setting it dismisses the controls at once; clearing it does not show them again.
        this.forceMiniProgress = isForce;
        if (isForce) {
            dismissControls();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.fu_video_root:
                // A root tap while not playing, or in forced mini mode, acts as a centre click;
                // otherwise it toggles the control bar, and an INVISIBLE bar is left as it is.
                if (!videoView.isPlaying() || forceMiniProgress) {
                    centerButton.performClick();
                } else {
                    switch (controlBar.getVisibility()) {
                        case View.VISIBLE:
                            hideControlsAnimated();
                            break;
                        case View.GONE:
                            showControlsAnimated();
                            break;
                    }
                }
                break;
            case R.id.fu_video_gesture_area:
                // The gesture area toggles mute: muting saves the current volume and sets the bar
                // to 0, and unmuting restores the saved level; the hide timer restarts either way.
                handler.removeMessages(msgHideControls);
                if (isMuted) {
                    isMuted = false;
                    volumeBar.setProgress(savedVolume);
                    muteButton.setBackgroundResource(R.drawable.bg_fu_vol);
                } else {
                    isMuted = true;
                    savedVolume = currentVolume;
                    volumeBar.setProgress(0);
                    muteButton.setBackgroundResource(R.drawable.bg_fu_mute);
                }
                handler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
                break;
            case R.id.fu_video_buffering:
                handler.removeMessages(msgHideControls);
                // The buffering view steps the picture rotation forward by 90 degrees.
                setScreenOrientation(orientation.next());
                handler.sendEmptyMessageDelayed(msgHideControls, hideDelayMs);
                break;
            case R.id.fu_zoom_button:
                registerWithActivity();
                // After lockFullscreen the zoom button does nothing; in fullscreen it only exits.
                if (hasTrailer) {
                    break;

                } else if (isFullscreen) {
                    toggleFullscreen();
                    break;

                } else if (useVideoId) {
                    // The click does nothing while videoView.isAdPlaying() is true or no callback
                    // is set. If the callback refuses the click, screenType becomes 1, so
                    // performScreenClick later targets the zoom button.
                    if (!videoView.isAdPlaying() && videoViewCallback != null) {
                        if (videoViewCallback.videoPlayClick()) {
                            if (!Youku.isNetworkAvailable) {
                                Youku.showToast(R.string.play_404);
                            } else if (Youku.isWifi || this.trialAccepted) {
                                if (!videoView.isPlaying()) {
                                    // How playback starts: a position above 0 resumes. An
                                    // unprepared source that is still playable, not completed and
                                    // not released starts; a playable one otherwise reloads from
                                    // the start; a source never prepared fetches a play URL, and
                                    // nothing happens if there is none. A prepared player at
                                    // position 0 starts and shows the loading indicator.
                                    if (getCurrentPosition() > 0) {
                                        startPlayback();
                                    } else {
                                        if (!videoView.isPrepared()) {
                                            if (isPlayable && (!isCompleted)
                                                    && (!videoView.isReleased())) {
                                                startPlayback();
                                            } else if (isPlayable) {
                                                resumeFromStart();
                                            } else {
                                                final String playUrl = PlayerUtils
                                                        .getPlayUrl(videoId);
                                                if (playUrl != null) {
                                                    setVideoPath(playUrl);
                                                }
                                            }
                                        } else {
                                            startPlayback();
                                            showLoadingIndicator();
                                        }
                                    }
                                }
                                // Fullscreen is entered whether or not the player was already
                                // playing.
                                toggleFullscreen();
                            } else {
                                // Off Wi-Fi without an earlier confirmation, the dialog asks
                                // first; confirming clicks this button again.
                                showConfirmDialog(v);
                            }
                        } else {
                            screenType = 1;
                        }
                    }
                } else {
                    // Direct sources with no video id just start playback and switch to
                    // fullscreen.
                    if (!videoView.isPlaying()) {
                        startPlayback();
                    }
                    toggleFullscreen();
                }
                break;
            case R.id.fu_video_center:
                registerWithActivity();
                // For direct sources the centre simply toggles playback, and pausing turns
                // autoplay off.
                if (!useVideoId) {
                    if (videoView.isPlaying()) {
                        pausePlayback();
                        autoPlay = false;
                    } else {
                        startPlayback();
                    }
                }
                else if ((!videoView.isAdPlaying()) && (videoViewCallback != null)) {
                    if (videoViewCallback.videoPlayClick()) {
                        if (videoView.isPlaying()) {
                            // A pause within 200 ms of a double tap (lastTapTime) is ignored.
                            if (System.currentTimeMillis() > lastTapTime + 200L) {
                                // Live streams are stopped rather than paused.
                                if (isLive) {
                                    stopPlayback();
                                } else {
                                    pausePlayback();
                                }
                                autoPlay = false;
                            }
                        } else {
                            if (!Youku.isNetworkAvailable) {
                                Youku.showToast(R.string.play_404);
                                // With no network, fullscreen is left unless lockFullscreen fixed
                                // it.
                                if (isFullscreen && !hasTrailer) {
                                    toggleFullscreen();
                                }
                            } else if (Youku.isWifi || this.trialAccepted) {
                                if (getCurrentPosition() > 0) {
                                    startPlayback();
                                } else {
                                    if (!videoView.isPrepared()) {
                                        if (isPlayable && (!isCompleted) && (!videoView.isReleased())) {
                                            startPlayback();
                                        } else if (isPlayable) {
                                            resumeFromStart();
                                        } else {
                                            final String playUrl = PlayerUtils.getPlayUrl(videoId);
                                            if (playUrl != null) {
                                                // The duration from the play data, in milliseconds,
                                                // is shown before loading: 125000 ms becomes
                                                // setDurationText(125), which stores 125000 again as
                                                // the override.
                                                setDurationText(PlayerUtils.getPlayData(videoId)
                                                        .getDurationMills() / 1000);
                                                setVideoPath(playUrl);
                                            }
                                        }
                                    } else {
                                        startPlayback();
                                        showLoadingIndicator();
                                    }
                                }
                            } else {
                                showConfirmDialog(v);
                            }

                        }
                    }
                    else {
                        // If the callback refuses the click, screenType goes back to 0, so
                        // performScreenClick targets the centre button.
                        screenType = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void showUnavailable() {
        // Controls and poster go away, all children of errorView except the first are removed, and
        // the root, centre and zoom views stop reacting to clicks.
        this.dismissControls();
        posterImage.setVisibility(View.GONE);
        rootView.setOnTouchListener(null);
        rootView.setOnClickListener(null);
        centerButton.setOnClickListener(null);
        zoomButton.setOnClickListener(null);
        errorView.setVisibility(View.VISIBLE);
        int childCount = ((ViewGroup) errorView).getChildCount();
        ((ViewGroup) errorView).removeViews(1, childCount - 1);
        errorText.setText(R.string.error_no_network);
    }

    /**
     * Swipes that start within 16 dp of the left or right edge are not used for gestures.
     */
    private final int edgeMarginPx = DimenUtils.dpToPx(16.0f);
    /**
     * For a rotation, each of the three fingers must move at least this far in the same direction.
     */
    private final float swipeThresholdPx = DimenUtils.dpToPx(40.0f);

    public final void enableControls() {
        // The view's own onTouch and onClick handle the root, centre, zoom, buffering and
        // gesture-area views; RetryClickListener calls this to undo the error-state handlers.
        rootView.setOnTouchListener(this);
        rootView.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);

        bufferingView.setOnClickListener(this);
        gestureArea.setOnClickListener(this);
    }

    public void setLiveType(final String livetype) {
        // Only the exact string "live" turns on live mode, which hides the duration and both
        // progress bars and shows the live indicator.
        isLive = "live".equals(livetype);
        videoView.setLiveType(isLive);
        if (isLive) {
            durationView.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            liveIndicator.setVisibility(View.VISIBLE);
            liveContainer.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
            liveIndicator.setVisibility(View.GONE);
            liveContainer.setVisibility(View.GONE);
        }
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener cal) {
        onCompletionListener = cal;
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener ell) {
        onErrorListener = ell;
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener pl) {
        onPreparedListener = pl;
    }

    public void setOnVideoSizeChangedListener(final MediaPlayer.OnVideoSizeChangedListener sl) {
        onVideoSizeChangedListener = sl;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setPublicType(final int publicType) {
        this.publicType = publicType;
    }

    public void setTitleString(final String title) {
        // Live titles get the header and a colon in front, and the regex span colours the content
        // from its start through the colon captured by group 1.
        if (isLive) {
            final String content = this.getResources().getString(R.string.live_title_header) + ": "
                    + title;
            final SpannableString ss = new SpannableString(content);
            final Pattern p = Pattern.compile("^(.*:).*$");
            final Matcher m = p.matcher(content);
            m.find();
            ss.setSpan(new ForegroundColorSpan(0xff16aaff), m.start(1), m.end(1),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(ss);
        } else {
            titleView.setText(title);
        }
    }

    public void setVideoId(final String videoId) {
        // Only a different id resets anything (the comparison also accepts null), so the same id
        // does nothing. Removing and adding videoView again puts it back at index 0 in case an
        // error removed it.
        if (!TextUtils.equals(this.videoId, videoId)) {
            videoView.setVideoURI(null);
            videoContainer.removeView(videoView);
            videoContainer.addView(videoView, 0);

            // 隐藏错误提示视图
            errorView.setVisibility(View.GONE);

            // videoId stays null during the reset and is set last.
            this.videoId = null;
            videoUserId = null;
            password = null;
            screenType = 0;
            lastPosition = 0;
            pendingSeekPosition = Integer.MIN_VALUE;
            durationOverride = 0;
            bufferPosition = 0;
            retryCount = 0;
            hasPrepared = false;
            isPlayable = false;
            isCompleted = false;
            hasError = false;
            autoPlay = false;
            onPreparedListener = null;
            onCompletionListener = null;
            onErrorListener = null;
            onVideoSizeChangedListener = null;
            currentTimeView.setText(R.string.empty_video_time);
            durationView.setText(R.string.empty_video_time);

            hideLoadingIndicator();
            showPlayIcon();
            showControls();
            cancelTimers();
            handler.removeMessages(msgRetry);
            allowScreenOff();
            resetProgressBar();
            // Reads the stream volume again, since it may have changed while the previous video
            // played.
            setupVolumeBar();

            this.videoId = videoId;
        }
    }

    public void setErrorListener(final int i) {
        // Shows the error state. i is a string resource id for the message, and a missing resource
        // falls back to the unknown-error text. The player is removed from the container
        // (reattachPlayer puts it back), and taps on zoom or the error icon run the retry.
        videoContainer.removeView(videoView);
        hasError = true;
        posterImage.setVisibility(View.GONE);
        rootView.setOnTouchListener(null);
        rootView.setOnClickListener(null);
        centerButton.setOnClickListener(null);
        zoomButton.setOnClickListener(retryListener);

        try {
            errorText.setText(i);
        } catch (final Resources.NotFoundException ex) {
            errorText.setText(R.string.error_unknown_error);
        }
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setOnClickListener(retryListener);
    }

    public void setDurationText(final int duration) {
        // Seconds become milliseconds: 90 is stored as 90000 and shown as 90 seconds.
        durationOverride = duration * 1000;
        setTimeText(durationOverride, durationView);
    }

    public void setImageShot(final String imageShot) {
        // An empty or null URL leaves the poster as it is; ImageLoadListener fits the loaded
        // bitmap.
        if (!TextUtils.isEmpty(imageShot)) {
            ImageLoader.getInstance().displayImage(imageShot, posterImage, ImageOptions.getDisplayOptions(),
                    imageLoadListener);
        }
    }

    public void setAutoPlay(final boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setVideoPath(final String path) {
        // A null path throws a NullPointerException here, before any state changes.
        final String upperCasePath = path.toUpperCase();
        // Only paths starting with "#PLSEXTM3U", "HTTP:" or "HTTPS:" (case-insensitive) keep
        // useVideoId. Any other path clears it, and nothing in this class sets it back. Without
        // it, center and zoom clicks toggle playback directly.
        if (!upperCasePath.startsWith("#PLSEXTM3U") && !upperCasePath.startsWith("HTTP:")
                && !upperCasePath.startsWith("HTTPS:")) {
            useVideoId = false;
        }

        keepScreenOn();
        showLoadingIndicator();
        // The inner media listeners are installed again on every source change.
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnVideoSizeChangedListener(sizeChangedListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);

        progressBar.setProgress(0);
        autoPlay = true;
        isPlayable = false;
        isCompleted = false;
        hasError = false;
        videoView.setVideoPath(path);

        showPauseIcon();
        // Touch seeking stays off until PreparedListener calls resetProgressBar.
        progressBar.setOnTouchListener(null);
    }

    public void setVideoUserId(final String videoUserId) {
        this.videoUserId = videoUserId;
    }


    public void setVideoViewCallback(final VideoViewCallback value) {
        videoViewCallback = value;
    }

    /**
     * Time of the last double tap, which the centre click reads to ignore a pause within 200 ms.
     */
    long lastTapTime = 0;
    boolean hasTrailer;

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Events the detector consumes skip the handling below; the rest go by their masked
        // action. onTouch always returns true, so the root keeps receiving the whole gesture.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the down location is kept, as the starting point for volume and
                    // brightness.
                    touchDownEvent.setLocation(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                    // A final adjustment and, for a pinch, the decision: inline, spreading the
                    // fingers more than 120 dp apart clicks zoom, and in fullscreen pinching them
                    // that much together does. Example: at density 3 the threshold is 360 px, so
                    // going from 200 px to 600 px triggers it.
                    switch (gestureMode) {
                    case VOLUME:
                        if (isFullscreen) {
                            adjustVolume(touchDownEvent, event);
                        }
                        break;
                    case BRIGHTNESS:
                        if (isFullscreen) {
                            adjustBrightness(touchDownEvent, event);
                        }
                        break;
                    case ZOOM:
                        if (isFullscreen) {
                            if ((initialPinchDistance - currentPinchDistance) > zoomThresholdPx) {
                                zoomButton.performClick();
                            }
                        } else if ((currentPinchDistance - initialPinchDistance) > zoomThresholdPx) {
                            zoomButton.performClick();
                        }
                        break;
                    default:
                        break;
                    }
                    // Ends the gesture: no down point, mode back to INIT, level overlay faded out.
                    touchDownEvent.setLocation(-1, -1);
                    gestureMode = GestureMode.INIT;
                    hideLoadingOverlay();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A move runs on into the live adjustment below.
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchDownEvent.setLocation(-1, -1);
                    gestureMode = GestureMode.INIT;
                    hideLoadingOverlay();
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 仅限双指手势识别
                    if (gestureMode != GestureMode.INIT && gestureMode != GestureMode.ZOOM) {
                        return true;
                    }
                    gestureMode = GestureMode.ZOOM;
                    // The distance is always measured between pointers 0 and 1.
                    initialPinchDistance = getPinchDistance(event);
                    currentPinchDistance = initialPinchDistance;
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    // 三指手势识别仅在全屏时有效
                    if (event.getPointerCount() == 3 && gestureMode == GestureMode.ROTATE
                            && isFullscreen) {
                        // Horizontal travel of each finger since ROTATE began; all three must move
                        // at least 40 dp right for the next rotation (+90) or at least 40 dp left
                        // for the previous one.
                        final float positions[] = rotateStartPositions;
                        final float deltas[] = new float[3];
                        for (int i = 0; i < positions.length; i++) {
                            deltas[i] = event.getX(i) - positions[i];
                        }

                        boolean goRight = true;
                        boolean goLeft = true;
                        for (final float delta : deltas) {
                            goRight = goRight && (delta >= swipeThresholdPx);
                            goLeft = goLeft && (delta <= -swipeThresholdPx);
                        }
                        if (goRight) {
                            setScreenOrientation(orientation.next());
                        } else if (goLeft) {
                            setScreenOrientation(orientation.previous());
                        }
                        break;
                    }
                    // The distance at the moment a finger lifts is the one ACTION_UP compares with
                    // the starting distance.
                    if (event.getPointerCount() == 2 && gestureMode == GestureMode.ZOOM) {
                        currentPinchDistance = getPinchDistance(event);
                    }
                    break;
                default:
                    // Other actions return without any adjustment.
                    return true;
            }
            // 根据当前模式进行动作判断
            switch (gestureMode) {
            case VOLUME:
                if (isFullscreen) {
                    adjustVolume(touchDownEvent, event);// 调整声音
                }
                break;
            case BRIGHTNESS:
                if (isFullscreen) {
                    adjustBrightness(touchDownEvent, event);// 调整亮度
                }
                break;
            default:
                break;
            }
        }
        return true;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Listeners and helpers
    // ////////////////////////////////////////////////////////////////////////////////

    /**
     * 手势模式：按下后由 GestureListener 选定，抬起或取消时回到 INIT
     */
    enum GestureMode {
        INIT, VOLUME, BRIGHTNESS, ZOOM, ROTATE
    }

    /**
     * 视频画面的旋转角度，三指左右滑动时依次切换
     */
    enum ScreenOrientation {
        /**
         * Declaration order gives the step order for next and previous.
         */
        Zero(0), Ninety(90), OneEighty(180), TwoSeventy(270);

        private final int mValue;

        ScreenOrientation(final int value) {
            mValue = value;
        }

        int getValue() {
            return mValue;
        }

        /** 转了 90 或 270 度时画面的宽高对调 */
        boolean isRotated() {
            return mValue == 90 || mValue == 270;
        }

        ScreenOrientation next() {
            final ScreenOrientation[] all = values();
            // Wraps around: TwoSeventy.next() is Zero, and Zero.previous() is values()[(0 + 4 - 1)
            // % 4] = TwoSeventy.
            return all[(ordinal() + 1) % all.length];
        }

        ScreenOrientation previous() {
            final ScreenOrientation[] all = values();
            return all[(ordinal() + all.length - 1) % all.length];
        }
    }

    /**
     * 处理延时消息：再次隐藏系统UI、自动隐藏控制面板、出错后重试、刷新播放进度
     */
    static class MessageHandler extends Handler {
        private final FUVideoView mView;

        MessageHandler(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void handleMessage(final Message msg) {
            final FUVideoView view = mView;
            if (msg.what == view.msgHideSystemUi) {
                // 触摸屏幕后系统会重新显示导航栏，控制面板仍隐藏时把它再次隐藏
                if (view.isFullscreen && view.controlBar.getVisibility() != View.VISIBLE) {
                    view.setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } else if (msg.what == view.msgHideControls) {
                // Hides only during playback, so a message that arrives after a pause does
                // nothing.
                if (view.videoView.isPlaying()) {
                    view.hideControlsAnimated();
                }
            } else if (msg.what == view.msgRetry) {
                // Retry queued by ErrorListener: reload from the start with autoplay on.
                view.resumeFromStart();
            } else if (msg.what == view.msgProgressUpdate) {
                updateProgress(view);
            }
        }

        private static void updateProgress(final FUVideoView view) {
            // Polls do nothing while not playing, so a paused player keeps its last values.
            if (!view.videoView.isPlaying()) {
                return;
            }
            final int position = view.getCurrentPosition();
            final int duration = view.getDuration();
            // Bars and labels get the duration on each tick once it is known, that is above 0.
            if (duration > 0) {
                view.progressBar.setMax(duration);
                view.loadingBar.setMax(duration);
                setTimeText(duration, view.durationView);
                setTimeText(duration, view.totalTimeView);
            }
            view.progressBar.setProgress(position);
            view.progressBar.setSecondaryProgress(view.bufferPosition);
            view.loadingBar.setProgress(position);
            view.loadingBar.setSecondaryProgress(view.bufferPosition);
            setTimeText(position, view.currentTimeView);
            // 播放位置前进说明缓冲已结束；位置停住则显示加载中
            if (position > view.lastPosition) {
                // Example: polls of 10000 and then 10000 ms show the loading indicator; 10500 on
                // the next poll hides it.
                view.hideLoadingIndicator();
            } else {
                view.showLoadingIndicator();
            }
            // Kept for the next tick's comparison; ProgressSeekListener also sets it to a seek
            // target.
            view.lastPosition = position;
        }
    }

    /**
     * 定时器线程上运行，把进度刷新交给主线程的 handler
     */
    static class ProgressTask extends TimerTask {
        private final FUVideoView mView;

        ProgressTask(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves the view work to the
            // handler.
            mView.handler.sendEmptyMessage(mView.msgProgressUpdate);
        }
    }

    /**
     * 拖动播放进度条：拖动时显示时间，松开时跳到该位置；视频还不能播放时记下位置，准备好后再跳
     */
    static class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final FUVideoView mView;

        ProgressSeekListener(final FUVideoView view, final byte unused) {
            mView = view;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Only drags update the time text here; during playback updateProgress writes it.
            if (fromUser) {
                setTimeText(progress, mView.currentTimeView);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // The controls stay up while the user drags.
            mView.handler.removeMessages(mView.msgHideControls);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            final FUVideoView view = mView;
            final int position = seekBar.getProgress();
            // Seeks at once when playable; otherwise keeps the target for PreparedListener.
            if (view.isPlayable) {
                view.videoView.seekTo(position);
                view.lastPosition = position;
            } else {
                view.pendingSeekPosition = position;
            }
            if (view.videoView.isPlaying()) {
                view.handler.sendEmptyMessageDelayed(view.msgHideControls, view.hideDelayMs);
            }
        }
    }

    /**
     * 音量条：调节媒体音量，调大时取消静音
     */
    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final FUVideoView mView;

        VolumeSeekListener(final FUVideoView view, final byte unused) {
            mView = view;
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            final FUVideoView view = mView;
            // This also runs for setProgress calls from code, since fromUser is not checked, so
            // every volume bar change in this class sets the stream volume; flag 0 shows no system
            // volume UI.
            view.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            view.currentVolume = progress;
            // Any level above 0 clears mute; dragging to 0 does not set it.
            if (progress > 0 && view.isMuted) {
                view.isMuted = false;
                view.muteButton.setBackgroundResource(R.drawable.bg_fu_vol);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            mView.handler.removeMessages(mView.msgHideControls);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            mView.handler.sendEmptyMessageDelayed(mView.msgHideControls, mView.hideDelayMs);
        }
    }

    /**
     * 触摸播放进度条期间控制面板不自动隐藏；拖动本身交给 SeekBar
     */
    static class ProgressTouchListener implements View.OnTouchListener {
        private final FUVideoView mView;

        ProgressTouchListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            final FUVideoView view = mView;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.handler.removeMessages(view.msgHideControls);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (view.videoView.isPlaying()) {
                        view.handler.sendEmptyMessageDelayed(view.msgHideControls, view.hideDelayMs);
                    }
                    break;
                default:
                    break;
            }
            // Returns false so the SeekBar still handles the touch and the drag itself.
            return false;
        }
    }

    /**
     * 全屏时选定手势：单指竖向滑动在左半边调亮度、右半边调音量，三指滑动旋转画面。
     * 返回 false，具体的调节由 onTouch 完成。
     */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final FUVideoView mView;

        GestureListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            final FUVideoView view = mView;
            // Works only in fullscreen and returns early when no down event is given.
            if (!view.isFullscreen || e1 == null) {
                return false;
            }
            // Three fingers, starting from INIT or ZOOM, switch to ROTATE and record each finger's
            // start x.
            if (e2.getPointerCount() == 3
                    && (view.gestureMode == GestureMode.INIT || view.gestureMode == GestureMode.ZOOM)) {
                view.gestureMode = GestureMode.ROTATE;
                for (int i = 0; i < view.rotateStartPositions.length; i++) {
                    view.rotateStartPositions[i] = e2.getX(i);
                }
                return false;
            }
            // Only one-finger scrolls choose a mode, and only once per gesture.
            if (view.gestureMode != GestureMode.INIT || e2.getPointerCount() != 1) {
                return false;
            }
            // 从屏幕左右边缘开始的滑动留给系统
            if (e1.getX() < view.edgeMarginPx || e1.getX() > view.getWidth() - view.edgeMarginPx) {
                return false;
            }
            final float dx = Math.abs(e2.getX() - e1.getX());
            final float dy = Math.abs(e2.getY() - e1.getY());
            // A mostly vertical swipe picks brightness on the left half and volume on the right; a
            // mostly horizontal one leaves INIT so a later scroll can still choose.
            if (dy > dx) {
                if (e1.getX() < view.getWidth() / 2) {
                    view.gestureMode = GestureMode.BRIGHTNESS;
                    view.getScreenBrightness();
                } else {
                    view.gestureMode = GestureMode.VOLUME;
                    view.getVolume();
                }
            }
            return false;
        }
    }

    /**
     * 单击等同于点击根视图（显示/隐藏控制面板，未播放时开始播放），双击切换全屏
     */
    static class DoubleTapListener implements GestureDetector.OnDoubleTapListener {
        private final FUVideoView mView;

        DoubleTapListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            // A single tap counts as a root click: play when stopped, otherwise show or hide the
            // controls.
            mView.onClick(mView.rootView);
            return true;
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            // The time is stored before clicking zoom, so a centre click right after cannot pause.
            mView.lastTapTime = System.currentTimeMillis();
            mView.zoomButton.performClick();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }
    }

    /**
     * 导航栏因触摸重新出现时，全屏下同时显示控制面板
     */
    static class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
        private final FUVideoView mView;

        SystemUiVisibilityListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onSystemUiVisibilityChange(final int visibility) {
            final FUVideoView view = mView;
            // A clear HIDE_NAVIGATION bit means the navigation bar is showing again.
            if (view.isFullscreen && (visibility & SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0
                    && view.controlBar.getVisibility() != View.VISIBLE) {
                view.showControlsAnimated();
            }
        }
    }

    /**
     * 视频准备好：显示时长，补上之前记下的拖动位置，通知调用方，自动播放时开始播放
     */
    static class PreparedListener implements MediaPlayer.OnPreparedListener {
        private final FUVideoView mView;

        PreparedListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onPrepared(final MediaPlayer mp) {
            final FUVideoView view = mView;
            // Marks the source prepared and resets the retry count before anything reads these
            // flags.
            view.hasPrepared = true;
            view.isPlayable = true;
            view.retryCount = 0;
            view.hideLoadingIndicator();
            // Reattaches the seek and touch listeners removed while loading.
            view.resetProgressBar();
            final int duration = view.getDuration();
            if (duration > 0) {
                view.progressBar.setMax(duration);
                view.loadingBar.setMax(duration);
                setTimeText(duration, view.durationView);
                setTimeText(duration, view.totalTimeView);
            }
            // A pending seek is applied before the caller's callback, which then sees the right
            // position.
            if (view.pendingSeekPosition != Integer.MIN_VALUE) {
                view.videoView.seekTo(view.pendingSeekPosition);
                view.pendingSeekPosition = Integer.MIN_VALUE;
            }
            // 调用方可以在这里关掉自动播放（如 MediaplayerActivity）
            if (view.onPreparedListener != null) {
                view.onPreparedListener.onPrepared(mp);
            }
            // The caller's callback may have changed autoPlay, so it is read only now.
            if (view.autoPlay) {
                view.startPlayback();
            } else {
                view.showPlayIcon();
                view.showControls();
            }
        }
    }

    /**
     * 播放出错：调用方处理了就到此为止；网络视频先重试几次，仍失败则显示错误提示
     */
    static class ErrorListener implements MediaPlayer.OnErrorListener {
        /**
         * Example: errors 1 and 2 each queue a reload 2 s later through msgRetry; the third shows
         * the error view.
         */
        private static final int MAX_RETRY_COUNT = 2;
        private static final long RETRY_DELAY_MS = 2000L;
        private final FUVideoView mView;

        ErrorListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public boolean onError(final MediaPlayer mp, final int what, final int extra) {
            final FUVideoView view = mView;
            // Playback UI is reset first, whichever way the error is then handled.
            view.cancelTimers();
            view.allowScreenOff();
            view.hideLoadingIndicator();
            view.showPlayIcon();
            view.bufferingView.setVisibility(View.INVISIBLE);
            // If the caller's listener handles the error, only hasError is set.
            if (view.onErrorListener != null && view.onErrorListener.onError(mp, what, extra)) {
                return FUVideoView.markError(view);
            }
            // Retries apply only to sources found by video id and only while the network is up.
            if (view.useVideoId && Youku.isNetworkAvailable && view.retryCount < MAX_RETRY_COUNT) {
                view.retryCount++;
                view.handler.sendEmptyMessageDelayed(view.msgRetry, RETRY_DELAY_MS);
                return true;
            }
            // The message depends on whether the network is available.
            view.setErrorListener(Youku.isNetworkAvailable ? R.string.error_unknown_error
                    : R.string.error_no_network);
            return true;
        }
    }

    /**
     * 播放结束：停止进度刷新，显示海报和控制面板，再通知调用方
     */
    static class CompletionListener implements MediaPlayer.OnCompletionListener {
        private final FUVideoView mView;

        CompletionListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onCompletion(final MediaPlayer mp) {
            final FUVideoView view = mView;
            view.isCompleted = true;
            view.lastPosition = 0;
            view.cancelTimers();
            view.allowScreenOff();
            view.hideLoadingIndicator();
            view.showPlayIcon();
            // The bar is filled to its end, since polling stops before the last position arrives.
            view.progressBar.setProgress(view.progressBar.getMax());
            view.posterImage.setVisibility(View.VISIBLE);
            view.bufferingView.setVisibility(View.INVISIBLE);
            view.showControls();
            if (view.onCompletionListener != null) {
                view.onCompletionListener.onCompletion(mp);
            }
        }
    }

    /**
     * 视频尺寸变化：全屏时按屏幕、否则按当前容器重新摆放画面，再通知调用方
     */
    static class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        private final FUVideoView mView;

        VideoSizeListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            final FUVideoView view = mView;
            // Zero sizes are ignored for layout but still passed on to the caller.
            if (width > 0 && height > 0) {
                view.videoWidth = width;
                view.videoHeight = height;
                if (view.isFullscreen) {
                    view.resizeVideoContainer();
                } else {
                    view.updateVideoOrientation();
                }
            }
            if (view.onVideoSizeChangedListener != null) {
                view.onVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    }

    /**
     * 缓冲进度显示为进度条的第二进度
     */
    static class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        private final FUVideoView mView;

        BufferingListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            final FUVideoView view = mView;
            // Percent becomes a position in bar units: a max of 200000 and 45 % give 90000.
            view.bufferPosition = view.progressBar.getMax() * percent / 100;
            view.progressBar.setSecondaryProgress(view.bufferPosition);
            view.loadingBar.setSecondaryProgress(view.bufferPosition);
        }
    }

    /**
     * 触摸模式 4：每次点击切换控制面板的显示
     */
    static class TapToggleListener implements View.OnClickListener {
        private final FUVideoView mView;

        TapToggleListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onClick(final View v) {
            // Toggles the bar; an INVISIBLE bar counts as hidden and is shown.
            if (mView.controlBar.getVisibility() == View.VISIBLE) {
                mView.hideControlsAnimated();
            } else {
                mView.showControlsAnimated();
            }
        }
    }

    /**
     * 触摸模式 1：每次点击都按中心按钮处理（播放/暂停）
     */
    static class PlayClickListener implements View.OnClickListener {
        private final FUVideoView mView;

        PlayClickListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onClick(final View v) {
            // Any click is handled as a centre click.
            mView.onClick(mView.centerButton);
        }
    }

    /**
     * 其他触摸模式：触摸只把控制面板显示出来，不做播放和手势操作
     */
    static class ControlTouchListener implements View.OnTouchListener {
        private final FUVideoView mView;

        ControlTouchListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Only the down event shows the controls; returning true keeps any click from firing.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mView.showControls();
            }
            return true;
        }
    }

    /**
     * 错误提示上的重试：放回播放器、恢复点击处理，再重新加载；还没有播放地址时像点击播放按钮一样重新获取
     */
    static class RetryClickListener implements View.OnClickListener {
        private final FUVideoView mView;

        RetryClickListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onClick(final View v) {
            final FUVideoView view = mView;
            // Error view cleared and retries reset before the player is reattached; enableControls
            // then replaces the retry handlers.
            view.errorView.setVisibility(View.GONE);
            view.errorIcon.setOnClickListener(null);
            view.retryCount = 0;
            view.reattachPlayer();
            view.enableControls();
            // With no play URL yet, a centre click fetches one; otherwise the current source is
            // reloaded.
            if (view.useVideoId && !PlayerUtils.hasPlayUrl(view.videoId)) {
                view.centerButton.performClick();
            } else {
                view.resumeFromStart();
            }
        }
    }

    /**
     * 非 Wi-Fi 提示框的“继续播放”：记下用户已同意，再点一次原来的按钮
     */
    static class DialogConfirmListener implements DialogInterface.OnClickListener {
        private final FUVideoView mView;
        private final View mClicked;

        DialogConfirmListener(final FUVideoView view, final View clicked) {
            mView = view;
            mClicked = clicked;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Sets trialAccepted, so the repeated click passes the Wi-Fi check.
            FUVideoView.access$4100(mView);
            dialog.dismiss();
            mClicked.performClick();
        }
    }

    /**
     * 非 Wi-Fi 提示框的“取消”：不再自动播放
     */
    static class DialogCancelListener implements DialogInterface.OnClickListener {
        private final FUVideoView mView;

        DialogCancelListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Cancelling turns autoplay off; the stored return value is not used.
            FUVideoView.stopAutoPlay(mView);
            dialog.dismiss();
        }
    }

    /**
     * 海报图片加载完成：记下图片尺寸，和退出全屏时一样居中并按容器高度缩放
     */
    static class ImageLoadListener extends SimpleImageLoadingListener {
        private final FUVideoView mView;

        ImageLoadListener(final FUVideoView view) {
            mView = view;
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
            // A null bitmap leaves the poster as it is.
            if (loadedImage == null) {
                return;
            }
            mView.frameWidth = loadedImage.getWidth();
            mView.frameHeight = loadedImage.getHeight();
            // A container not laid out yet has height 0, so the fit is posted to run after layout.
            if (mView.videoContainer.getHeight() > 0) {
                fitPoster();
            } else {
                // 容器还没有布局，等布局后再摆放
                mView.videoContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        fitPoster();
                    }
                });
            }
        }

        private void fitPoster() {
            final FUVideoView view = mView;
            final int width = view.videoContainer.getWidth();
            final int height = view.videoContainer.getHeight();
            // Does nothing without both poster sides or a container height, which would otherwise
            // give a zero or infinite scale.
            if (view.frameWidth == 0 || view.frameHeight == 0 || height == 0) {
                return;
            }
            final Matrix matrix = new Matrix();
            matrix.setTranslate(-view.frameWidth / 2f, -view.frameHeight / 2f);
            matrix.postScale(height / (float) view.frameHeight, height / (float) view.frameHeight);
            matrix.postTranslate(width / 2f, height / 2f);
            view.posterImage.setImageMatrix(matrix);
        }
    }

    /** Video type of a live stream (ActivityLive). */
    public static final int VIDEO_TYPE_LIVE = 3;

    /** A live stream (VIDEO_TYPE_LIVE) switches the view to live mode; other types leave it as it is. */
    public void setVideoType(final int type) {
        // Types other than VIDEO_TYPE_LIVE do not switch a live view back.
        if (type == VIDEO_TYPE_LIVE) {
            setLiveType("live");
        }
    }

    /** Starts playing the way a tap on the centre play button does. */
    public final void startPlay() {
        // Goes through the same checks as a tap, so the callback, network or Wi-Fi rules can stop
        // it.
        centerButton.performClick();
    }

    /** Shown when this device can't play the stream: the controls go and the error view stays. */
    public final void showNotSupported() {
        // Shows the same no-network state as showUnavailable.
        showUnavailable();
    }
}
