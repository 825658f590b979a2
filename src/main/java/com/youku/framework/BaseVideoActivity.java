/*
 * Drives a screen's embedded video view: it decides how a play click proceeds, fetches play URLs,
 * and switches between inline and fullscreen as the device turns. videoPlayClick counts a play and
 * plays once a URL is known. Otherwise StartToPlayVideo checks the network, may ask for
 * mobile-data consent or a password, and requests the URL; PlayUrlHandler turns the result into
 * another play click. While resumed, a timer rechecks the system auto-rotate setting and switches
 * the orientation listener, whose readings drive fullscreen entry, exit and rotation. The receiver
 * is tied to onStart/onStop, and audio focus and the timer to onResume/onPause.
 */
package com.youku.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.videoinfo.FUVideoView;
import com.youku.paike.videoinfo.VideoViewCallback;
import com.youku.uplayer.playurl.PlayerUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoActivity extends BaseFragmentActivity implements  VideoViewCallback  {

    final String TAG = getClass().getSimpleName();
    public FUVideoView videoview;
    boolean DEBUG = false;
    /**
     * True between onResume and onPause. The gravity check and PlayUrlHandler test it so they act
     * only while the screen is in the foreground.
     */
    protected boolean isOnResume = false;
    /**
     * Registered in onStart and unregistered in onStop, so unlock broadcasts arrive only while the
     * activity is visible.
     */
    private BroadcastReceiver receiver = new ScreenUnlockReceiver(this);
    private IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioFocusListener(this);

    PlayCountListener pvListener;
    /**
     * Takes one of the three rotation constants once the listener sees a clear portrait or
     * landscape reading. disableOrientation sets it back to ORIENTATION_UNKNOWN.
     */
    int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;// 当前orientation
    /**
     * True while the device lies flat or orientation is not tracked. It is passed to the video
     * view's applyOrientation when going fullscreen.
     */
    boolean isFlat = true;
    // 系统重力感应标示
    int systemGravity = 0;
    /**
     * Reset by setVideoView and set by the first non-zero size report, so the size-driven
     * fullscreen re-layout happens once per video view.
     */
    boolean videoSizeChangeCalled;
    boolean enableFullScreen = true;
    private Timer gravityCheckTimer;
    private TimerTask gravityCheckTask;
    private final int ORIENTATION_PORTRAIT_NORMAL = 0;
    /**
     * Milliseconds between gravity checks. The first check runs as soon as the timer starts.
     */
    private long checkGravityInterval = 3000;
    private OrientationEventListener mOrientationEventListener;

    /**
     * 判断是否在设置里打开了重力感应开关，并据此开启或关闭方向监听。
     */
    final void checkSystemGravity() {
        // If the setting cannot be read, systemGravity keeps its previous value (0 at first),
        // which counts as auto-rotate off below.
        try {
            systemGravity = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }

        // mOrientation doubles as an on/off marker. UNKNOWN with rotation on enables the listener.
        // A known orientation with rotation off disables it, which also resets mOrientation. Other
        // combinations change nothing.
        if (OrientationEventListener.ORIENTATION_UNKNOWN == mOrientation && 1 == systemGravity) {
            enableOrientation();
        } else if (OrientationEventListener.ORIENTATION_UNKNOWN != mOrientation && 1 != systemGravity) {
            disableOrientation();
        }

    }

    private void disableOrientation() {
        // If the listener was never created this does nothing, and isFlat and mOrientation keep
        // their values.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            isFlat = true;
            mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        }
    }

    private void enableOrientation() {
        // On a device that cannot detect orientation the listener is never enabled, so
        // mOrientation stays UNKNOWN.
        if (mOrientationEventListener != null
                && mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
    }

    private void initOrientationEventListener() {
        // Created once in onCreate and kept for the activity's life. The activity is passed both
        // as owner and as Context.
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new VideoOrientationListener(this, this);
        }
    }

    /**
     * VideoOrientationListener maps sensor readings near 270 degrees to normal landscape and near
     * 90 to reverse landscape, matching the requests made in doOrientationRotate.
     */
    private final int ORIENTATION_LANDSCAPE_NORMAL = 270;
    private final int ORIENTATION_LANDSCAPE_INVERTED = 90;
    
    /**
     * Filled with the video view's screen x and y just before it goes fullscreen.
     */
    protected int[] videoLoc = new int[2];

    @Override
    public boolean videoPlayClick() {
        // With a URL known, only a click on an unstarted video at position 0 reports a play count
        // and notifies pvListener, so resuming a started video is not counted again.
        if (PlayerUtils.hasPlayUrl(videoview.getVideoId())) {
            if (videoview.getCurrentPosition() == 0
                    && !videoview.isVideoReady()) {// 统计pv
                com.youku.paike.PlayStats.reportPlayCount(this, videoview.getVideoId(), 200,
                        videoview.getScreenType());
                if (pvListener != null) {
                    pvListener.onPlayCounted();
                }
            }

            // Returning true lets the video view play inline. Otherwise playback is handed to
            // playVideoOutside and the method returns false.
            if (Youku.inlinePlayEnabled || Youku.sdkVersion >= 14) {
                return true;
            } else {
                PlayerUtils.playVideoOutside(videoview.getVideoId());
            }
        } else {
            // No URL yet, so the fetch starts and false is returned. The handler clicks again when
            // the URL arrives, and that click takes the branch above.
            StartToPlayVideo();
        }
        return false;
    }

    @Override
    public void videoHideView() {
        videoview.getLocationOnScreen(videoLoc);
        // The screen position is captured before the layout changes. The rotation requested next
        // uses the last orientation the listener recorded; with UNKNOWN no orientation is
        // requested.
        videoview.applyOrientation(isFlat);
        doOrientationRotate();
    }

    @Override
    public void videoRestoreView() {
        // Leaving fullscreen always forces portrait, whatever the sensor reports.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the parent onCreate, so initView has already run by now.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The listener exists from here on but stays disabled until a gravity check enables it.
        initOrientationEventListener();
    }

    protected void StartToPlayVideo() {
        videoview.showLoadingIndicator();
        // Order of checks: no network shows an error tip and hides the indicator. Wi-Fi goes
        // straight to the password prompt or URL request. Any other connection first asks for
        // confirmation in a dialog.
        if (!Youku.isNetworkAvailable) {
            Youku.showTips(R.string.videoerror);
            videoview.hideLoadingIndicator();
        } else if (Youku.isWifiConnected) {
            // For public type 4 the password is asked before any URL request.
            if (videoview.getPublicType() == 4) {
                showPassWordDialog();
            } else {
                PlayerUtils.requestPlayUrl(videoview.getVideoId(),
                        videoview.getPassword(), playHandler);
            }
        } else {
            showNotWifiDialog();
        }

    }

    protected void doOrientationRotate() {
        // Maps the recorded sensor orientation to a requested screen orientation. UNKNOWN matches
        // no case and leaves the current request unchanged.
        switch (mOrientation) {
            case ORIENTATION_LANDSCAPE_INVERTED:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case ORIENTATION_PORTRAIT_NORMAL:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper.
     */
    protected Handler playHandler = new PlayUrlHandler(this);

    protected void showNotWifiDialog() {
        if (videoview != null) {
            DialogUtils.createDialogBuilder((Context) this)
                    .setTitle(getString(R.string.sns_tips))
                    .setMessage(getString(R.string.mobile3gtip))
                    .setPositiveButton(R.string.confirmSetting,
                            new NotWifiConfirmListener(this))
                    .setNegativeButton(R.string.cancel,
                            new NotWifiCancelListener(this)).setCancelable(false).show();
        }
    }

    protected void showPassWordDialog() {
        EditText editText = DialogUtils.createEditText(this);
        // Input is capped at 32 characters and masked as a password.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        DialogUtils
                .createDialogBuilder((Context) this)
                .setTitle(getString(R.string.sns_tips))
                .setMessage(getString(R.string.passworddialog_tips))
                .setView(editText)
                .setPositiveButton(R.string.confirmSetting,
                        new DialogPwPositiveListener(this, editText))
                .setNegativeButton(R.string.cancel,
                        new DialogPwNegativeListener(this)).setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Reports progress as unfinished at the current position, then stops the player.
        super.onDestroy();
        if (videoview != null) {
            if (videoview.hasPlayableVideo()) {
                com.youku.paike.PlayStats.reportPlayProgress(
                        this, videoview.getVideoId(),
                        videoview.getVideoUserId(), videoview.getDuration(),
                        false, 200, videoview.getScreenType(), 0, videoview
                                .getCurrentPosition());
            }
            videoview.stopPlayback();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Only a fullscreen view is laid out again for the new screen size.
        if (videoview != null && videoview.isFullscreen()) {
            videoview.layoutFullscreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing if the timer is already running.
        startCheckTask();

        isOnResume = true;
        // Focus changes go to AudioFocusListener, which pauses on loss. Focus is given up again in
        // onPause.
        audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void registerPlayCountListener(PlayCountListener pvListener) {
        this.pvListener = pvListener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(receiver, filter);
    }

    public final boolean isOnResume() {
        return isOnResume;
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    public int getCurrentPosition() {
        return videoview != null ? videoview.getCurrentPosition() : 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In fullscreen the volume keys are consumed and passed to the video view; otherwise they
        // keep their usual handling.
        if (videoview != null
                && videoview.isFullscreen()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            videoview.onVolumeKey(keyCode);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        if (videoview != null && videoview.isFullscreen()) {
            // clickControl(1) toggles fullscreen (the orientation listener uses it to enter too),
            // so here Back leaves fullscreen instead of closing the activity.
            videoview.clickControl(1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 设定是否支持全屏，默认都是支持的
     */
    public void setEnableFullScreen(boolean enable) {
        enableFullScreen = enable;
    }

    public void startCheckTask() {
        // Both references are null only before the first start or after stopCheckTask, so calling
        // this twice does not create a second timer.
        if (gravityCheckTimer == null && gravityCheckTask == null) {
            gravityCheckTimer = new Timer();
            gravityCheckTask = new GravityCheckTask(this);
            gravityCheckTimer.schedule(gravityCheckTask, 0L,
                    checkGravityInterval);
        }
    }

    public void stopCheckTask() {
        if (gravityCheckTimer != null) {
            // A cancelled Timer cannot be scheduled again, so both references are dropped and
            // startCheckTask builds new ones.
            gravityCheckTimer.cancel();
            gravityCheckTimer = null;
        }
        if (gravityCheckTask != null) {
            gravityCheckTask.cancel();
            gravityCheckTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared first, so a gravity check already queued on the main thread skips its work.
        isOnResume = false;
        stopCheckTask();

        // Disabling also resets mOrientation to UNKNOWN, so after resume the next check re-enables
        // the listener if auto-rotate is on.
        disableOrientation();
        if (videoview != null) {
            videoview.pausePlayback();
        }
        audioManager.abandonAudioFocus(afChangeListener);
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        if (videoview != null) {
            videoview.pausePlayback();
        }
    }

    /**
     * 设置VideoView。旧的VideoView若有父View则先从中移除，否则停止其播放。
     */
    public final void setVideoView(FUVideoView videoView) {
        // Setting the same view again leaves its listeners and playback untouched.
        if (this.videoview == videoView) {
            return;
        }
        if (this.videoview != null) {
            ViewGroup parent = (ViewGroup) this.videoview.getParent();
            // 如果有父引用，先移除自己
            if (parent != null) {
                // Only the attached case reports progress; an old view with no parent is stopped
                // without a report.
                if (this.videoview.hasPlayableVideo()) {
                    com.youku.paike.PlayStats.reportPlayProgress(
                            this, this.videoview.getVideoId(),
                            this.videoview.getVideoUserId(), this.videoview
                                    .getDuration(), false, 200,
                            this.videoview.getScreenType(), 0,
                            this.videoview.getCurrentPosition());
                }
                parent.removeView(this.videoview);
            } else {
                this.videoview.stopPlayback();
            }
        }
        this.videoview = videoView;
        if (this.videoview != null) {
            // Reset so the new view gets its own one-time size handling.
            videoSizeChangeCalled = false;
            // The view calls back into this activity through the overridden callback methods such
            // as videoPlayClick and videoHideView.
            this.videoview.setVideoViewCallback(this);
            this.videoview.setOnCompletionListener(new VideoCompletionListener(this));
            this.videoview.setOnVideoSizeChangedListener(new VideoSizeChangedListener(this));
        }

    }

    /**
     * 统计到一次播放（videoPlayClick 报告播放次数之后）时得到通知。
     */
    public interface PlayCountListener {
        void onPlayCounted();
    }

    /**
     * 失去音频焦点（来电、别的应用播放声音）时暂停视频；重新得到焦点时由用户自己继续播放。
     */
    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final BaseVideoActivity mActivity;

        AudioFocusListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient losses also pause playback. AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches
            // neither constant, so playback continues then.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                mActivity.stopPlay();
            }
        }
    }

    /**
     * 密码对话框的取消：不播放，收起加载指示。
     */
    static class DialogPwNegativeListener implements DialogInterface.OnClickListener {
        private final BaseVideoActivity mActivity;

        DialogPwNegativeListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (mActivity.videoview != null) {
                mActivity.videoview.hideLoadingIndicator();
            }
        }
    }

    /**
     * 密码对话框的确定：记下输入的密码，带着它请求播放地址。
     */
    static class DialogPwPositiveListener implements DialogInterface.OnClickListener {
        private final BaseVideoActivity mActivity;
        private final EditText mPasswordEdit;

        DialogPwPositiveListener(BaseVideoActivity activity, EditText passwordEdit) {
            mActivity = activity;
            mPasswordEdit = passwordEdit;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FUVideoView videoView = mActivity.videoview;
            if (videoView == null) {
                return;
            }
            // Stored on the view so later URL requests, such as one after the mobile-data dialog,
            // reuse it through getPassword.
            String password = mPasswordEdit.getText().toString();
            videoView.setPassword(password);
            PlayerUtils.requestPlayUrl(videoView.getVideoId(), password, mActivity.playHandler);
        }
    }

    /**
     * 定时检查系统的重力感应开关（在主线程上开关方向监听）。
     */
    static class GravityCheckTask extends TimerTask {
        private final BaseVideoActivity mActivity;

        GravityCheckTask(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void run() {
            // Timer callbacks run on the timer's own thread, so the check is posted to the UI
            // thread. The isOnResume test drops checks that arrive after onPause.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity.isOnResume()) {
                        mActivity.checkSystemGravity();
                    }
                }
            });
        }
    }

    /**
     * 非 Wi-Fi 提示的取消：不播放，收起加载指示。
     */
    static class NotWifiCancelListener implements DialogInterface.OnClickListener {
        private final BaseVideoActivity mActivity;

        NotWifiCancelListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (mActivity.videoview != null) {
                mActivity.videoview.hideLoadingIndicator();
            }
        }
    }

    /**
     * 非 Wi-Fi 提示的确定：用移动网络继续，加密视频先问密码，否则请求播放地址。
     */
    static class NotWifiConfirmListener implements DialogInterface.OnClickListener {
        private final BaseVideoActivity mActivity;

        NotWifiConfirmListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            FUVideoView videoView = mActivity.videoview;
            if (videoView == null) {
                return;
            }
            // The same type-4 branch as in StartToPlayVideo, taken once the user accepts mobile
            // data.
            if (videoView.getPublicType() == 4) {
                mActivity.showPassWordDialog();
            } else {
                PlayerUtils.requestPlayUrl(videoView.getVideoId(), videoView.getPassword(),
                        mActivity.playHandler);
            }
        }
    }

    /**
     * 播放地址的请求结果（msg.obj 是视频 id）。取到地址后再点一次播放按钮，这次 videoPlayClick
     * 找到地址，视频开始播放；需要密码时弹出密码框；其他失败在视频上显示错误。
     */
    static class PlayUrlHandler extends Handler {
        private final BaseVideoActivity mActivity;

        PlayUrlHandler(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            FUVideoView videoView = mActivity.videoview;
            // 只处理当前视频的结果
            if (videoView == null || msg.obj == null || !msg.obj.equals(videoView.getVideoId())) {
                return;
            }
            videoView.hideLoadingIndicator();
            // Without a code in the bundle the failure code is assumed, so only an explicit
            // password-limit code opens the password dialog.
            int code = msg.getData().getInt(PlayerUtils.URL_CODE, PlayerUtils.FETCH_URL_FAILURE_CODE);
            switch (msg.what) {
            case PlayerUtils.PLAY_URL_FETCH_SUCCESS_UPLAYER:
                // When the activity is not resumed no click is simulated, and the video stays
                // unstarted.
                if (mActivity.isOnResume()) {
                    videoView.clickControl(0);
                }
                break;
            case PlayerUtils.PLAY_CODE_ERROR_UPLAYER:
                if (code == PlayerUtils.LIMIT_PASSWORD_CODE) {
                    mActivity.showPassWordDialog();
                } else {
                    videoView.setErrorListener(R.string.videoerror);
                }
                break;
            default:
                videoView.setErrorListener(R.string.videoerror);
                break;
            }
        }
    }

    /**
     * 解锁屏幕后，全屏播放的视频重新按全屏排布并转回原来的方向（锁屏界面可能把屏幕转成了竖屏）。
     */
    static class ScreenUnlockReceiver extends BroadcastReceiver {
        private final BaseVideoActivity mActivity;

        ScreenUnlockReceiver(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            FUVideoView videoView = mActivity.videoview;
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && videoView != null
                    && videoView.isFullscreen()) {
                videoView.layoutFullscreen();
                mActivity.doOrientationRotate();
            }
        }
    }

    /**
     * 播放完：报告看完了，全屏时退出全屏。
     */
    static class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private final BaseVideoActivity mActivity;

        VideoCompletionListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            FUVideoView videoView = mActivity.videoview;
            if (videoView == null) {
                return;
            }
            // Completion is reported as finished, with the position equal to the duration.
            int duration = videoView.getDuration();
            com.youku.paike.PlayStats.reportPlayProgress(mActivity, videoView.getVideoId(),
                    videoView.getVideoUserId(), duration, true, 200, videoView.getScreenType(), 0,
                    duration);
            if (videoView.isFullscreen()) {
                videoView.clickControl(1);
            }
        }
    }

    /**
     * 重力方向：横拿手机时把播放中的视频切到全屏（按拿的方向转），竖回来时退出全屏。
     * 平放（方向未知）时 isFlat 为 true，全屏方向由视频的宽高决定。
     */
    static class VideoOrientationListener extends OrientationEventListener {
        private final BaseVideoActivity mActivity;

        VideoOrientationListener(BaseVideoActivity activity, Context context) {
            super(context);
            mActivity = activity;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            BaseVideoActivity activity = mActivity;
            if (orientation == ORIENTATION_UNKNOWN) {
                activity.isFlat = true;
                return;
            }
            int rotation;
            // Readings within 10 degrees of 0 count as portrait, and within 10 of 90 or 270 as
            // landscape. Example: 85 maps to inverted landscape, while 45 falls outside every band
            // and returns without change.
            if (orientation >= 350 || orientation <= 10) {
                rotation = activity.ORIENTATION_PORTRAIT_NORMAL;
            } else if (orientation >= 80 && orientation <= 100) {
                rotation = activity.ORIENTATION_LANDSCAPE_INVERTED;
            } else if (orientation >= 260 && orientation <= 280) {
                rotation = activity.ORIENTATION_LANDSCAPE_NORMAL;
            } else {
                // 斜着拿或倒拿时保持原来的方向
                return;
            }
            // Any clear reading means the device is not flat, even when the orientation itself has
            // not changed.
            activity.isFlat = false;
            if (rotation == activity.mOrientation) {
                return;
            }
            // Recorded before the checks below, so doOrientationRotate sees the latest orientation
            // even when fullscreen is disabled or nothing is playing.
            activity.mOrientation = rotation;
            FUVideoView videoView = activity.videoview;
            if (videoView == null || !activity.enableFullScreen || !videoView.hasPlayableVideo()) {
                return;
            }
            // Turning to portrait leaves fullscreen. Turning to landscape enters it, or, when
            // already fullscreen (for example flipping from 90 to 270), only rotates the screen.
            if (rotation == activity.ORIENTATION_PORTRAIT_NORMAL) {
                if (videoView.isFullscreen()) {
                    videoView.clickControl(1);
                }
            } else if (!videoView.isFullscreen()) {
                videoView.clickControl(1);
            } else {
                activity.doOrientationRotate();
            }
        }
    }

    /**
     * 新设的视频第一次知道尺寸时，若已经全屏，按视频的宽高重新定方向并排布全屏。
     */
    static class VideoSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
        private final BaseVideoActivity mActivity;

        VideoSizeChangedListener(BaseVideoActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            BaseVideoActivity activity = mActivity;
            FUVideoView videoView = activity.videoview;
            // MediaPlayer reports 0 by 0 while the size is unknown, so those calls are skipped.
            // Once the flag is set, later size changes for the same view do nothing.
            if (videoView == null || activity.videoSizeChangeCalled || width == 0 || height == 0) {
                return;
            }
            activity.videoSizeChangeCalled = true;
            if (videoView.isFullscreen()) {
                // A view that is not yet fullscreen still uses up the one-time flag.
                videoView.applyOrientation(activity.isFlat);
                videoView.layoutFullscreen();
            }
        }
    }
}
