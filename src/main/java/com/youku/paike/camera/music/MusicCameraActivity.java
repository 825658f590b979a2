/*
 * Records a video against a music track, then offers the take for upload. State moves from PREPARE
 * (camera preview) to RECORD when the record button starts MediaRecorder and the music together,
 * and then to PLAY when the music's completion posts MSG_RECORD_DONE and finishRecording releases
 * the camera and plays the take back. In PLAY the record button queues an upload and closes with
 * RESULT_OK, while the stop dialog goes back to PREPARE and deletes the file. A Timer posts
 * MSG_PROGRESS every 40 ms to a main-thread handler that moves the progress bar and lyrics, and
 * surface callbacks open or release the camera or playback player according to state.
 */
package com.youku.paike.camera.music;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraDevices;
import com.youku.paike.camera.CameraEnvironment;
import com.youku.paike.upload.UploadManager;
import com.youku.upload.UploadVideo;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.utils.Lyric;
import com.youku.paike.widget.LyricView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MusicCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	SurfaceView previewSurface;
	ProgressBar progressBar;
	SeekBar seekBar;
	TextView titleView, hintView;
	private TextView durationView;

	View playOverlay, recordButton;
	private View stopButton;
	Camera camera;
	/**
	 * musicPlayer plays the track and its length sets the recording length; videoPlayer plays the
	 * recorded take back in PLAY.
	 */
	MediaPlayer musicPlayer, videoPlayer;
	MediaRecorder recorder;
	/**
	 * Path of the current take: set when recording starts, handed to runAsync for deletion when
	 * the take is discarded.
	 */
	String videoPath;
	LyricView lyricView;

	private String musicTitle;

	/**
	 * Copied into ChuanqiInfo on upload: mergeUserId becomes ouid and mergeMusicId becomes svid.
	 */
	private String mergeMusicId, mergeUserId;

	private String musicPath, lyricPath;

	/**
	 * Deletes the file on a new thread so file work stays off the UI thread; a null or empty path
	 * does nothing.
	 */
	final void runAsync(String videoPath) {
		if (!TextUtils.isEmpty(videoPath)) {
			new Thread(new VideoFileRunnable(this, videoPath)).start();
		}
	}

	RecordState state = RecordState.PREPARE;
	/**
	 * Created with the activity on the main thread, so messages posted from the Timer thread or
	 * media callbacks are handled on the UI thread.
	 */
	Handler handler = new MusicCameraHandler(this);
	private File outputDir;
	private AlertDialog backDialog;
	private AlertDialog cancelDialog;
	/**
	 * Replaced on every resume and cancelled on every pause.
	 */
	private Timer progressTimer;
	private TimerTask progressTask;
	
	MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);

	@Override
	public void onBackPressed() {
		// PREPARE leaves at once with RESULT_CANCELED; RECORD and PLAY ask for confirmation first,
		// and the dialog is built once and then reused.
		switch (state) {
		case PREPARE:
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			break;
		case RECORD:
		case PLAY:
			if (backDialog == null) {
				backDialog = DialogUtils.createDialogBuilder(this).setTitle(com.youku.paike.R.string.back_camera).setMessage(com.youku.paike.R.string.camera_record_no_saved).setNegativeButton(com.youku.paike.R.string.cancel, null).setPositiveButton(com.youku.paike.R.string.sure, new MusicCameraBackDialogListener(this)).show();
			} else {
				backDialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void openCamera() throws IOException {
		camera = Camera.open(DimenUtils.getCameraId());
		camera.setDisplayOrientation(90);
		Camera.Parameters params = camera.getParameters();
		// 640x480 matches the recorder's video size set when recording starts.
		params.setPreviewSize(640, 480);
		// Recording hint is only enabled for listed device models on API 14+
		if (Youku.sdkVersion >= 14&& CameraDevices.recordingHintModels.contains(Youku.getDeviceModel())) {
			params.setRecordingHint(true);
		}
		camera.setParameters(params);
		// setPreviewDisplay can throw IOException; callers catch Exception, so a failing
		// Camera.open is handled the same way.
		camera.setPreviewDisplay(previewSurface.getHolder());
		camera.startPreview();
	}

	final void resetToPrepare() {
		// From RECORD: the recorder is stopped and the music rewound, while the camera stays as it
		// was. From any other state: playback is reset and the camera reopened, and a failed
		// reopen closes the screen.
		if (state == RecordState.RECORD) {
			try {
				// stop can throw when nothing valid was recorded; release still runs in finally.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recorder.release();
			}
			musicPlayer.pause();
			musicPlayer.seekTo(0);
			lyricView.setVisibility(View.GONE);
		} else {
			videoPlayer.reset();
			try {
				openCamera();
			} catch (Exception e) {
				Youku.showToast(com.youku.paike.R.string.camera_exception);
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		// Deletes the discarded take, whichever branch ran.
		runAsync(videoPath);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.GONE);
		playOverlay.setVisibility(View.GONE);
		stopButton.setVisibility(View.GONE);
		hintView.setText(com.youku.paike.R.string.prepare_to_record);
		recordButton.setBackgroundResource(R.drawable.record);
		recordButton.setClickable(true);
		titleView.setText(musicTitle);
		// Set last, after the views have been reset.
		state = RecordState.PREPARE;
	}

	@Override
	public void initView() {
		// Window flags are set before setContentView; keep-screen-on stops the display sleeping
		// during a take.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(com.youku.paike.R.layout.activity_music );
		titleView = (TextView) findViewById(com.youku.paike.R.id.title);
		titleView.setText(musicTitle);
		hintView = (TextView) findViewById(com.youku.paike.R.id.hint);
		durationView = (TextView) findViewById(com.youku.paike.R.id.duration);
		previewSurface = (SurfaceView) findViewById(com.youku.paike.R.id.surface);
		playOverlay = findViewById(com.youku.paike.R.id.play);
		recordButton = findViewById(com.youku.paike.R.id.record);
		stopButton = findViewById(com.youku.paike.R.id.stop);
		progressBar = (ProgressBar) findViewById(com.youku.paike.R.id.progress);
		seekBar = (SeekBar) findViewById(com.youku.paike.R.id.seek);
		lyricView = (LyricView)findViewById(R.id.lyric);
		
		previewSurface.getHolder().addCallback(this);
		// Push buffers is the surface type older Android versions need for a camera preview.
		previewSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurface.setOnClickListener(this);
		playOverlay.setOnClickListener(this);
		recordButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.youku.paike.R.id.surface:
		case com.youku.paike.R.id.play:
			// Taps toggle playback only in PLAY; in PREPARE and RECORD they are ignored.
			if (state == RecordState.PLAY) {
				if (videoPlayer.isPlaying()) {
					videoPlayer.pause();
					playOverlay.setVisibility(View.VISIBLE);
				} else {
					videoPlayer.start();
					playOverlay.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.stop:
			// Confirming leads to resetToPrepare through MusicCameraCancelDialogListener.
			if(cancelDialog==null){
				cancelDialog = DialogUtils.createDialogBuilder(this).setTitle(com.youku.paike.R.string.cancel_camera).setMessage(com.youku.paike.R.string.camera_record_no_saved).setNegativeButton(com.youku.paike.R.string.cancel, null).setPositiveButton(com.youku.paike.R.string.sure, new MusicCameraCancelDialogListener(this)).show();
			}else{
				cancelDialog.show();
			}
			
			break;
		case com.youku.paike.R.id.record:
			// The record button has two meanings: in PLAY it accepts the take, in PREPARE it
			// starts recording. During RECORD it is not clickable.
			switch (state) {
			case PLAY:
				try {
					// Asks the media scanner to index the new file; a failure is only logged and
					// the upload goes ahead.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
				} catch (Exception e) {
					e.printStackTrace();
				}
				UploadManager um = UploadManager.getInstance();
				ChuanqiInfo ci = new ChuanqiInfo();
				ci.setOuid(mergeUserId);
				ci.setSvid(mergeMusicId);
				UploadVideo video = new UploadVideo(UserSession.getUserName()+"("+musicTitle+")", videoPath);
				video.setUserId(UserSession.getUserId());
				// The task id is the current milliseconds as text without its first five digits,
				// for example 1234567890123 gives 67890123.
				video.setTaskId((System.currentTimeMillis() + "").substring(5));
				// Duration in milliseconds, taken from the playback player that holds the take.
				video.setDuration(videoPlayer.getDuration());
				video.setShootType(6);
				video.setExtraProfile(new Gson().toJson(ci));
				um.addTask(video, true);
				// Blocks a second tap from queueing the same take again before finish takes
				// effect.
				v.setClickable(false);
				setResult(RESULT_OK);
				finish();
				break;
			// The camera must be unlocked before MediaRecorder.setCamera can use it; any failure
			// here cancels the screen.
			case PREPARE:
				try {
					camera.stopPreview();
					camera.setPreviewDisplay(previewSurface.getHolder());
					camera.unlock();
				} catch (Exception e) {
					e.printStackTrace();
					Youku.showToast(com.youku.paike.R.string.camera_exception);
					setResult(RESULT_CANCELED);
					finish();
					return;
				}

				// For example outputDir/youku/paike/<timestamp>.mp4, with the name from
				// DimenUtils.getTimestampName.
				videoPath = outputDir.getAbsolutePath() + File.separator + DimenUtils.getTimestampName() + ".mp4";
				// MediaRecorder needs this call order: sources, then output format, then output
				// file and encoders, then prepare.
				recorder = new MediaRecorder();
				recorder.setCamera(camera);
				recorder.setPreviewDisplay(previewSurface.getHolder().getSurface());
				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setOutputFile(videoPath);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setVideoSize(640, 480);
				recorder.setVideoFrameRate(30);
				// 1024 * 1024 is 1048576 bits per second.
				recorder.setVideoEncodingBitRate(1024 * 1024);
				recorder.setAudioSamplingRate(44100);
				recorder.setAudioEncodingBitRate(64000);
				// 90 only when Youku.cameraId is 0 and the SDK is below 14; for example cameraId 1
				// gives 270.
				int rotation = (Youku.cameraId == 0&&Youku.sdkVersion<14) ? 90 : 270;
				// Device-specific orientation override
				if(Youku.getDeviceModel().equals("htccn_chs_cu-HTC+Z710e")){rotation = 90;}
				recorder.setOrientationHint(rotation);
				try {
					// A failed prepare releases the recorder and closes the screen with
					// RESULT_CANCELED.
					recorder.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					recorder.release();
					Youku.showToast(com.youku.paike.R.string.camera_exception);
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				recorder.start();
				// On this model the music starts one second after recording
				if(Youku.getDeviceModel().equals("Xiaomi-MI+2")){
					lyricView.postDelayed(new StartMusicRunnable(this), 1000);
				}else{
					musicPlayer.start();
				}
				lyricView.setVisibility(View.VISIBLE);
				lyricView.setCurrentTime(0);
				recordButton.setBackgroundResource(R.drawable.stop);
				// With the button disabled, a take ends only when the music completes or the user
				// confirms stop.
				recordButton.setClickable(false);
				state = RecordState.RECORD;
				stopButton.setVisibility(View.VISIBLE);
				
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		musicTitle = getIntent().getStringExtra("music_title");
		musicPath = getIntent().getStringExtra("music_path");
		lyricPath = getIntent().getStringExtra("music_lrc_path");
		mergeMusicId = getIntent().getStringExtra("merge_music_id");
		mergeUserId = getIntent().getStringExtra("merge_user_id");
		super.onCreate(savedInstanceState);
		// The extras above are read first, and each failure path below closes with
		// RESULT_CANCELED.
		if (!CameraEnvironment.isAvailable(true)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// Created on external storage when missing; if it cannot be created the screen closes.
			outputDir = new File(Environment.getExternalStorageDirectory() + "/youku/paike/");
			if (!outputDir.exists() && !outputDir.mkdirs()) {
				Youku.showToast(com.youku.paike.R.string.create_folder_for_saving_videos);
				setResult(RESULT_CANCELED);
				finish();
			} else {
				try {
					musicPlayer = new MediaPlayer();
					musicPlayer.setDataSource(musicPath);
					// Prepared synchronously so the duration is known for the progress bar and the
					// label.
					musicPlayer.prepare();
					musicPlayer.setOnCompletionListener(new MusicCompletionListener(this));
					// The maximum is the music length in milliseconds, the same unit
					// updateProgress reads from getCurrentPosition.
					progressBar.setMax(musicPlayer.getDuration());
					// Converted to seconds before formatting, for example 215000 ms gives 215.
					durationView.setText(DimenUtils.formatDuration(musicPlayer.getDuration() / 1000));
					Lyric lyric = new Lyric(lyricPath);
					lyricView.setmLyric(lyric);
				} catch (Exception e) {
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		if (videoPlayer != null) {
			videoPlayer.release();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot schedule again, so onResume creates a new Timer and task.
		progressTask.cancel();
		progressTimer.cancel();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; the setProgress calls from updateProgress also land here with
		// fromUser false.
		if (fromUser) {
			videoPlayer.seekTo(progress);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		progressTimer = new Timer();
		progressTask = new ProgressTimerTask(this);
		// No initial delay, then every 40 ms, which is 25 refreshes a second.
		progressTimer.schedule(progressTask, 0 , 40);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Also called directly by finishRecording, with the surface already present, to build the
		// playback player.
		switch (state) {
		case PREPARE:
			try {
				openCamera();
			} catch (Exception e) {
				Youku.showToast(com.youku.paike.R.string.camera_exception);
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		case PLAY:
			// Any previous player is released before a fresh one is built on the recorded file.
			if (videoPlayer != null) {
				videoPlayer.reset();
				videoPlayer.release();
			}
			videoPlayer = new MediaPlayer();
			try {
				videoPlayer.setDataSource(videoPath);
				videoPlayer.setDisplay(holder);
				videoPlayer.setOnCompletionListener(completionListener);
				videoPlayer.prepare();
				// Setup errors are only logged, leaving the player unprepared.
				videoPlayer.seekTo(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hintView.setText(com.youku.paike.R.string.prepare_to_record);
			seekBar.setProgress(0);
			playOverlay.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// PREPARE releases the camera; RECORD first discards the take through resetToPrepare and
		// then releases the camera; PLAY releases the playback player.
		switch (state) {
		case PREPARE:
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
			break;
		case RECORD:
			resetToPrepare();
			camera.stopPreview();
			camera.release();
			break;
		case PLAY:
			if (videoPlayer != null) {
				videoPlayer.reset();
				videoPlayer.release();
				videoPlayer = null;
			}
			break;
		default:
			break;
		}
	}

	/** Refreshes progress (music progress while recording, video progress during playback). */
	static final int MSG_PROGRESS = 1;
	/** Music finished: recording ends and playback starts. */
	static final int MSG_RECORD_DONE = 2;

	/** Music finished: stops recording, releases the camera, plays back the recorded video. */
	final void finishRecording() {
		// Ignores a record-done message that arrives in any other state, for example after the
		// take was reset.
		if (state != RecordState.RECORD) {
			return;
		}
		// The recorder is stopped before the camera is released, since it is still using the
		// camera.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			recorder.release();
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// State becomes PLAY before surfaceCreated runs, so that call takes the PLAY branch.
		state = RecordState.PLAY;
		lyricView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		seekBar.setVisibility(View.VISIBLE);
		recordButton.setBackgroundResource(R.drawable.record);
		recordButton.setClickable(true);
		surfaceCreated(previewSurface.getHolder());
		// The seek bar's maximum is the take's length in milliseconds, matching the positions set
		// during playback.
		if (videoPlayer != null) {
			seekBar.setMax(videoPlayer.getDuration());
		}
	}

	/** Refreshes the progress bar and the lyrics. */
	final void updateProgress() {
		// While recording, the music position drives both the progress bar and the lyrics; in PLAY
		// the seek bar follows the video only while it is playing.
		if (state == RecordState.RECORD && musicPlayer != null) {
			int position = musicPlayer.getCurrentPosition();
			progressBar.setProgress(position);
			lyricView.setCurrentTime(position);
		} else if (state == RecordState.PLAY && videoPlayer != null && videoPlayer.isPlaying()) {
			seekBar.setProgress(videoPlayer.getCurrentPosition());
		}
	}

	/** Preparing, recording, playing back. */
	enum RecordState {
		PREPARE, RECORD, PLAY
	}

	static class MusicCameraHandler extends Handler {
		private final MusicCameraActivity mActivity;

		MusicCameraHandler(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive once the activity is finishing are dropped, so no views or
			// players are touched then.
			if (mActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_PROGRESS:
				mActivity.updateProgress();
				break;
			case MSG_RECORD_DONE:
				mActivity.finishRecording();
				break;
			default:
				break;
			}
		}
	}

	/** Asks the UI to refresh the progress every 40 ms. */
	static class ProgressTimerTask extends TimerTask {
		private final MusicCameraActivity mActivity;

		ProgressTimerTask(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts a message and leaves view work to the
			// handler.
			mActivity.handler.sendEmptyMessage(MSG_PROGRESS);
		}
	}

	/** When the music finishes, this recording is done too. */
	static class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
		private final MusicCameraActivity mActivity;

		MusicCompletionListener(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Posts to the handler so finishRecording runs on the UI thread.
			mActivity.handler.sendEmptyMessage(MSG_RECORD_DONE);
		}
	}

	/** Playback reached the end: rewinds to the start and shows the play overlay. */
	static class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
		private final MusicCameraActivity mActivity;

		VideoCompletionListener(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The player is rewound, not released, so a tap on the overlay plays it again.
			mp.seekTo(0);
			mActivity.seekBar.setProgress(0);
			mActivity.playOverlay.setVisibility(View.VISIBLE);
		}
	}

	static class StartMusicRunnable implements Runnable {
		private final MusicCameraActivity mActivity;

		StartMusicRunnable(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// The delayed start is skipped when the take was reset or stopped during the delay.
			if (mActivity.state == RecordState.RECORD) {
				mActivity.musicPlayer.start();
			}
		}
	}

	/** Deletes an unwanted recording. */
	static class VideoFileRunnable implements Runnable {
		private final MusicCameraActivity mActivity;
		private final String mPath;

		VideoFileRunnable(MusicCameraActivity activity, String path) {
			mActivity = activity;
			mPath = path;
		}

		@Override
		public void run() {
			File file = new File(mPath);
			// Only a regular file is deleted; a missing path is left alone.
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/** Confirm on back: discards the recorded video and leaves. */
	static class MusicCameraBackDialogListener implements DialogInterface.OnClickListener {
		private final MusicCameraActivity mActivity;

		MusicCameraBackDialogListener(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// A file still being recorded is deleted by resetToPrepare when the screen closes (the
			// preview goes away).
			if (mActivity.state == RecordState.PLAY) {
				// In PLAY the take is complete, so it is deleted here before leaving.
				mActivity.runAsync(mActivity.videoPath);
			}
			mActivity.setResult(RESULT_CANCELED);
			mActivity.finish();
		}
	}

	/** Confirm on cancel: discards this take and prepares again. */
	static class MusicCameraCancelDialogListener implements DialogInterface.OnClickListener {
		private final MusicCameraActivity mActivity;

		MusicCameraCancelDialogListener(MusicCameraActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Deletes the take and returns the controls and camera to PREPARE.
			mActivity.resetToPrepare();
		}
	}
}
