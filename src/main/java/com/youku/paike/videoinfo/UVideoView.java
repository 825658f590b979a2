/*
 * Plays one video on a SurfaceView through a MediaPlayerProxy and exposes it to an Android
 * MediaController. A player is opened only when both a URI and a surface exist, so setVideoURI and
 * surfaceCreated each call openVideo and whichever comes second does the work, while surface
 * destruction releases the player. currentState records what the player has reached and
 * targetState what callers last asked for, so start, pause and seekTo calls made before
 * preparation are stored and replayed by the prepared callback. The nested listener classes update
 * this shared state first and then forward each event to the listeners set from outside. onMeasure
 * shrinks one side so the view keeps the video's aspect ratio.
 */
package com.youku.paike.videoinfo;

import android.content.Context;
import android.content.Intent;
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

import com.youku.paike.Youku;
import com.youku.uplayer.MediaPlayerProxy;

import java.io.IOException;
import java.util.Map;

/**
 * 自定义SurfaceView, 用于播放主视频.
 */
public class UVideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	// refer the MediaController
	MediaController mediaController;

	// listeners refer to the listeners outside
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	/**
	 * Last percent reported by the buffering callback; getBufferPercentage returns it only while a
	 * player exists.
	 */
	int bufferPercentage;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

	// size and control of the player
	int videoWidth, videoHeight;
	/**
	 * pendingSeekPosition holds a seek asked for outside playback state, with 0 meaning none;
	 * cachedDuration is -1 until getDuration reads a value from a player in playback state.
	 */
	int pendingSeekPosition, cachedDuration;
	/**
	 * State codes as the code sets them: 0 no player, 1 after the prepare call, 2 from the
	 * prepared callback, 3 from start, 4 from pause, 5 from completion, -1 on error.
	 */
	int currentState, targetState;
	/**
	 * Opens left while adPlaying: each openVideo call decrements it and schedules another open one
	 * second later while the old value was above 0.
	 */
	int retryCount;
	int spareIntA, spareIntB;
	
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; openVideo returns at once while it is
	 * null.
	 */
	SurfaceHolder surfaceHolder;
	MediaPlayerProxy mediaPlayer;

	// URI and path, for video, and headers(now useless)
	private String TAG = "UVideoView";
	private final boolean flagNever = false;
	private String videoPath;
	private Uri videoUri;
	private Map<String, String> headers;
	private Context context;

	// flag for ad play and video type
	boolean adPlaying = false;
	private boolean liveType = false;

	LoadingListener loadingListener;
	/**
	 * Makes openVideo use prepareAsync instead of the blocking prepare, and return early unless
	 * Youku.streamingEnabled is true.
	 */
	private boolean asyncPrepare = false;

	/**
	 * All three stay false until onPrepared sets them, and the MediaController reads them through
	 * canPause and the canSeek methods.
	 */
	private boolean pauseAllowed;
	private boolean seekBackAllowed;
	private boolean seekForwardAllowed;

	// listener defined by Type UVideoView
	MediaPlayer.OnVideoSizeChangedListener internalSizeListener = new InternalSizeChangedListener(
			this);

	MediaPlayer.OnPreparedListener internalPreparedListener = new InternalPreparedListener(
			this);

	private MediaPlayer.OnCompletionListener internalCompletionListener = new InternalCompletionListener(
			this);

	private MediaPlayer.OnErrorListener internalErrorListener = new InternalErrorListener(
			this);

	private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new InternalBufferingListener(
			this);

	/**
	 * Registered on the holder in initView, so surface creation drives openVideo.
	 */
	SurfaceHolder.Callback surfaceCallback = new InternalSurfaceCallback(this);

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public UVideoView(Context context) {
		super(context);
		this.currentState = 0;
		this.targetState = 0;
		this.context = context;
		initView();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public UVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		initView();
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public UVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.currentState = 0;
		this.targetState = 0;
		this.context = context;
		initView();
	}

	/**
	 * Drops the current player and resets currentState to 0; an IllegalStateException from release
	 * is ignored so the reference is still cleared. requestIdle also resets targetState:
	 * surfaceDestroyed passes true, while openVideo passes false so a start requested before the
	 * reopen survives and is applied once the new player is prepared.
	 */
	final void releasePlayer(boolean requestIdle) {
		long startTicket = System.currentTimeMillis();
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (IllegalStateException e) {
			}
			mediaPlayer = null;
			this.currentState = 0;
			if (requestIdle) {
				targetState = 0;
			}
		}
		long stopTicket = System.currentTimeMillis();
	}

	/**
	 * Focus is requested so that onKeyDown receives media keys.
	 */
	private void initView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	/**
	 * Runs from setVideoURI, surfaceCreated, reload and DelayedRetryTask; each run replaces any
	 * existing player with a new one.
	 */
	final void openVideo() {
		// kill old video before new open
		if (videoUri == null || surfaceHolder == null) {
			return;
		}
		if (asyncPrepare && !Youku.streamingEnabled) {
			return;
		}

		if (loadingListener != null) {
			loadingListener.onStartLoading();
		}

		// With retryCount 2, the first two calls schedule a reopen and the third reports
		// onRetryExhausted; in every case this call still goes on to open the player below.
		if (adPlaying) {
			if (retryCount-- > 0) {
				this.postDelayed(new DelayedRetryTask(this), 1000);
			} else {
				if (loadingListener != null) {
					loadingListener.onRetryExhausted();
				}
			}
		}

		// Broadcasts a pause command to the music service so its audio does not play over the
		// video.
		final Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		context.sendBroadcast(intent);
		
		// Passing false keeps targetState, so a pending play request carries over to the new
		// player.
		releasePlayer(false);

		try {
			// Reset so that getDuration rereads the length from the new player instead of
			// returning the old one.
			cachedDuration = -1;
			mediaPlayer = new MediaPlayerProxy();

			// Listeners are attached before the data source and prepare, so callbacks raised
			// during preparation reach this view.
			mediaPlayer.setOnVideoSizeChangedListener(internalSizeListener);
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			bufferPercentage = 0;
			// A string set through setVideoPath takes priority and is passed with liveType;
			// otherwise the URI is used with headers, which setVideoURI sets to null.
			if (videoPath == null) {
				mediaPlayer.setDataSource(context, videoUri, headers);
			} else {
				mediaPlayer.setDataSource(videoPath, liveType);
			}
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			if (asyncPrepare) {
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.prepare();
			}
			// Set only after prepare or prepareAsync returns without throwing; isPrepared reports
			// exactly this value.
			currentState = 1;
			updateMediaController();
		} catch (IOException ex) {
			// Every failure ends in the same state: both states become -1 and the error path runs
			// with MEDIA_ERROR_UNKNOWN, so the outside errorListener sees it like a player error.
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception ex) {
			currentState = -1;
			targetState = -1;
			internalErrorListener.onError(mediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Has no effect without both a player and a controller. The controller is anchored to the
	 * parent when the parent is a View, and it is enabled only in playback state.
	 */
	private void updateMediaController() {
		if (mediaPlayer == null || mediaController == null) {
			return;
		}
		mediaController.setMediaPlayer(this);
		View anchorView = this.getParent() instanceof View ? (View) this
				.getParent() : this;
		mediaController.setAnchorView(anchorView);
		mediaController.setEnabled(isInPlaybackState());
	}

	/**
	 * The ReleaseThreadTask constructor runs here on the calling thread and detaches the player
	 * before the thread starts, so only the release call happens on the worker.
	 */
	final void releaseInBackground() {
		new Thread(new ReleaseThreadTask(this)).start();
	}

	/**
	 * Callers check that mediaController is not null before calling this.
	 */
	private void toggleMediaController() {
		if (mediaController.isShowing()) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	/**
	 * True for states 2, 3, 4 and 5 with a player and no ad playing; the position, duration and
	 * control methods check it before touching the player.
	 */
	private boolean isInPlaybackState() {
		boolean superCondition = !adPlaying && mediaPlayer != null
				&& currentState != -1
				&& currentState != 0
				&& currentState != 1;
		return superCondition;
	}

	/**
	 * 停止播放视频
	 */
	public final void stopPlayback() {
		// Does nothing without a player or while an ad plays; otherwise it stops at once and the
		// release happens on another thread.
		if (mediaPlayer != null && !adPlaying) {
			mediaPlayer.stop();
			releaseInBackground();
		}
	}

	/**
	 * 设置视频的尺寸
	 * 
	 * @param width
	 *            - 视频的宽度
	 * @param height
	 *            - 视频的高度
	 */
	public final void setVideoSize(int width, int height) {
		// Feeds onMeasure directly; a later size callback with positive values overwrites these.
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	/**
	 * 判断视频是否准备好播放
	 * 
	 * @return 准备好为true, 否则为false
	 */
	public final boolean isPrepared() {
		// True only in state 1; once onPrepared sets state 2 it returns false.
		return currentState == 1;
	}

	/**
	 * 重新加载视频
	 */
	public final void reload() {
		openVideo();
	}

	@Override
	public boolean canPause() {
		return pauseAllowed;
	}

	@Override
	public boolean canSeekBackward() {
		return seekBackAllowed;
	}

	@Override
	public boolean canSeekForward() {
		return seekForwardAllowed;
	}

	/**
	 * 停止播放
	 */
	public final void stopAndComplete() {
		// Needs a non-null player; it stops playback and runs the normal completion path, which
		// sets both states to 5 and notifies completionListener.
		mediaPlayer.stop();
		internalCompletionListener.onCompletion(mediaPlayer);
	}

	/**
	 * 判断视频是否已经释放
	 * 
	 * @return 已经释放为true, 否则为false
	 */
	public final boolean isReleased() {
		return mediaPlayer == null;
	}

	/**
	 * Check if advertisement is played
	 * 
	 * @return true if plays Ad
	 */
	public final boolean isAdPlaying() {
		return adPlaying;
	}

	/**
	 * Check if uplayer is running
	 * 
	 * @return true if plays uplayer stream
	 */
	public final boolean isUplayerRunning() {
		return mediaPlayer != null && mediaPlayer.isRuningUplayer();
	}

	// override listener below ----------------------------------------------
	@Override
	public int getBufferPercentage() {
		return mediaPlayer != null ? bufferPercentage : 0;
	}

	@Override
	public int getCurrentPosition() {
		// Returns 0 outside playback state and -1 only when the player throws
		// IllegalStateException.
		int position = -1;

		try {
			position = isInPlaybackState() ? mediaPlayer.getCurrentPosition()
					: 0;
		} catch (IllegalStateException e) {
		}

		return position;
	}

	@Override
	public int getDuration() {
		// The first positive read is cached, so a 60000 ms video queries the player once and later
		// calls return 60000; a value of 0 or less is reread on each call, and leaving playback
		// state resets the cache to -1.
		if (isInPlaybackState()) {
			if (cachedDuration > 0) {
				return cachedDuration;
			}
			cachedDuration = mediaPlayer.getDuration();
			return cachedDuration;
		}
		cachedDuration = -1;
		return cachedDuration;
	}

	/**
	 * 获取HLS播放过程中的时间戳。
	 * @return
	 */
	public int getHLSCurrentPosition() {
		// Same rules as getCurrentPosition, but reads the HLS timestamp.
		int position = -1;
		try {
			position = isInPlaybackState() ? mediaPlayer
					.getHLSCurrentPosition() : 0;
		} catch (IllegalStateException e) {
		}
		return position;
	}

	public int getVideoHeight() {
		// Reads the player only in state 2; while playing (3) or paused (4) it returns -1, as
		// getVideoWidth does.
		return currentState == 2 ? mediaPlayer
				.getVideoHeight() : -1;
	}

	public int getVideoWidth() {
		return currentState == 2 ? mediaPlayer
				.getVideoWidth() : -1;
	}

	/**
	 * 获得视频是否正在播放
	 * 
	 * @return 正在播放为true, 否则为false
	 */
	@Override
	public boolean isPlaying() {
		try {
			return isInPlaybackState() && mediaPlayer.isPlaying();
		} catch (IllegalStateException e) {
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu, call and end-call keys never take the branch below and always go to
		// the default handling.
		final boolean forSpecialTV = keyCode != KeyEvent.KEYCODE_BACK
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
				&& keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL
				&& keyCode != KeyEvent.KEYCODE_ENDCALL;
		if (isInPlaybackState() && forSpecialTV && mediaController != null) {
			// These keys are consumed: playing media is paused with the controller shown, and
			// paused media starts with the controller hidden.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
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
				// Any other key toggles the controller and still falls through to super.onKeyDown.
				toggleMediaController();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the video size only for an UNSPECIFIED spec, and the size the
		// parent offers otherwise.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			// Cross-multiplying compares aspect ratios without division: for a 1920x1080 video in
			// a 1080x1920 space, 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607 and
			// the width stays 1080.
			if (videoWidth * height > videoHeight * width) {
				height = videoHeight * width / videoWidth;
			} else if (videoWidth * height < videoHeight * width) {
				width = videoWidth * height / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches toggle the controller only in playback state and are still passed to super.
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaController();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (isInPlaybackState() && mediaController != null) {
			toggleMediaController();
		}
		// Trackball events are always reported as not handled.
		return false;
	}

	@Override
	public void pause() {
		// The player is paused only if it is actually playing, but targetState 4 is always
		// recorded so onPrepared will not start playback.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = 4;
		}
		targetState = 4;
	}

	@Override
	public void seekTo(int position) {
		// Outside playback state the position is stored for onPrepared or start to apply; seeking
		// to 0 then just clears any stored seek.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(position);
			pendingSeekPosition = 0;
		} else {
			pendingSeekPosition = position;
		}
	}

	public void setLiveType(boolean type) {
		liveType = type;
	}

	public void setMediaController(MediaController controller) {
		// The old controller is hidden before it is replaced so it does not stay on screen.
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		updateMediaController();
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		bufferingUpdateListener = l;
	}

	/**
	 * 为视频设置播放完成监听器
	 * 
	 * @param listener
	 *            - 播放完成事件的回调
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		errorListener = l;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		videoSizeChangedListener = l;
	}

	public void setVideoOrientation(int degree) {
		// Maps 90 to 2, 180 to 3, 270 to 1, and any other value, 0 included, to 0; an
		// IllegalStateException from the player is ignored.
		int oriental = 0;
		switch (degree) {
		case 90:
			oriental = 2;
			break;
		case 180:
			oriental = 3;
			break;
		case 270:
			oriental = 1;
			break;
		}
		try {
			if (mediaPlayer != null) {
				mediaPlayer.setVideoOrientation(oriental);
			}
		} catch (IllegalStateException e) {
		}
	}

	public void setVideoPath(String path) {
		videoPath = path;
		String upperPath = videoPath.toUpperCase();
		if (upperPath.startsWith("#PLSEXTM3U")) {
			asyncPrepare = true;
		} else if (upperPath.startsWith("HTTP:") || upperPath.startsWith("HTTPS:")) {
			asyncPrepare = true;
		} else {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Since videoPath is now non-null, openVideo passes this string rather than the parsed Uri
		// to the player.
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		// Clears headers and any stored seek before opening; openVideo does nothing until a
		// surface exists.
		videoUri = uri;
		headers = null;
		pendingSeekPosition = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * 为视频设置加载状态监听器
	 * 
	 * @param listener
	 *            - 加载事件的回调
	 */
	public void setVideoViewLoading(LoadingListener listener) {
		loadingListener = listener;
	}

	@Override
	public void start() {
		// Outside playback state only targetState is recorded; onPrepared or surfaceChanged calls
		// start again later.
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
			if (pendingSeekPosition != 0) {
				// We are in playback state now, so seekTo seeks right away and clears the stored
				// position.
				seekTo(pendingSeekPosition);
			}
		}
		targetState = 3;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	/**
	 * 广告播放失败后延时重新打开视频
	 */
	static class DelayedRetryTask implements Runnable {
		private final UVideoView mView;

		DelayedRetryTask(UVideoView view) {
			mView = view;
		}

		@Override
		public void run() {
			// Runs on the view's message queue after the delay set in openVideo.
			mView.openVideo();
		}
	}

	/**
	 * 在工作线程释放播放器。播放器在构造时（主线程上）从 UVideoView 取走，工作线程只释放它，
	 * 不会碰到之后新打开的播放器。
	 */
	static class ReleaseThreadTask implements Runnable {
		private final MediaPlayerProxy mPlayer;

		ReleaseThreadTask(UVideoView view) {
			mPlayer = view.mediaPlayer;
			view.mediaPlayer = null;
			view.currentState = 0;
			view.targetState = 0;
		}

		@Override
		public void run() {
			// Release errors are ignored; the view no longer refers to this player.
			if (mPlayer != null) {
				try {
					mPlayer.release();
				} catch (IllegalStateException e) {
				}
			}
		}
	}

	/**
	 * 准备完成：进入可播放状态（2），补上等待中的跳转，之前要求过播放则开始播放
	 */
	static class InternalPreparedListener implements MediaPlayer.OnPreparedListener {
		private final UVideoView mView;

		InternalPreparedListener(UVideoView view) {
			mView = view;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			UVideoView view = mView;
			// State 2 and the capability flags are set before preparedListener runs, so start or
			// seekTo called from that listener acts at once. A stored seek is then applied, and
			// playback starts if start was requested earlier.
			view.currentState = 2;
			view.pauseAllowed = true;
			view.seekBackAllowed = true;
			view.seekForwardAllowed = true;
			if (view.loadingListener != null) {
				view.loadingListener.hideLoadingIndicator();
			}
			if (view.mediaController != null) {
				view.mediaController.setEnabled(true);
			}
			if (view.preparedListener != null) {
				view.preparedListener.onPrepared(mp);
			}
			if (view.pendingSeekPosition != 0) {
				view.seekTo(view.pendingSeekPosition);
			}
			if (view.targetState == 3) {
				view.start();
			}
		}
	}

	/**
	 * 视频尺寸变化：记下尺寸重新测量，再通知外部
	 */
	static class InternalSizeChangedListener implements MediaPlayer.OnVideoSizeChangedListener {
		private final UVideoView mView;

		InternalSizeChangedListener(UVideoView view) {
			mView = view;
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			UVideoView view = mView;
			// Sizes of 0 or less are not stored, so the last good aspect ratio stays, but the
			// outside listener still receives them.
			if (width > 0 && height > 0) {
				view.videoWidth = width;
				view.videoHeight = height;
				view.requestLayout();
			}
			if (view.videoSizeChangedListener != null) {
				view.videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	}

	/**
	 * 播放结束（状态 5），收起控制条并通知外部
	 */
	static class InternalCompletionListener implements MediaPlayer.OnCompletionListener {
		private final UVideoView mView;

		InternalCompletionListener(UVideoView view) {
			mView = view;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			UVideoView view = mView;
			// Setting targetState to 5 too means a later surfaceChanged will not restart playback.
			view.currentState = 5;
			view.targetState = 5;
			if (view.mediaController != null) {
				view.mediaController.hide();
			}
			if (view.completionListener != null) {
				view.completionListener.onCompletion(mp);
			}
		}
	}

	/**
	 * 出错：进入错误状态（-1），收起加载提示和控制条，交给外部处理
	 */
	static class InternalErrorListener implements MediaPlayer.OnErrorListener {
		private final UVideoView mView;

		InternalErrorListener(UVideoView view) {
			mView = view;
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			UVideoView view = mView;
			// targetState -1 means a later prepared or surfaceChanged callback will not start
			// playback on its own.
			view.currentState = -1;
			view.targetState = -1;
			if (view.loadingListener != null) {
				view.loadingListener.hideLoadingIndicator();
			}
			if (view.mediaController != null) {
				view.mediaController.hide();
			}
			if (view.errorListener != null) {
				view.errorListener.onError(mp, what, extra);
			}
			// 已处理，播放器不再回调播放结束
			return true;
		}
	}

	/**
	 * 缓冲进度：记下百分比并通知外部
	 */
	static class InternalBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
		private final UVideoView mView;

		InternalBufferingListener(UVideoView view) {
			mView = view;
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// Stored even with no outside listener, so getBufferPercentage stays current.
			mView.bufferPercentage = percent;
			if (mView.bufferingUpdateListener != null) {
				mView.bufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
		}
	}

	/**
	 * Surface 建好后打开视频；尺寸确定后继续之前要求的播放；销毁时释放播放器
	 */
	static class InternalSurfaceCallback implements SurfaceHolder.Callback {
		private final UVideoView mView;

		InternalSurfaceCallback(UVideoView view) {
			mView = view;
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			mView.surfaceHolder = holder;
			mView.openVideo();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			UVideoView view = mView;
			// Continues a start that was requested earlier but has not reached state 3; start
			// itself still checks playback state.
			if (view.mediaPlayer != null && view.targetState == 3 && view.currentState != 3) {
				view.start();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			UVideoView view = mView;
			// The holder is cleared first so openVideo cannot open onto the destroyed surface;
			// releasePlayer(true) also resets targetState so the next surface does not start
			// playback on its own.
			view.surfaceHolder = null;
			if (view.mediaController != null) {
				view.mediaController.hide();
			}
			view.releasePlayer(true);
		}
	}
}
