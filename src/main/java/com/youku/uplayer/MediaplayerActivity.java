/*
 * Plays one video full screen from the intent's data URI or, failing that, its Input_file extra.
 * The activity closes when playback ends, on back, or on an error with a local file. Paths with a
 * stream or web prefix count as network sources, and their errors are absorbed without closing.
 * VIDEO_ORIENTATION in the intent fixes the screen orientation. Between onStart and onStop, a
 * receiver for ACTION_USER_PRESENT calls triggerAutoPlay when the user unlocks the device.
 */
package com.youku.uplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.youku.framework.BaseVideoActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.videoinfo.FUVideoView;

public class MediaplayerActivity extends BaseVideoActivity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "MediaplayerActivity";
	public static final String VIDEO_TITLE_PARAM = "VIDEO_TITLE_PARAM";
	public static final String VIDEO_ORIENTATION = "VIDEO_ORIENTATION";
	private String videoTitle = "";
	private String path;
	private boolean needNetwork;
	private int video_orientation = -1;
	private final int ORIENTATION_PORTRAIT_NORMAL = 0; // portrait
	private final int ORIENTATION_LANDSCAPE_NORMAL = 270;
	private Dialog exitDialog;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			videoview.triggerAutoPlay();
		}
	};
	private IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);

	private void setVideoPath() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null)
			path = uri.toString();
		else
			path = intent.getStringExtra("Input_file");
		// Prefixes are compared in upper case, so they match in any case; a null path leaves
		// needNetwork false and is handled as a local file.
		if (path != null && (path.toUpperCase().startsWith("#PLSEXTM3U") || path.toUpperCase().startsWith("HTTP:")
				|| path.toUpperCase().startsWith("HTTPS:")))
			needNetwork = true;
	}

	@Override
	public void initView() {
		setContentView(R.layout.upyun_video_viewer);
		FUVideoView videoView = (FUVideoView) findViewById(R.id.upyun_video_view);
		setVideoView(videoView);
		if (!needNetwork)
			videoview.dismissControls();
		videoview.lockFullscreen();
		videoview.setTitleString(videoTitle);
		videoview.enableControls();
		videoview.setOnPreparedListener(this);
		videoview.setOnErrorListener(this);
		videoview.setOnCompletionListener(this);
		videoview.setVideoPath(path);
	}

	@Override
	public boolean videoPlayClick() {
		return true;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// The fields that initView reads are filled in before super.onCreate.
		videoTitle = getIntent().getStringExtra(VIDEO_TITLE_PARAM);
		setVideoPath();
		video_orientation = getIntent().getIntExtra(VIDEO_ORIENTATION, -1);
		super.onCreate(icicle);
		// 270 asks for landscape; 0, the default -1 and any other value ask for portrait.
		switch (video_orientation) {
			case ORIENTATION_LANDSCAPE_NORMAL:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case ORIENTATION_PORTRAIT_NORMAL:
			default:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (exitDialog != null && exitDialog.isShowing())
			exitDialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (videoview.isFullscreen())
			videoview.layoutFullscreen();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!needNetwork) {
			Youku.showToast(R.string.file_not_exist);
			finish();
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion; for network sources nothing else happens.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// Volume keys are handed to the video view and consumed, and the menu key is
				// swallowed.
				videoview.onVolumeKey(keyCode);
				return true;
			case KeyEvent.KEYCODE_MENU:
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Local files that came with an orientation extra do not start on their own; playback
		// begins 500 ms after prepare, posted through a new Handler.
		if (!needNetwork && video_orientation != -1) {
			videoview.setAutoPlay(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					videoview.startPlayback();
				}
			}, 500);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the unlock receiver is active only between
		// onStart and onStop.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
}
