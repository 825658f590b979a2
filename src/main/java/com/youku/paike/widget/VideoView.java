/*
 * Plays a video URI into a SurfaceView through a MediaPlayer, and implements
 * MediaController.MediaPlayerControl so a standard controller can drive it. setVideoURI stores the
 * URI and calls openVideo, which builds and prepares a new player once a surface holder is set.
 * The nested listeners then update currentState and forward events to the caller's listeners.
 * currentState follows the player, while targetState records what the caller last asked for, so a
 * start or seek requested before preparing is applied in PreparedListener. Once the player reports
 * a size, onMeasure fits the view to the video's aspect ratio.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    private String TAG = "VideoView";
    private Uri videoUri;
    private Map<String, String> headers;
    private int duration;
    private Context context;

    /**
     * Values the code sets: -1 after an error, 0 with no player, 1 while preparing, 2 once
     * prepared, 3 after start, 4 after pause, 5 at completion.
     */
    int currentState = 0;
    /**
     * Uses the same values as currentState and holds the state asked for by start, pause or an
     * error; openVideo keeps it when it releases the old player.
     */
    int targetState = 0;

    int videoWidth = 0;
    int videoHeight = 0;
    int videoSarNum;
    int videoSarDen;

    /**
     * openVideo does nothing while this is null; the local variable of the same name in
     * initVideoView does not assign it.
     */
    SurfaceHolder surfaceHolder = null;
    public MediaPlayer mediaPlayer = null;

    MediaController mediaController;

    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;

    int bufferPercent;
    /**
     * Position in milliseconds to seek to once prepared; 0 means no pending seek.
     */
    int seekWhenPrepared;

    /**
     * Set true when a player is prepared; releasePlayer leaves them unchanged.
     */
    private boolean canPauseFlag;
    private boolean canSeekBackwardFlag;
    private boolean canSeekForwardFlag;

    Bitmap background;

    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);

    MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedListener(this);

    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionListener(this);

    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorListener(this);

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new BufferingListener(this);

    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initVideoView();
    }
    
    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initVideoView();
    }

    private void initVideoView() {
        videoWidth = 0;
        videoHeight = 0;
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Focus lets onKeyDown receive media keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        currentState = 0;
        targetState = 0;
    }

    final void releasePlayer(boolean cleartargetstate) {
        if (mediaPlayer != null) {
            // The player is reset before it is released. With cleartargetstate false, a pending
            // play or pause request survives a reopen.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (cleartargetstate){
                targetState = 0;
            }
        }
    }

    final void openVideo() {
        if (videoUri == null || surfaceHolder == null) {
            return;
        }
        
        // Ask the music service to pause playback
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        context.sendBroadcast(i);

        // Drops any previous player but keeps targetState, so a start asked for before reopening
        // still happens once the new player is prepared.
        releasePlayer(false);

        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
            // Duration and buffer level are reset for the new source; getDuration reads the real
            // value once a playback state is reached.
            duration = -1;
            mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
            mediaPlayer.setOnErrorListener(this.internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(this.internalBufferingListener);
            bufferPercent = 0;

            // headers is always null after setVideoURI.
            mediaPlayer.setDataSource(context, this.videoUri, headers);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation finishes asynchronously in PreparedListener; until then state 1 keeps
            // isInPlaybackState false.
            mediaPlayer.prepareAsync();
            currentState = 1;
            
            attachMediaController();
        } catch (IOException ex) {
            currentState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            currentState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            // The controller is anchored to the parent view when there is one, otherwise to this
            // view.
            View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            // Enabled only in playback states, so it stays disabled while preparing until
            // PreparedListener enables it.
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public boolean canPause() {
        return canPauseFlag;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackwardFlag;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForwardFlag;
    }

    @Override
    public void pause() {
        // Pauses only a prepared player that is playing, but always records pause as the target,
        // so PreparedListener will not start playback.
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = 4;
            }
        }
        this.targetState = 4;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and go straight to super.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                                     keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                                     keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                                     keyCode != KeyEvent.KEYCODE_MENU &&
                                     keyCode != KeyEvent.KEYCODE_CALL &&
                                     keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            // Headset hook and play-pause toggle playback; a pause shows the controller and a
            // start hides it.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mediaPlayer.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                // Any other key toggles the controller and is still passed on to super.
                toggleMediaController();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void toggleMediaController() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }

    @Override
    public int getAudioSessionId() {
        // Always 0, not the player's session id.
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            // Last percentage from BufferingListener; 0 when there is no player.
            return this.bufferPercent;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState())
            return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // The duration is cached only when positive, so a 0 or -1 from the player is asked for
            // again on the next call.
            if (this.duration > 0)
                return this.duration;
            this.duration = mediaPlayer.getDuration();
            return this.duration;
        } else {
            // Outside playback states the cache is cleared and -1 is returned.
            this.duration = -1;
        }
        return this.duration;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    private boolean isInPlaybackState() {
        // True for states 2 to 5 with a player: prepared, started, paused or completed.
        return mediaPlayer != null &&
               currentState != -1 &&
               currentState != 0 &&
               currentState != 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the size is known, videoWidth and videoHeight are 0, so each dimension takes the
        // spec size, or 0 when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Keep the video's aspect ratio
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplied aspect comparison that fits the video inside the space: a 1280x720
            // video in 1080x1080 gives 1280*1080 > 720*1080, so height becomes 720*1080/1280 =
            // 607.
            if (videoWidth * height > videoHeight * width) {
                height = videoHeight * width / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                width = videoWidth * height / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (isInPlaybackState() && this.mediaController != null) {
            toggleMediaController();
        }
        // Returning false means later events of the gesture are not delivered here, so the
        // controller toggles once per touch.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent evt) {
        if (isInPlaybackState() && this.mediaController != null) {
            toggleMediaController();
        }
        return false;
    }

    @Override
    public void seekTo(int position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            this.seekWhenPrepared = 0;
        } else {
            // Saved until prepared; PreparedListener then calls seekTo again, which seeks and
            // clears this.
            this.seekWhenPrepared = position;
        }
    }

    public void setBg(Bitmap bg) {
        this.background = bg;
    }

    public void setMediaController(MediaController controller) {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
        this.mediaController = controller;
        this.attachMediaController();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.videoUri = uri;
        this.headers = null;
        // Clears any pending seek before opening; requestLayout lets onMeasure pick up a new size.
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            // Before preparing, only the target is recorded; PreparedListener starts playback when
            // it sees 3.
            currentState = 3;
        }
        targetState = 3;
    }

    /** The player is ready: size, pending seek and a start asked for before preparing. */
    static final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private final VideoView view;

        PreparedListener(VideoView view) {
            this.view = view;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // State 2 is set first, so the caller's listener and the seek and start below see the
            // player as in a playback state.
            view.currentState = 2;
            view.canPauseFlag = true;
            view.canSeekBackwardFlag = true;
            view.canSeekForwardFlag = true;
            if (view.preparedListener != null) {
                // The caller gets the stored player field rather than mp.
                view.preparedListener.onPrepared(view.mediaPlayer);
            }
            if (view.mediaController != null) {
                view.mediaController.setEnabled(true);
            }
            view.videoWidth = mp.getVideoWidth();
            view.videoHeight = mp.getVideoHeight();
            int seekPosition = view.seekWhenPrepared;
            // A pending seek goes through seekTo, which now seeks and clears seekWhenPrepared.
            if (seekPosition != 0) {
                view.seekTo(seekPosition);
            }
            if (view.videoWidth != 0 && view.videoHeight != 0) {
                // Sizes the surface buffer to the video when both dimensions are known.
                view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
            }
            // Plays now if start was called while preparing, and shows the controller.
            if (view.targetState == 3) {
                view.start();
                if (view.mediaController != null) {
                    view.mediaController.show();
                }
            }
        }
    }

    /** Takes the new video size and lays the view out again. */
    static final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        private final VideoView view;

        VideoSizeListener(VideoView view) {
            this.view = view;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Reads the size from the player rather than from the callback arguments; a width or
            // height of 0 skips the relayout.
            view.videoWidth = mp.getVideoWidth();
            view.videoHeight = mp.getVideoHeight();
            if (view.videoWidth != 0 && view.videoHeight != 0) {
                view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
                view.requestLayout();
            }
        }
    }

    /** Playback reached the end: state 5, then the caller's completion listener. */
    static final class CompletionListener implements MediaPlayer.OnCompletionListener {
        private final VideoView view;

        CompletionListener(VideoView view) {
            this.view = view;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The target is also set to 5, so a later prepare does not start playback by itself.
            view.currentState = 5;
            view.targetState = 5;
            if (view.mediaController != null) {
                view.mediaController.hide();
            }
            if (view.completionListener != null) {
                view.completionListener.onCompletion(view.mediaPlayer);
            }
        }
    }

    /** A player error: state -1, then the caller's error listener. */
    static final class ErrorListener implements MediaPlayer.OnErrorListener {
        private final VideoView view;

        ErrorListener(VideoView view) {
            this.view = view;
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            view.currentState = -1;
            view.targetState = -1;
            if (view.mediaController != null) {
                view.mediaController.hide();
            }
            if (view.errorListener != null) {
                view.errorListener.onError(view.mediaPlayer, what, extra);
            }
            // Returning true tells MediaPlayer the error was handled, so OnCompletionListener is
            // not called for it.
            return true;
        }
    }

    /** Keeps the buffered percentage for getBufferPercentage. */
    static final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
        private final VideoView view;

        BufferingListener(VideoView view) {
            this.view = view;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored for getBufferPercentage, which reports it only while a player exists.
            view.bufferPercent = percent;
        }
    }
}
