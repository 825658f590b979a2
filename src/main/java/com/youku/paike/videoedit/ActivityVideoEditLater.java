package com.youku.paike.videoedit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.upload.UploadHelper;
import com.youku.paike.upload.UploadManager;
import com.youku.upload.UploadVideo;
import com.youku.paike.users.UserManager;
import com.youku.paike.utils.BitmapUtils;
import com.youku.paike.utils.CommonUtils;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.videoedit.mix.AudioMixer;
import com.youku.paike.videoedit.mix.BgmEditInfo;
import com.youku.paike.videoedit.mix.RecordSegment;
import com.youku.paike.videoedit.music.MusicEditInfo;
import com.youku.paike.widget.CutVideoView;
import com.youku.paike.widget.HorizontalScrollWidget;
import com.youku.paike.widget.MusicItem;
import com.youku.paike.widget.Slider;
import com.youku.paike.widget.SliderBar;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ActivityVideoEditLater extends BaseActivity {

	Button playButton;

	private ViewGroup editorContainer;

	CutVideoView cutVideoView;

	ViewGroup volumePanel;
	Button videoVolumeButton;
	SeekBar videoVolumeSeekBar;
	TextView videoVolumeText;

	HorizontalScrollWidget musicWidgetList;

	BgmPlayer bgmPlayer;

	ViewGroup sliderPanel;

	SliderBar sliderBar;
	ViewGroup sliderOptionOne;
	ViewGroup sliderOptionTwo;
	Button sliderOptionTwoButton;
	ViewGroup sliderOptionThree;
	Button sliderOptionThreeButton;

	ImageView sliderOptionIcon;

	ViewGroup recordPanel;
	Button recordButton;

	ViewGroup recordVolumePanel;
	Button recordVolumeButton;
	SeekBar recordVolumeSeekBar;
	TextView recordVolumeText;

	ViewGroup bgmPanel;

	String sessionId;

	String retaskId;

	ImageView trimThirdIcon;
	ImageView trimEndIcon;

	ImageView leftTrimIcon;

	private HeadsetReceiver headsetReceiver;

	PopupWindow volumeTipPopup;

	View volumeTipView;

	Button volumeTipButton;

	PopupWindow volumeMenuPopup;
	View videoVolumeOption;

	View bgmVolumeOption;

	View recordVolumeOption;

	TextView videoVolumeValue;

	TextView bgmVolumeValue;

	TextView recordVolumeValue;
	TextView startTimeText;

	TextView durationText;

	ViewGroup controlsView;

	Button headsetToggleButton;

	LinearLayout contentLayout;

	BgmPlayer recordMusicPlayer;

	AudioMixer audioMixer;

	String videoPath = null;

	int startTime = -1;
	int endTime = -1;

	private Bitmap frameBitmap = null;
	
	List<Bitmap> frameBitmaps = null;

	int moduleId = -1;

	private Button videoPlayButton;

	private Button saveButton;

	boolean canReset = true;

	boolean profileSaved = false;

	boolean fromCamera;

	String filePath;

	String newFilePath;

	EditProfile editProfile;

	Intent intentData;
	boolean fromCamera8s;
	volatile Slider sliderOne;
	volatile Slider sliderTwo;
	volatile Slider sliderThree;

	String audioPathOne;
	String audioPathTwo;

	boolean modified = false;

	float defaultVolume = 0.0f;

	RelativeLayout.LayoutParams layoutParams = null;

	int zeroCounter = 0;

	private boolean firstResume = true;

	private View playerContainerView;

	AudioManager audioManager = null;
	boolean busy = false;
	private boolean waiting = false;
	private boolean handled = false;
	private final int moduleType = 1;

	Runnable muteTask = new MuteVolumeTask(this);

	volatile boolean playing = false;

	/**
	 * Only the video and background-music players are muted; the stored volume fields keep their
	 * values.
	 */
	public final void muteVolumes() {
		if (cutVideoView != null && cutVideoView.mediaPlayer != null) {
			cutVideoView.mediaPlayer.setVolume(0.0f, 0.0f);
		}

		if (bgmPlayer != null) {
			bgmPlayer.setVolume(0.0f);
		}

	}

	public final void restoreVolumes() {
		if (cutVideoView != null && cutVideoView.mediaPlayer != null) {
			// This restores the stored levels after muteVolumes. The record player and the mixer
			// are not touched.
			cutVideoView.mediaPlayer.setVolume(videoVolume, videoVolume);
		}

		if (bgmPlayer != null) {
			bgmPlayer.setVolume(bgmVolume);
		}
	}

	/**
	 * These flags are volatile because background tasks started from this activity read them.
	 */
	volatile boolean paused = false;
	volatile boolean volumeEnabled = true;

	float videoVolume = 0.5f;
	float bgmVolume = 0.5f;
	float recordVolume = 0.5f;

	int currentIndex = -1;
	int previousIndex = -1;

	volatile float currentPosition = 0.0f;

	int startOffset = 0;
	int endOffset = 0;

	Handler messageHandler = new EditHandler(this);

	boolean firstPlay = true;

	Runnable hideControlsTask = new HideControlsTask(this);

	public final void showControls() {
		// The pending hide is removed first, so only one is ever queued, and the controls hide
		// 3000 ms after the last show.
		controlsView.removeCallbacks(hideControlsTask);
		controlsView.setVisibility(View.VISIBLE);
		controlsView.postDelayed(hideControlsTask, 3000);
	}

	public final void hideControls() {
		// This cancels a pending auto-hide so it cannot fire after an explicit hide.
		controlsView.removeCallbacks(hideControlsTask);
		controlsView.setVisibility(View.INVISIBLE);
	}

	static void showConfirmDialog(ActivityVideoEditLater activity) {
		DialogUtils.createBuilder((Context) activity).setTitle(2131492903).setMessage(2131493596)
				.setPositiveButton(2131492866, new ConfirmDialogPositiveListener(activity))
				.setNegativeButton(2131493597, new ConfirmDialogNegativeListener(activity))
				.setCancelable(true).show();
	}

	/**
	 * Like the other static helpers here, this returns the value it assigned.
	 */
	static boolean setProfileSaved(ActivityVideoEditLater activity) {
		activity.profileSaved = true;
		return true;
	}

	/**
	 * Records the chosen music and the recorded segments in the edit profile and
	 * returns the path of the file the edit is written to.
	 */
	static String buildEditProfile(ActivityVideoEditLater activity) {
		// The output path stays at filePath when an EditProfile came in with the intent. It
		// switches to newFilePath only when the profile is created here, and both the music and
		// the record entries then share that one path.
		String outputPath = activity.filePath;
		if (!TextUtils.isEmpty(activity.audioPathOne) || !TextUtils.isEmpty(activity.audioPathTwo)) {
			if (activity.editProfile == null) {
				activity.editProfile = new EditProfile();
				outputPath = activity.newFilePath;
			}
			MusicEditInfo musicInfo = new MusicEditInfo();
			musicInfo.sourcePath = activity.filePath;
			musicInfo.assetName = activity.audioPathOne;
			musicInfo.musicPath = activity.audioPathTwo;
			musicInfo.outputPath = outputPath;
			musicInfo.videoVolume = activity.videoVolume;
			musicInfo.bgmVolume = activity.bgmVolume;
			activity.editProfile.addMusicEditInfo(musicInfo);
		}
		List<Slider> sliders = activity.sliderBar.getSliders();
		if (sliders != null && sliders.size() > 0) {
			// This repeats the null check because the music block above may already have created
			// the profile. In that case the record entry is added to the same profile and the
			// output path is left as it is.
			if (activity.editProfile == null) {
				activity.editProfile = new EditProfile();
				outputPath = activity.newFilePath;
			}
			List<RecordSegment> segments = new ArrayList<>();
			for (Slider slider : sliders) {
				RecordSegment segment = new RecordSegment();
				segment.path = slider.tip;
				segment.offset = slider.offset;
				segments.add(segment);
			}
			BgmEditInfo editInfo = new BgmEditInfo();
			editInfo.sourcePath = activity.filePath;
			editInfo.outputPath = outputPath;
			editInfo.segments = segments;
			editInfo.recordVolume = activity.recordVolume;
			editInfo.videoVolume = activity.videoVolume;
			activity.editProfile.addBgmEditInfo(editInfo);
		}
		return outputPath;
	}

	static boolean clearVolumeEnabled(ActivityVideoEditLater activity) {
		activity.volumeEnabled = false;
		return false;
	}

	static UploadVideo createUploadVideo(ActivityVideoEditLater activity, String path, boolean startNow) {
		UploadVideo video = new UploadVideo(UploadHelper.getAccount(activity), path);
		video.setUserId(UserManager.getUserId());
		// The task id is the millisecond clock as text with its first five digits dropped. For
		// example, 1234567890123 becomes "67890123".
		video.setTaskId(("" + System.currentTimeMillis()).substring(5));
		// Trim times are in milliseconds. If both extras were missing, both are -1 and the
		// duration is 0.
		video.setDuration(activity.endTime - activity.startTime);
		if (activity.fromCamera8s) {
			video.setShootType(3);
		}
		// This is checked after fromCamera8s, so when both flags are set the shoot type ends as 1.
		if (activity.fromCamera) {
			video.setShootType(1);
		}
		if (activity.editProfile != null) {
			activity.editProfile.setTaskId(video.getTaskId());
			video.setEditProfile(activity.editProfile);
		}
		if (!startNow) {
			video.setState(1);
		}
		return video;
	}

	static void performTabClick(ActivityVideoEditLater activity, int index) {
		// Indices -1 and 2 are accepted but do nothing; any other value is ignored. The indices
		// match the tags set on the tab icons in onCreate.
		if (index == -1 || index == 0 || index == 1 || index == 2) {
			if (index == 0) {
				activity.leftTrimIcon.performClick();
			} else if (index == 1) {
				activity.trimEndIcon.performClick();
			}
		}
	}

	static void showVolumeTipPopup(ActivityVideoEditLater activity, int x, int y) {
		if (activity.volumeTipPopup == null) {
			activity.volumeTipView = LayoutInflater.from(activity).inflate(2130903210, null);
			activity.volumeTipButton = (Button) activity.volumeTipView.findViewById(2131297304);
			activity.volumeTipButton.setOnClickListener(new VolumeTipClickListener(activity));
			activity.volumeTipPopup = new PopupWindow(activity.volumeTipView, CommonUtils.dip2px(44.0f),
					CommonUtils.dip2px(48.0f), true);
			activity.volumeTipPopup.setBackgroundDrawable(new ColorDrawable(0));
			activity.volumeTipPopup.setOutsideTouchable(true);
			activity.volumeTipPopup.setOnDismissListener(new VolumeTipDismissListener(activity));
		}
		// centre the popup over x without letting it leave the left edge
		int left = x - CommonUtils.dip2px(33.0f) / 2 > 0 ? x - CommonUtils.dip2px(33.0f) / 2 : 0;
		activity.volumeTipPopup.showAtLocation(activity.volumeTipView, 0, left, y);
	}

	static void setDurationText(ActivityVideoEditLater activity, long millis) {
		// Integer division drops the sub-second part, so 5999 ms shows as 5 seconds.
		activity.durationText.setText(CommonUtils.formatTime(millis / 1000L));
	}

	static void showVolumeMenu(ActivityVideoEditLater activity, View anchor, VolumeType type,
			VolumeMenuCallback callback) {
		if (anchor != null && type != null) {
			// The popup and its views are built once and reused. The listeners below are set again
			// on every call, so only the latest callback receives events.
			if (activity.volumeMenuPopup == null) {
				View content = View.inflate(activity, 2130903211, null);
				activity.videoVolumeOption = content.findViewById(2131297305);
				activity.bgmVolumeOption = content.findViewById(2131297308);
				activity.recordVolumeOption = content.findViewById(2131297311);
				activity.videoVolumeValue = (TextView) content.findViewById(2131297307);
				activity.bgmVolumeValue = (TextView) content.findViewById(2131297310);
				activity.recordVolumeValue = (TextView) content.findViewById(2131297313);
				activity.volumeMenuPopup = new PopupWindow(activity);
				activity.volumeMenuPopup.setWidth(CommonUtils.dip2px(90.0f));
				activity.volumeMenuPopup.setHeight(CommonUtils.dip2px(130.0f));
				activity.volumeMenuPopup.setBackgroundDrawable(activity.getResources().getDrawable(2131361795));
				activity.volumeMenuPopup.setFocusable(true);
				activity.volumeMenuPopup.setOutsideTouchable(true);
				activity.volumeMenuPopup.setContentView(content);
			}
			if (type == VolumeType.VIDEO_VOLUME) {
				activity.videoVolumeOption.setSelected(true);
				activity.bgmVolumeOption.setSelected(false);
				activity.recordVolumeOption.setSelected(false);
			} else if (type == VolumeType.BGMUSIC_VOLUME) {
				activity.videoVolumeOption.setSelected(false);
				activity.bgmVolumeOption.setSelected(true);
				activity.recordVolumeOption.setSelected(false);
			} else if (type == VolumeType.RECORD_VOLUME) {
				activity.videoVolumeOption.setSelected(false);
				activity.bgmVolumeOption.setSelected(false);
				activity.recordVolumeOption.setSelected(true);
			}
			// Volumes in 0..1 are shown as whole percents, truncated: 0.567 shows as 56.
			activity.videoVolumeValue.setText("" + (int) (activity.videoVolume * 100.0f));
			activity.bgmVolumeValue.setText("" + (int) (activity.bgmVolume * 100.0f));
			activity.recordVolumeValue.setText("" + (int) (activity.recordVolume * 100.0f));
			activity.volumeMenuPopup.setOnDismissListener(new VolumeMenuDismissListener(activity, callback));
			activity.videoVolumeOption.setOnClickListener(new VideoVolumeOptionListener(activity, callback));
			activity.bgmVolumeOption.setOnClickListener(new BgmVolumeOptionListener(activity, callback));
			activity.recordVolumeOption.setOnClickListener(new RecordVolumeOptionListener(activity, callback));
			// show the menu centred above the anchor
			int xOffset = -((activity.volumeMenuPopup.getWidth() - anchor.getMeasuredWidth()) / 2);
			int yOffset = -(activity.volumeMenuPopup.getHeight() + anchor.getMeasuredHeight()
					+ CommonUtils.dip2px(25.0f));
			activity.volumeMenuPopup.showAsDropDown(anchor, xOffset, yOffset);
		}
	}

	static boolean addUploadTask(UploadVideo video) {
		return UploadManager.getInstance().addTask(video);
	}

	static void showOptionDialog(ActivityVideoEditLater activity) {
		DialogUtils.createBuilder((Context) activity).setTitle(2131492903).setMessage(2131493281)
				.setPositiveButton(2131493285, new OptionDialogPositiveListener(activity))
				.setNegativeButton(2131492867, new OptionDialogNegativeListener(activity))
				.setOnCancelListener(new OptionDialogCancelListener(activity)).setCancelable(true).show();
	}

	static boolean enableReset(ActivityVideoEditLater activity) {
		activity.canReset = true;
		return true;
	}

	static void showChoiceDialog(ActivityVideoEditLater activity) {
		AlertDialog.Builder builder = DialogUtils.createBuilder((Context) activity);
		builder.setTitle(2131492903);
		builder.setMessage(2131493282);
		builder.setPositiveButton(2131493286, new ChoiceDialogPositiveListener(activity));
		builder.setNegativeButton(2131492867, new ChoiceDialogNegativeListener(activity));
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new ChoiceDialogDismissListener(activity));
		dialog.show();
	}

	static String clearAudioPathTwo(ActivityVideoEditLater activity) {
		activity.audioPathTwo = null;
		return null;
	}

	static void pickLocalMusic(ActivityVideoEditLater activity) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.setType("audio/*");
		try {
			// Request code 1 must match the check in onActivityResult. If no app handles
			// GET_CONTENT the call throws, and the selection is reset the same way a cancelled
			// pick is.
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			activity.musicWidgetList.setSelectedWidgetItem(0);
			e.printStackTrace();
		}
	}

	static void removeSlider(ActivityVideoEditLater activity, Slider slider) {
		if (slider != null) {
			// The tag must hold the Integer index of the slider. A missing tag throws on unboxing.
			// The slider leaves the bar at once, while RemoveSliderTask runs on its own thread.
			int index = (Integer) slider.getTag();
			activity.sliderBar.removeSliderAt(index);
			new Thread(new RemoveSliderTask(activity, slider)).start();
		}
	}

	static void setVideoVolume(ActivityVideoEditLater activity, float volume) {
		// Values outside 0..1 are ignored silently, and the current player volume is kept.
		if (!(volume < 0.0f) && !(volume > 1.0f) && activity.cutVideoView != null
				&& activity.cutVideoView.mediaPlayer != null) {
			activity.cutVideoView.mediaPlayer.setVolume(volume, volume);
		}
	}

	static void setBgmVolume(ActivityVideoEditLater activity, float volume) {
		if (!(volume < 0.0f) && !(volume > 1.0f) && activity.bgmPlayer != null) {
			activity.bgmPlayer.setVolume(volume);
		}
	}

	static String createRecordFilePath() {
		String path = null;
		// This returns null when external storage is not mounted. Only the directory is created
		// here; the returned file path is just a name.
		if (Environment.getExternalStorageState().equals("mounted")) {
			path = Environment.getExternalStorageDirectory() + "/example/app/record/" + CommonUtils.createFileName();
			File dir = new File(Environment.getExternalStorageDirectory() + "/example/app/record/");
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
		}
		return path;
	}

	static void setRecordVolume(ActivityVideoEditLater activity, float volume) {
		if (!(volume < 0.0f) && !(volume > 1.0f)) {
			if (activity.audioMixer != null) {
				activity.audioMixer.setVolume(volume, volume);
			}
			if (activity.recordMusicPlayer != null) {
				activity.recordMusicPlayer.setVolume(volume);
			}
		}
	}

	static int clearModuleId(ActivityVideoEditLater activity) {
		activity.moduleId = -1;
		return -1;
	}

	@Override
	public void finish() {
		if (editorContainer != null && cutVideoView != null) {
			editorContainer.removeView(cutVideoView);
		}
		// These releases run again in onDestroy, so BgmPlayer.release and AudioMixer.release are
		// called twice when the activity finishes.
		bgmPlayer.release();
		recordMusicPlayer.release();
		audioMixer.release();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (data != null) {
				String path = null;
				if ("file".equals(data.getScheme())) {
					path = URLDecoder.decode(data.getDataString().substring(7));
				} else {
					Uri uri = data.getData();
					if (uri != null) {
						String[] proj = { MediaStore.Audio.Media.DATA };
						Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				// path can still be null here if the content query returned no row. In that case
				// no player is prepared, but the volume, messages and panels below are still
				// applied and audioPathTwo becomes null.
				MusicTrack track = new MusicTrack(path);
				BgmPlayer player = bgmPlayer;
				float volume = bgmVolume;
				if (!TextUtils.isEmpty(track.path)) {
					if (player.mediaPlayer == null) {
						player.mediaPlayer = new MediaPlayer();
					}
					try {
						player.mediaPlayer.reset();
						// 3 is AudioManager.STREAM_MUSIC.
						player.mediaPlayer.setAudioStreamType(3);
						player.mediaPlayer.setDataSource(track.path);
						player.mediaPlayer.setLooping(true);
						player.mediaPlayer.prepareAsync();
						player.mediaPlayer.setOnPreparedListener(new BgmPreparedListener(player));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				player.setVolume(volume);
				messageHandler.sendEmptyMessage(4);
				messageHandler.sendEmptyMessage(2);
				volumePanel.setVisibility(View.VISIBLE);
				leftTrimIcon.setBackgroundResource(2130838090);
				// A locally picked track replaces any built-in asset, because buildEditProfile
				// writes audioPathOne as assetName and audioPathTwo as musicPath.
				audioPathOne = null;
				audioPathTwo = track.path;
			}
		}
		// A cancelled or failed pick puts the selection back on item 0, which is the first item
		// added to musicWidgetList in onCreate.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			musicWidgetList.setSelectedWidgetItem(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(2130903206);
			videoPath = getIntent().getStringExtra("param_video_path");
			startTime = getIntent().getIntExtra("param_video_start_time", -1);
			endTime = getIntent().getIntExtra("param_video_end_time", -1);
			fromCamera8s = getIntent().getBooleanExtra("key_from_camera_8s", false);
			fromCamera = getIntent().getBooleanExtra("key_from_camera", false);
			sessionId = getIntent().getStringExtra("key_session_id");
			// Later code can use sessionId without a null check, since a missing extra becomes "".
			if (sessionId == null) {
				sessionId = "";
			}
			retaskId = getIntent().getStringExtra("key_retask_id");

			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			mediaMetadataRetriever.setDataSource(videoPath);
			try {
				// getFrameAtTime takes microseconds. The product is computed in int, so a
				// startTime above 2,147,483 ms wraps before it is widened to long.
				// OPTION_PREVIOUS_SYNC takes the nearest sync frame at or before that time.
				frameBitmap = mediaMetadataRetriever.getFrameAtTime(startTime * 1000,
						MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
			} catch (Exception e) {
				frameBitmap = null;
			}

			mediaMetadataRetriever.release();
			moduleId = getIntent().getIntExtra("param_module", -1);
			editProfile = (EditProfile) getIntent().getParcelableExtra("editProfile");
			filePath = getIntent().getStringExtra("file");
			newFilePath = getIntent().getStringExtra("newFilePath");
			canReset = getIntent().getBooleanExtra("canReset", true);

			intentData = getIntent();

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			videoPlayButton = (Button) findViewById(2131297265);
			saveButton = (Button) findViewById(2131297267);

			videoPlayButton.setOnClickListener(new VideoPlayClickListener(this));
			saveButton.setOnClickListener(new SaveClickListener(this));

			durationText = (TextView) findViewById(2131296402);
			playButton = (Button) findViewById(2131297263);

			playButton.setClickable(false);

			editorContainer = (ViewGroup) findViewById(2131297237);
			cutVideoView = (CutVideoView) findViewById(2131297255);
			cutVideoView.setOnPreparedListener(new VideoPreparedListener(this));
			cutVideoView.setOnProgressChangeListener(new VideoProgressListener(this));
			cutVideoView.setOnTouchListener(new VideoTouchListener(this));
			cutVideoView.setBg(frameBitmap);

			cutVideoView.setTrim(startTime, endTime);
			cutVideoView.setVideoPath(videoPath);

			playerContainerView = findViewById(2131297259);

			leftTrimIcon = (ImageView) findViewById(2131297260);
			trimEndIcon = (ImageView) findViewById(2131297261);
			trimThirdIcon = (ImageView) findViewById(2131297291);

			leftTrimIcon.setTag(0);
			trimEndIcon.setTag(1);
			trimThirdIcon.setTag(2);

			TabClickListener tabClickListener = new TabClickListener(this);
			leftTrimIcon.setOnClickListener(tabClickListener);
			trimEndIcon.setOnClickListener(tabClickListener);
			trimThirdIcon.setOnClickListener(tabClickListener);

			volumePanel = (ViewGroup) findViewById(2131297269);
			videoVolumeButton = (Button) findViewById(2131297292);
			videoVolumeSeekBar = (SeekBar) findViewById(2131297293);
			videoVolumeText = (TextView) findViewById(2131297294);

			musicWidgetList = (HorizontalScrollWidget) findViewById(2131297268);

			bgmPlayer = new BgmPlayer(this);
			bgmPlayer.name = "bgmusicMusicPlayer";

			videoVolumeButton.setTag(VolumeType.VIDEO_VOLUME);
			videoVolumeButton.setBackgroundResource(2130838111);
			videoVolumeButton.setSelected(false);
			// The seek bar progress is the volume scaled to the bar maximum; for example, 0.5 with
			// a max of 100 gives 50.
			videoVolumeSeekBar.setProgress((int) (videoVolume * videoVolumeSeekBar.getMax()));
			videoVolumeText.setText((int) (videoVolume * videoVolumeSeekBar.getMax()) + "");
			videoVolumeButton.setOnClickListener(new VideoVolumeButtonListener(this));

			videoVolumeSeekBar.setOnSeekBarChangeListener(new VideoVolumeSeekListener(this));

			MusicItem mixLocal = new MusicItem();
			mixLocal.setIconResource(2130838183);
			mixLocal.applyDefaults();
			mixLocal.setTitleResource(2131493270);

			MusicItem mixNone = new MusicItem();
			mixNone.setIconResource(2130838186);
			mixNone.applyDefaults();
			mixNone.setTitleResource(2131493271);

			MusicItem musicAt = new MusicItem();
			musicAt.setIconResource(2130838184);
			musicAt.setMusicTrack(new MusicTrack("music_mix_dream.mp3"));
			musicAt.applyDefaults();
			musicAt.setTitleResource(2131493272);

			MusicItem musicFun = new MusicItem();
			musicFun.setIconResource(2130838188);
			musicFun.setMusicTrack(new MusicTrack("music_mix_met.mp3"));
			musicFun.applyDefaults();
			musicFun.setTitleResource(2131493273);

			MusicItem musicHello = new MusicItem();
			musicHello.setIconResource(2130838187);
			musicHello.setMusicTrack(new MusicTrack("music_mix_love.mp3"));
			musicHello.applyDefaults();
			musicHello.setTitleResource(2131493274);

			MusicItem musicHelloPlus = new MusicItem();
			musicHelloPlus.setIconResource(2130838189);
			musicHelloPlus.setMusicTrack(new MusicTrack("music_mix_rock.mp3"));
			musicHelloPlus.applyDefaults();
			musicHelloPlus.setTitleResource(2131493275);

			MusicItem musicSomething = new MusicItem();
			musicSomething.setIconResource(2130838182);
			musicSomething.setMusicTrack(new MusicTrack("music_mix_cute.mp3"));
			musicSomething.applyDefaults();
			musicSomething.setTitleResource(2131493276);

			MusicItem musicWelcome = new MusicItem();
			musicWelcome.setIconResource(2130838191);
			musicWelcome.setMusicTrack(new MusicTrack("music_mix_story.mp3"));
			musicWelcome.applyDefaults();
			musicWelcome.setTitleResource(2131493277);

			MusicItem musicSad = new MusicItem();
			musicSad.setIconResource(2130838190);
			musicSad.setMusicTrack(new MusicTrack("music_mix_sad.mp3"));
			musicSad.applyDefaults();
			musicSad.setTitleResource(2131493278);

			MusicItem musicFlash = new MusicItem();
			musicFlash.setIconResource(2130838181);
			musicFlash.setMusicTrack(new MusicTrack("music_mix_childhood.mp3"));
			musicFlash.applyDefaults();
			musicFlash.setTitleResource(2131493279);

			MusicItem musicFunny = new MusicItem();
			musicFunny.setIconResource(2130838185);
			musicFunny.setMusicTrack(new MusicTrack("music_mix_feeling.mp3"));
			musicFunny.applyDefaults();
			musicFunny.setTitleResource(2131493280);

			// The order sets the widget indices: 0 is the local-music item and 1 is the no-music
			// item, followed by the bundled tracks.
			musicWidgetList.addWidgetItem(mixLocal);
			musicWidgetList.addWidgetItem(mixNone);
			musicWidgetList.addWidgetItem(musicAt);
			musicWidgetList.addWidgetItem(musicFun);
			musicWidgetList.addWidgetItem(musicHello);
			musicWidgetList.addWidgetItem(musicHelloPlus);
			musicWidgetList.addWidgetItem(musicSomething);
			musicWidgetList.addWidgetItem(musicWelcome);
			musicWidgetList.addWidgetItem(musicSad);
			musicWidgetList.addWidgetItem(musicFlash);
			musicWidgetList.addWidgetItem(musicFunny);
			musicWidgetList.setOnWidgetSelectedListener(new MusicSelectedListener(this));

			sliderPanel = (ViewGroup) findViewById(2131297277);
			sliderBar = (SliderBar) findViewById(2131297278);
			sliderOptionOne = (ViewGroup) findViewById(2131297279);
			sliderOptionTwo = (ViewGroup) findViewById(2131297280);
			sliderOptionTwoButton = (Button) findViewById(2131297281);
			sliderOptionThree = (ViewGroup) findViewById(2131297282);
			sliderOptionThreeButton = (Button) findViewById(2131297283);

			sliderOptionIcon = (ImageView) findViewById(2131297284);

			recordPanel = (ViewGroup) findViewById(2131297285);
			recordButton = (Button) findViewById(2131297286);

			recordVolumePanel = (ViewGroup) findViewById(2131297287);
			recordVolumeButton = (Button) findViewById(2131297295);
			recordVolumeSeekBar = (SeekBar) findViewById(2131297296);
			recordVolumeText = (TextView) findViewById(2131297297);

			bgmPanel = (ViewGroup) findViewById(2131297288);

			startTimeText = (TextView) findViewById(2131297289);
			controlsView = (ViewGroup) findViewById(2131297290);

			headsetToggleButton = (Button) findViewById(2131297266);
			headsetToggleButton.setSelected(false);
			// This sets the starting state only; HeadsetReceiver, registered below, follows later
			// plug events.
			if (audioManager.isWiredHeadsetOn()) {
				headsetToggleButton.setSelected(true);
			}

			recordMusicPlayer = new BgmPlayer(this);
			recordMusicPlayer.name = "recordMusicPlayer";
			audioMixer = AudioMixer.getInstance();

			headsetToggleButton.setOnClickListener(new HeadsetToggleListener(this));

			sliderBar.setSliderAutoDragListener(new SliderDragListener(this));

			recordVolumeButton.setTag(VolumeType.VIDEO_VOLUME);
			recordVolumeButton.setBackgroundResource(2130838111);
			recordVolumeButton.setSelected(false);
			recordVolumeSeekBar.setProgress((int) (videoVolume * recordVolumeSeekBar.getMax()));
			recordVolumeText.setText((int) (videoVolume * recordVolumeSeekBar.getMax()) + "");
			recordVolumeButton.setOnClickListener(new RecordVolumeButtonListener(this));
			recordVolumeSeekBar.setOnSeekBarChangeListener(new RecordVolumeSeekListener(this));

			sliderOptionTwoButton.setSelected(false);
			sliderOptionTwo.setOnClickListener(new SliderOptionTwoListener(this));

			sliderOptionThreeButton.setSelected(false);
			sliderOptionThree.setOnClickListener(new SliderOptionThreeListener(this));

			recordButton.setSelected(false);
			recordPanel.setOnClickListener(new RecordPanelClickListener(this));

			sliderBar.getPointerView().setOnTouchListener(new PointerTouchListener(this));

			contentLayout = (LinearLayout) findViewById(2131297241);
			// This is posted so that LayoutInitTask runs after contentLayout has been laid out.
			contentLayout.post(new LayoutInitTask(this));

			// The receiver is registered at most once and unregistered in onDestroy.
			if (headsetReceiver == null) {
				headsetReceiver = new HeadsetReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				registerReceiver(headsetReceiver, filter);
			}
		} catch (Throwable thrown) {
			// The original throwable is rethrown unchanged, checked or not, so onCreate fails
			// exactly as if it were not wrapped.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bgmPlayer.release();
		recordMusicPlayer.release();
		audioMixer.release();
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
		// Unless the profile was saved, each recorded segment file named by a slider tip is
		// deleted, each on its own thread. Sliders with an empty tip are skipped.
		if (!profileSaved) {
			List<Slider> sliders = sliderBar.getSliders();
			int size = sliders.size();
			for (int i = 0; i < size; i++) {
				Slider slider = sliders.get(i);
				String tip = slider.tip;
				if (!TextUtils.isEmpty(tip)) {
					new Thread(new DeleteFileTask(this, tip)).start();
				}
			}
		}
		
		// frameBitmap is also the video background set in onCreate and onResume, so it is recycled
		// only here, at the end of the activity's life.
		BitmapUtils.recycle(frameBitmap);
		
		if(null != frameBitmaps && frameBitmaps.size()>0){
			for(Bitmap mBitmap : frameBitmaps){
				BitmapUtils.recycle(mBitmap);
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is still passed to super, so default back handling runs after the click.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			videoPlayButton.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Message 3 is sent only while the video is actually playing. The paused flag is set
		// either way.
		if (cutVideoView.isPlaying()) {
			messageHandler.sendEmptyMessage(3);
		}
	}

	private boolean resumeStarted = false;

	@Override
	protected void onResume() {
		super.onResume();

		// ResumeTask is started on a background thread only once per activity instance, not on
		// every resume.
		if (!resumeStarted) {
			resumeStarted = true;
			new Thread(new ResumeTask(this)).start();
		}

		if (cutVideoView != null && !cutVideoView.isPlaying()) {
			playButton.setVisibility(View.VISIBLE);
		}
		paused = false;
		// The first frame is already set through setBg in onCreate, so it is reapplied as
		// background only on later resumes.
		if (!firstResume && frameBitmap != null) {
			cutVideoView.setBackgroundDrawable(new BitmapDrawable(frameBitmap));
		}
		if (firstResume) {
			// This is posted so that it runs after the first layout pass, and it runs only on the
			// first resume.
			playerContainerView.post(new ShowControlsTask(this));
		}
		if (firstResume) {
			firstResume = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void initView() {

	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
