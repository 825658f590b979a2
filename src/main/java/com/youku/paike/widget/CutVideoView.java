/*
 * A SurfaceView video player that drives an Android MediaPlayer and can limit playback to a
 * trimmed range. setVideoURI records the source, and openVideo builds and prepares a player once
 * both a URI and a surface exist; the nested handlers update playState and the video size and
 * forward events to the caller's listeners. Calls made before the player is ready are kept in
 * targetState and currentSeekWhenPrepared and carried out in onPrepared. After the first start a
 * background thread posts a tick to the UI thread every 200 ms that pauses at the trim end and
 * reports progress.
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

public class CutVideoView extends SurfaceView
		implements
			MediaController.MediaPlayerControl
{
	ProgressChangeListener progressListener;
	private Uri videoUri;
	private Map<String, String> headers;
	/**
	 * Cached full length in ms; -1 means not known yet, and getDuration then asks the player.
	 */
	private int duration;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	MediaController mediaController;
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnPreparedListener preparedListener;
	int currentBufferPercent;
	MediaPlayer.OnErrorListener errorListener;
	/**
	 * A trim-relative seek asked for before the player was ready; onPrepared replays it, and zero
	 * means none.
	 */
	int currentSeekWhenPrepared;
	private boolean canPause;
	private boolean canSeekBack;
	private boolean canSeekForward;
	Bitmap backgroundBitmap;
	private String logTag = "CutVideoView";
	/**
	 * Player state: 0 no player, 1 preparing, 2 prepared, 3 started, 4 paused, 5 completed, -1
	 * error, as set across this class and its handlers.
	 */
	int playState = 0;
	/**
	 * The state callers last asked for (3 start, 4 pause), so a start requested before preparing
	 * is carried out in onPrepared.
	 */
	int targetState = 0;
	SurfaceHolder surfaceHolder = null;
	public MediaPlayer mediaPlayer = null;
	/**
	 * Trim range in player ms, set by setTrim; a trim applies only when endPosition -
	 * startPosition > 0, and the positions reported outward are then relative to startPosition.
	 */
	int startPosition = 0;
	int endPosition = 0;
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeHandler(this);
	MediaPlayer.OnPreparedListener preparedHandler = new PreparedHandler(this);
	
	private MediaPlayer.OnCompletionListener completionHandler = new CompletionHandler(this);
	
	private MediaPlayer.OnErrorListener errorHandler = new ErrorHandler(this);
	
	private MediaPlayer.OnBufferingUpdateListener bufferingHandler = new BufferingHandler(this);
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
	
	/**
	 * Keeps a second progress thread from starting; the thread clears it when it exits.
	 */
	boolean progressThreadStarted = false;
	
	private Context context;

	public CutVideoView(Context context)
	{
		super(context);
		this.context = context;
		initVideoView();
	}

	public CutVideoView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
		initVideoView();
	}

	public CutVideoView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initVideoView();
	}

	private void initVideoView()
	{
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(3);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		playState = 0;
		targetState = 0;
	}

	/**
	 * Passing false keeps targetState, so a start asked for before a reopen still happens once the
	 * new player is prepared.
	 */
	final void releasePlayer(boolean clearTargetState)
	{
		if (this.mediaPlayer != null)
		{
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.playState = 0;
			if (clearTargetState)
				this.targetState = 0;
		}
	}

	final void openVideo()
	{
		// Without both a URI and a surface this does nothing; a later call made once both exist
		// does the open.
		if ((this.videoUri != null) && (this.surfaceHolder != null))
		{
			// ask the music service to pause playback
			Intent intent = new Intent(
					"com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			context.sendBroadcast(intent);
			// Any earlier player is released first, keeping targetState.
			releasePlayer(false);
			try
			{
				this.mediaPlayer = new MediaPlayer();
				this.mediaPlayer.setOnPreparedListener(preparedHandler);
				this.mediaPlayer
						.setOnVideoSizeChangedListener(videoSizeListener);
				// -1 makes getDuration ask the new player.
				this.duration = -1;
				this.mediaPlayer.setOnCompletionListener(this.completionHandler);
				this.mediaPlayer.setOnErrorListener(this.errorHandler);
				this.mediaPlayer
						.setOnBufferingUpdateListener(this.bufferingHandler);
				this.currentBufferPercent = 0;
				this.mediaPlayer.setDataSource(this.context, this.videoUri,
						this.headers);
				this.mediaPlayer.setDisplay(this.surfaceHolder);
				this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.mediaPlayer.setScreenOnWhilePlaying(true);
				// prepareAsync returns at once; PreparedHandler moves the state from 1 to 2 when
				// the player is ready.
				this.mediaPlayer.prepareAsync();
				this.playState = 1;
				attachController();
			} catch (IOException e)
			{
				// A failed setDataSource takes the same path as a player error, so the caller's
				// error listener hears about it too.
				this.playState = -1;
				this.targetState = -1;
				this.errorHandler.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IllegalArgumentException e)
			{
				this.playState = -1;
				this.targetState = -1;
				this.errorHandler.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	private void attachController()
	{
		if ((mediaPlayer != null) && (mediaController != null))
		{
			mediaController.setMediaPlayer(this);
			// The controller is anchored to the parent view when there is one, else to this view.
			View anchor = (getParent() instanceof View) ? (View) getParent() : this;
			mediaController.setAnchorView(anchor);
			// Enabled only once playable; otherwise PreparedHandler enables it later.
			mediaController.setEnabled(isInPlaybackState());
		}
	}

	private void toggleController()
	{
		if (mediaController.isShowing())
			mediaController.hide();
		else
			mediaController.show();
	}

	final boolean isInPlaybackState()
	{
		// True for states 2 to 5: a player exists and has been prepared.
		return (mediaPlayer != null) && (playState != -1)
				&& (playState != 0) && (playState != 1);
	}

	/**
	 * i is the trim start and j the trim end in ms; j <= i turns trimming off.
	 */
	public final void setTrim(int i, int j)
	{
		startPosition = i;
		endPosition = j;
	}

	public boolean canPause()
	{
		return canPause;
	}

	public boolean canSeekBackward()
	{
		return canSeekBack;
	}

	public boolean canSeekForward()
	{
		return canSeekForward;
	}

	public int getAudioSessionId()
	{
		return 0;
	}

	public int getBufferPercentage()
	{
		return (this.mediaPlayer != null) ? this.currentBufferPercent : 0;
	}

	public int getCurrentPosition()
	{
		if (isInPlaybackState())
		{
			// Example: trim start 2000 with the player at 5000 reports 3000.
			if (this.endPosition - this.startPosition > 0)
				return this.mediaPlayer.getCurrentPosition()
						- this.startPosition;
			return this.mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration()
	{
		int i;
		// Trim length first (start 2000, end 7000 gives 5000), then the cached length, then a
		// fresh query that is cached; outside playback the cache resets to -1, which is also
		// returned.
		if (isInPlaybackState())
		{
			if (this.endPosition - this.startPosition > 0)
			{
				i = this.endPosition - this.startPosition;
			} else if (this.duration > 0)
			{
				i = this.duration;
			} else
			{
				this.duration = this.mediaPlayer.getDuration();
				i = this.duration;
			}
		} else
		{
			this.duration = -1;
			i = this.duration;
		}
		return i;
	}

	public boolean isPlaying()
	{
		return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		// back, volume, menu, call and end-call keys are left to the default handling
		boolean keySupported = (keyCode != KeyEvent.KEYCODE_BACK)
				&& (keyCode != KeyEvent.KEYCODE_VOLUME_UP) && (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN)
				&& (keyCode != KeyEvent.KEYCODE_MENU) && (keyCode != KeyEvent.KEYCODE_CALL)
				&& (keyCode != KeyEvent.KEYCODE_ENDCALL);
		// Only when playable, with a controller and a key not in the list above; otherwise
		// everything goes to the default handling.
		if ((isInPlaybackState()) && keySupported
				&& (this.mediaController != null))
		{
			// Headset hook and play/pause toggle: pausing shows the controller, starting hides it.
			if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
			{
				if (this.mediaPlayer.isPlaying())
				{
					pause();
					this.mediaController.show();
					return handled;
				}
				start();
				this.mediaController.hide();
				return handled;
			}
			if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
			{
				if (!this.mediaPlayer.isPlaying())
				{
					start();
					this.mediaController.hide();
				}
				return handled;
			}
			if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) || (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE))
			{
				if (this.mediaPlayer.isPlaying())
				{
					pause();
					this.mediaController.show();
				}
				return handled;
			}
			// Any other key toggles the controller and then still reaches the default handling.
			toggleController();
		}
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		// Example: video 1280x720 in a 1000x1000 space: 1280*1000 > 720*1000, so height becomes
		// 720*1000/1280 = 562 and width stays 1000.
		if ((this.videoWidth > 0) && (this.videoHeight > 0))
		{
			// keep the video's aspect ratio
			if (this.videoWidth * height > this.videoHeight * width)
				height = this.videoHeight * width / this.videoWidth;
			else if (this.videoWidth * height < this.videoHeight * width)
				width = this.videoWidth * height / this.videoHeight;
		}
		setMeasuredDimension(width, height);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		if ((isInPlaybackState()) && (this.mediaController != null))
			toggleController();
		// Returning false gives up the rest of the gesture, so the controller toggles once per
		// touch.
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event)
	{
		if ((isInPlaybackState()) && (this.mediaController != null))
			toggleController();
		return false;
	}

	public void pause()
	{
		// Pauses only a playing player, but records pause as the target either way, so a later
		// onPrepared does not start playback.
		if ((isInPlaybackState()) && (this.mediaPlayer.isPlaying()))
		{
			this.mediaPlayer.pause();
			this.playState = 4;
		}
		this.targetState = 4;
	}

	public void seekTo(int msec)
	{
		if (isInPlaybackState())
		{
			// msec is relative to the trim start: seekTo(1000) with start 2000 seeks to 3000.
			this.mediaPlayer.seekTo(msec + this.startPosition);
			this.currentSeekWhenPrepared = 0;
			return;
		}
		// Not playable yet: kept for onPrepared, which passes it back through here, so the trim
		// offset is added then.
		this.currentSeekWhenPrepared = msec;
	}

	public void setBg(Bitmap bitmap)
	{
		backgroundBitmap = bitmap;
	}

	public void setMediaController(MediaController mediacontroller)
	{
		// The old controller is hidden before being replaced.
		if (mediaController != null)
			mediaController.hide();
		mediaController = mediacontroller;
		attachController();
	}

	public void setOnCompletionListener(
			MediaPlayer.OnCompletionListener oncompletionlistener)
	{
		completionListener = oncompletionlistener;
	}

	public void setOnErrorListener(
			MediaPlayer.OnErrorListener onerrorlistener)
	{
		errorListener = onerrorlistener;
	}

	public void setOnPreparedListener(
			MediaPlayer.OnPreparedListener onpreparedlistener)
	{
		preparedListener = onpreparedlistener;
	}

	public void setOnProgressChangeListener(
			ProgressChangeListener progresschangelistener)
	{
		progressListener = progresschangelistener;
	}

	public void setVideoPath(String s)
	{
		setVideoURI(Uri.parse(s));
	}

	public void setVideoURI(Uri uri)
	{
		videoUri = uri;
		// Headers are cleared and any pending seek is dropped before the new source is opened.
		headers = null;
		currentSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void start()
	{
		if (isInPlaybackState())
		{
			this.mediaPlayer.start();
			// On a fresh start, not a resume from pause, playback jumps to the trim start when the
			// position is before it.
			if ((this.playState != 4)
					&& (this.mediaPlayer.getCurrentPosition() < this.startPosition))
			{
				this.mediaPlayer.seekTo(this.startPosition);
			}
			this.playState = 3;
			// Only one progress thread is started while the flag stays set.
			if (!this.progressThreadStarted)
			{
				this.progressThreadStarted = true;
				new Thread(new ProgressRunnable(this)).start();
			}
		}
		// Recorded even when not playable, so onPrepared starts playback.
		this.targetState = 3;
	}

	/** Told the play position (from the trim start) and the duration while the video plays. */
	public interface ProgressChangeListener
	{
		void onProgressChanged(int position, int duration);
	}

	/** The player is ready: size, pending seek and a start asked for before preparing. */
	static final class PreparedHandler implements MediaPlayer.OnPreparedListener
	{
		private final CutVideoView view;

		PreparedHandler(CutVideoView view)
		{
			this.view = view;
		}

		public void onPrepared(MediaPlayer mp)
		{
			view.playState = 2;
			view.canPause = true;
			view.canSeekBack = true;
			view.canSeekForward = true;
			// The caller's listener runs before the size, pending seek and auto-start are applied.
			if (view.preparedListener != null)
				view.preparedListener.onPrepared(view.mediaPlayer);
			if (view.mediaController != null)
				view.mediaController.setEnabled(true);
			view.videoWidth = mp.getVideoWidth();
			view.videoHeight = mp.getVideoHeight();
			int seekPosition = view.currentSeekWhenPrepared;
			// The state is now 2, so seekTo seeks the player directly and clears the pending
			// value.
			if (seekPosition != 0)
				view.seekTo(seekPosition);
			// The surface buffer is sized to the video when both sides are known.
			if ((view.videoWidth != 0) && (view.videoHeight != 0))
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
			// Starts only if start() was called before the player was ready.
			if (view.targetState == 3)
			{
				view.start();
				if (view.mediaController != null)
					view.mediaController.show();
			}
		}
	}

	/** Takes the new video size and lays the view out again. */
	static final class VideoSizeHandler implements MediaPlayer.OnVideoSizeChangedListener
	{
		private final CutVideoView view;

		VideoSizeHandler(CutVideoView view)
		{
			this.view = view;
		}

		public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
		{
			// Reads the size from the player rather than the arguments; a zero side leaves the
			// layout unchanged.
			view.videoWidth = mp.getVideoWidth();
			view.videoHeight = mp.getVideoHeight();
			if ((view.videoWidth != 0) && (view.videoHeight != 0))
			{
				view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
				view.requestLayout();
			}
		}
	}

	/** Playback reached the end: state 5, then the caller's completion listener. */
	static final class CompletionHandler implements MediaPlayer.OnCompletionListener
	{
		private final CutVideoView view;

		CompletionHandler(CutVideoView view)
		{
			this.view = view;
		}

		public void onCompletion(MediaPlayer mp)
		{
			view.playState = 5;
			view.targetState = 5;
			if (view.mediaController != null)
				view.mediaController.hide();
			if (view.completionListener != null)
				view.completionListener.onCompletion(view.mediaPlayer);
		}
	}

	/** A player error: state -1, then the caller's error listener. */
	static final class ErrorHandler implements MediaPlayer.OnErrorListener
	{
		private final CutVideoView view;

		ErrorHandler(CutVideoView view)
		{
			this.view = view;
		}

		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			view.playState = -1;
			view.targetState = -1;
			if (view.mediaController != null)
				view.mediaController.hide();
			if (view.errorListener != null)
				view.errorListener.onError(view.mediaPlayer, what, extra);
			// Returning true tells MediaPlayer the error is handled, so it does not also call the
			// completion listener.
			return true;
		}
	}

	/** Keeps the buffered percentage for getBufferPercentage. */
	static final class BufferingHandler implements MediaPlayer.OnBufferingUpdateListener
	{
		private final CutVideoView view;

		BufferingHandler(CutVideoView view)
		{
			this.view = view;
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			view.currentBufferPercent = percent;
		}
	}

	/**
	 * Runs on its own thread while the view has a player: five times a second it has the UI
	 * thread pause playback at the trim end and tell the progress listener the position.
	 */
	static final class ProgressRunnable implements Runnable
	{
		private final CutVideoView view;

		ProgressRunnable(CutVideoView view)
		{
			this.view = view;
		}

		public void run()
		{
			// The tick runs on the UI thread through post, so pause and the listener are called
			// there.
			Runnable tick = new Runnable()
			{
				public void run()
				{
					// Nothing happens while paused or not playable.
					if (!view.isPlaying())
						return;
					// Pauses once the raw player position reaches endPosition; with start 2000 and
					// end 7000 that is at 7000.
					if ((view.endPosition - view.startPosition > 0)
							&& (view.mediaPlayer.getCurrentPosition() >= view.endPosition))
						view.pause();
					if (view.progressListener != null)
						view.progressListener.onProgressChanged(view.getCurrentPosition(), view.getDuration());
				}
			};
			// Loops until the view has no player, reading the field on each pass.
			while (view.mediaPlayer != null)
			{
				view.post(tick);
				try
				{
					Thread.sleep(200);
				} catch (InterruptedException e)
				{
					break;
				}
			}
			// A later start() after the player was released starts a new thread.
			view.progressThreadStarted = false;
		}
	}
}
