/*
 * A screen for adding background music and voice-over segments to a trimmed video, setting three
 * volumes, and handing the result to an upload queue. onCreate reads the video path, the trim
 * window and any earlier edit state from the launching intent. It then attaches small static
 * listener classes, each holding the activity, to the views and fills the music list; work that
 * needs sizes runs later from posted tasks and a one-shot layout listener. Playback goes through
 * startPlayback and pausePlayback, with handler messages running pause, replay and show-controls
 * on the main thread. Saving folds the chosen music and the recorded sliders into an EditProfile,
 * queues an UploadVideo and opens the upload screen.
 */
package com.youku.paike.videoedit;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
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
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.upload.UploadHelper;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.upload.ui.ActivityUpload;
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

/**
 * Editing state lives in package-visible fields, so the static nested listeners and static helpers
 * below reach it through the activity reference they hold rather than as inner classes.
 */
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

	/**
	 * Comes from the "param_video_path" extra; used for the first frame, the slider strip, and as
	 * the upload path when buildEditProfile returns null.
	 */
	String videoPath = null;

	/**
	 * Trim window in milliseconds from the intent, -1 when absent; callers clamp with Math.max(0,
	 * startTime) or a startTime > 0 test, so -1 acts as zero when seeking.
	 */
	int startTime = -1;
	int endTime = -1;

	/**
	 * Frame at the trim start; set as the video view background at creation and again on later
	 * resumes, and recycled in onDestroy.
	 */
	private Bitmap frameBitmap = null;
	
	/**
	 * Filled by buildFrameStrip on a worker thread; stays null if the strip was never built, which
	 * onDestroy checks before recycling.
	 */
	List<Bitmap> frameBitmaps = null;

	/**
	 * Tab to open first, from the "param_module" extra; LayoutInitTask uses it once and then
	 * resets it to -1.
	 */
	int moduleId = -1;

	private Button videoPlayButton;

	private Button saveButton;

	/**
	 * Guard for the delete-segment dialog: SliderOptionThreeListener clears it before showing the
	 * dialog and ChoiceDialogDismissListener sets it again, so repeated taps open one dialog at a
	 * time.
	 */
	boolean canReset = true;

	/**
	 * Set once an upload task has been queued; while false, onDestroy deletes the recorded segment
	 * files.
	 */
	boolean profileSaved = false;

	/**
	 * Both flags pick the shoot type in createUploadVideo; when both are set, fromCamera is
	 * checked last and its value wins.
	 */
	boolean fromCamera;

	/**
	 * buildEditProfile writes to filePath when an EditProfile already exists, and to newFilePath
	 * when it has to create the profile itself.
	 */
	String filePath;

	String newFilePath;

	EditProfile editProfile;

	Intent intentData;
	boolean fromCamera8s;
	volatile Slider sliderOne;
	volatile Slider sliderTwo;
	volatile Slider sliderThree;

	/**
	 * audioPathOne holds a built-in asset name and audioPathTwo a local file path; each code path
	 * that sets one clears the other, and stopBgm clears both, so startPlayback starts music only
	 * while one of them is set.
	 */
	String audioPathOne;
	String audioPathTwo;

	/**
	 * Set by music choice, volume changes and recording; the back and save buttons show their
	 * dialogs only when it is true.
	 */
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

	/**
	 * True between startPlayback and pausePlayback; BgmPreparedListener reads it to decide whether
	 * music that finishes preparing should start at once.
	 */
	volatile boolean playing = false;

	/**
	 * Silences the video and background music players without touching videoVolume or bgmVolume,
	 * so restoreVolumes can bring the stored levels back; the voice-over player and mixer are not
	 * affected.
	 */
	public final void muteVolumes() {
		if (cutVideoView != null && cutVideoView.mediaPlayer != null) {
			cutVideoView.mediaPlayer.setVolume(0.0f, 0.0f);
		}

		if (bgmPlayer != null) {
			bgmPlayer.setVolume(0.0f);
		}

	}

	/**
	 * Re-applies the stored levels; each player is skipped while it has no MediaPlayer, and the
	 * level is applied again when one is prepared.
	 */
	public final void restoreVolumes() {
		if (cutVideoView != null && cutVideoView.mediaPlayer != null) {
			cutVideoView.mediaPlayer.setVolume(videoVolume, videoVolume);
		}

		if (bgmPlayer != null) {
			bgmPlayer.setVolume(bgmVolume);
		}
	}

	/**
	 * volumeEnabled is false while a segment records without headphone monitoring; startPlayback
	 * then mutes instead of restoring the levels.
	 */
	volatile boolean paused = false;
	volatile boolean volumeEnabled = true;

	/**
	 * Levels run from 0 to 1 and start at 0.5; a seek bar shows level times its max, so 0.5 with a
	 * max of 100 shows 50.
	 */
	float videoVolume = 0.5f;
	float bgmVolume = 0.5f;
	float recordVolume = 0.5f;

	int currentIndex = -1;
	int previousIndex = -1;

	/**
	 * Last position reported by VideoProgressListener, in milliseconds.
	 */
	volatile float currentPosition = 0.0f;

	int startOffset = 0;
	int endOffset = 0;

	/**
	 * Created with the activity, on the main thread, so its messages run on the main thread where
	 * the views and players are used.
	 */
	Handler messageHandler = new EditHandler(this);

	/**
	 * Lets VideoPreparedListener seek to the trim start on the first prepare only.
	 */
	boolean firstPlay = true;

	Runnable hideControlsTask = new HideControlsTask(this);

	/**
	 * The pending hide is removed before re-posting, so the controls stay for a full 3000 ms after
	 * the latest call instead of hiding on an older timer.
	 */
	public final void showControls() {
		controlsView.removeCallbacks(hideControlsTask);
		controlsView.setVisibility(View.VISIBLE);
		controlsView.postDelayed(hideControlsTask, 3000);
	}

	public final void hideControls() {
		controlsView.removeCallbacks(hideControlsTask);
		controlsView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Discard dialog: the positive button finishes the activity; the negative button and a cancel
	 * only close the dialog.
	 */
	static void showConfirmDialog(ActivityVideoEditLater activity) {
		DialogUtils.createBuilder((Context) activity).setTitle(R.string.edit_dialog_title).setMessage(R.string.edit_discard_message)
				.setPositiveButton(R.string.edit_dialog_confirm, new ConfirmDialogPositiveListener(activity))
				.setNegativeButton(R.string.edit_dialog_keep, new ConfirmDialogNegativeListener(activity))
				.setCancelable(true).show();
	}

	static boolean setProfileSaved(ActivityVideoEditLater activity) {
		activity.profileSaved = true;
		return true;
	}

	/**
	 * Records the chosen music and the recorded segments in the edit profile and
	 * returns the path of the file the edit is written to.
	 */
	static String buildEditProfile(ActivityVideoEditLater activity) {
		// outputPath starts as filePath and switches to newFilePath only in the branch that
		// creates the EditProfile. Example: no profile passed in and a track chosen, so a profile
		// is created and both the music and the voice-over info write to newFilePath. With no
		// music and no sliders the profile is left as it is and filePath is returned.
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
		// Each slider becomes a RecordSegment holding its recording file (tip) and its offset, the
		// clip time in milliseconds taken from timeAtBar when recording started.
		List<Slider> sliders = activity.sliderBar.getSliders();
		if (sliders != null && sliders.size() > 0) {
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

	/**
	 * startNow false leaves the task in state 1; saveAndUpload passes true, so the task keeps its
	 * default state.
	 */
	static UploadVideo createUploadVideo(ActivityVideoEditLater activity, String path, boolean startNow) {
		UploadVideo video = new UploadVideo(UploadHelper.getAccount(activity), path);
		video.setUserId(UserManager.getUserId());
		// Task id is the millisecond clock as text with its first five characters dropped; a
		// 13-digit value keeps its last 8 digits.
		video.setTaskId(("" + System.currentTimeMillis()).substring(5));
		// With both trim ends absent, -1 minus -1 gives a duration of 0.
		video.setDuration(activity.endTime - activity.startTime);
		if (activity.fromCamera8s) {
			video.setShootType(3);
		}
		if (activity.fromCamera) {
			video.setShootType(1);
		}
		// The profile is given the same task id as the video before it is attached.
		if (activity.editProfile != null) {
			activity.editProfile.setTaskId(video.getTaskId());
			video.setEditProfile(activity.editProfile);
		}
		if (!startNow) {
			video.setState(1);
		}
		return video;
	}

	/**
	 * Only 0 and 1 lead to a click, on the music tab or the voice-over tab; -1 and 2 pass the
	 * first test and do nothing, and any other index is ignored.
	 */
	static void performTabClick(ActivityVideoEditLater activity, int index) {
		if (index == -1 || index == 0 || index == 1 || index == 2) {
			if (index == 0) {
				activity.leftTrimIcon.performClick();
			} else if (index == 1) {
				activity.trimEndIcon.performClick();
			}
		}
	}

	/**
	 * The tip popup is built on the first call and reused; it is focusable and dismisses on an
	 * outside touch, and its dismiss listener syncs the tip button with the headset toggle.
	 */
	static void showVolumeTipPopup(ActivityVideoEditLater activity, int x, int y) {
		if (activity.volumeTipPopup == null) {
			activity.volumeTipView = LayoutInflater.from(activity).inflate(R.layout.videoedit_volume_tip, null);
			activity.volumeTipButton = (Button) activity.volumeTipView.findViewById(R.id.edit_later_volume_tip_button);
			activity.volumeTipButton.setOnClickListener(new VolumeTipClickListener(activity));
			activity.volumeTipPopup = new PopupWindow(activity.volumeTipView, CommonUtils.dip2px(44.0f),
					CommonUtils.dip2px(48.0f), true);
			activity.volumeTipPopup.setBackgroundDrawable(new ColorDrawable(0));
			activity.volumeTipPopup.setOutsideTouchable(true);
			activity.volumeTipPopup.setOnDismissListener(new VolumeTipDismissListener(activity));
		}
		// centre the popup over x without letting it leave the left edge
		int left = x - CommonUtils.dip2px(33.0f) / 2 > 0 ? x - CommonUtils.dip2px(33.0f) / 2 : 0;
		// Example at density 2: 33 dp is 66 px, so x = 20 gives 20 - 33 < 0 and the popup is shown
		// at left 0.
		activity.volumeTipPopup.showAtLocation(activity.volumeTipView, 0, left, y);
	}

	/**
	 * Milliseconds are cut to whole seconds before formatting, so 61999 ms shows as 61 seconds.
	 */
	static void setDurationText(ActivityVideoEditLater activity, long millis) {
		activity.durationText.setText(CommonUtils.formatTime(millis / 1000L));
	}

	/**
	 * A null anchor or type returns without showing anything. The views are looked up once and the
	 * popup is reused, but the listeners are set again on each show, so the latest callback
	 * receives the choice.
	 */
	static void showVolumeMenu(ActivityVideoEditLater activity, View anchor, VolumeType type,
			VolumeMenuCallback callback) {
		if (anchor != null && type != null) {
			if (activity.volumeMenuPopup == null) {
				View content = View.inflate(activity, R.layout.videoedit_volume_menu, null);
				activity.videoVolumeOption = content.findViewById(R.id.edit_later_menu_video);
				activity.bgmVolumeOption = content.findViewById(R.id.edit_later_menu_bgm);
				activity.recordVolumeOption = content.findViewById(R.id.edit_later_menu_record);
				activity.videoVolumeValue = (TextView) content.findViewById(R.id.edit_later_menu_video_value);
				activity.bgmVolumeValue = (TextView) content.findViewById(R.id.edit_later_menu_bgm_value);
				activity.recordVolumeValue = (TextView) content.findViewById(R.id.edit_later_menu_record_value);
				activity.volumeMenuPopup = new PopupWindow(activity);
				activity.volumeMenuPopup.setWidth(CommonUtils.dip2px(90.0f));
				activity.volumeMenuPopup.setHeight(CommonUtils.dip2px(130.0f));
				activity.volumeMenuPopup.setBackgroundDrawable(activity.getResources().getDrawable(R.color.choose_camera_bg));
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
			// Levels show as whole percentages, truncated: 0.557 shows as 55.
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
			// showAsDropDown places the popup below the anchor, so the negative y offset lifts it
			// by its own height, the anchor height and 25 dp. Example: a 180 px popup over a 60 px
			// anchor gives an x offset of -60.
			activity.volumeMenuPopup.showAsDropDown(anchor, xOffset, yOffset);
		}
	}

	/**
	 * The manager's answer decides the flow: saveAndUpload stops and stays on screen when this
	 * returns false.
	 */
	static boolean addUploadTask(UploadVideo video) {
		return UploadManager.getInstance().addTask(video);
	}

	/**
	 * Only the positive button saves; the negative button and a cancel both just close the dialog.
	 */
	static void showOptionDialog(ActivityVideoEditLater activity) {
		DialogUtils.createBuilder((Context) activity).setTitle(R.string.edit_dialog_title).setMessage(R.string.edit_upload_message)
				.setPositiveButton(R.string.edit_upload_confirm, new OptionDialogPositiveListener(activity))
				.setNegativeButton(R.string.edit_dialog_cancel, new OptionDialogNegativeListener(activity))
				.setOnCancelListener(new OptionDialogCancelListener(activity)).setCancelable(true).show();
	}

	static boolean enableReset(ActivityVideoEditLater activity) {
		activity.canReset = true;
		return true;
	}

	/**
	 * The dismiss listener goes on the built dialog, so it runs however the dialog closes
	 * (confirm, cancel button or back), and canReset is restored in each case.
	 */
	static void showChoiceDialog(ActivityVideoEditLater activity) {
		AlertDialog.Builder builder = DialogUtils.createBuilder((Context) activity);
		builder.setTitle(R.string.edit_dialog_title);
		builder.setMessage(R.string.edit_delete_record_message);
		builder.setPositiveButton(R.string.edit_delete_record_confirm, new ChoiceDialogPositiveListener(activity));
		builder.setNegativeButton(R.string.edit_dialog_cancel, new ChoiceDialogNegativeListener(activity));
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new ChoiceDialogDismissListener(activity));
		dialog.show();
	}

	static String clearAudioPathTwo(ActivityVideoEditLater activity) {
		activity.audioPathTwo = null;
		return null;
	}

	/**
	 * Request code 1 is the one onActivityResult handles. If starting the picker fails, the music
	 * list selection goes back to item 0.
	 */
	static void pickLocalMusic(ActivityVideoEditLater activity) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.GET_CONTENT");
		intent.setType("audio/*");
		try {
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			activity.musicWidgetList.setSelectedWidgetItem(0);
			e.printStackTrace();
		}
	}

	/**
	 * The slider's tag must hold its Integer index on the bar; a null tag would fail on unboxing,
	 * which is why startRecording checks the tag first. The bar is updated on the calling thread
	 * and the file is deleted on a new thread, off the main thread.
	 */
	static void removeSlider(ActivityVideoEditLater activity, Slider slider) {
		if (slider != null) {
			int index = (Integer) slider.getTag();
			activity.sliderBar.removeSliderAt(index);
			new Thread(new RemoveSliderTask(activity, slider)).start();
		}
	}

	/**
	 * Applies only; levels outside 0 to 1 are ignored here, and storing the level is left to
	 * applyVolume.
	 */
	static void setVideoVolume(ActivityVideoEditLater activity, float volume) {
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

	/**
	 * Returns null when external storage is not mounted ("mounted" is the value of
	 * Environment.MEDIA_MOUNTED), and startRecording gives up on null. The record directory is
	 * created if missing.
	 */
	static String createRecordFilePath() {
		String path = null;
		if (Environment.getExternalStorageState().equals("mounted")) {
			path = Environment.getExternalStorageDirectory() + "/example/app/record/" + CommonUtils.createFileName();
			File dir = new File(Environment.getExternalStorageDirectory() + "/example/app/record/");
			if (!dir.exists() || !dir.isDirectory()) {
				dir.mkdirs();
			}
		}
		return path;
	}

	/**
	 * Applies the level both to the mixer, for a segment being recorded, and to the preview
	 * player.
	 */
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

	/**
	 * The video view leaves its container before the players are released; BgmPlayer.release nulls
	 * its player, so the second release in onDestroy does nothing for those two.
	 */
	@Override
	public void finish() {
		if (editorContainer != null && cutVideoView != null) {
			editorContainer.removeView(cutVideoView);
		}
		bgmPlayer.release();
		recordMusicPlayer.release();
		audioMixer.release();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1, the local music picker, is handled.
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
						// An empty cursor leaves path null; the cursor is closed either way.
						if (cursor != null && cursor.moveToNext()) {
							path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						}
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				MusicTrack track = new MusicTrack(path);
				BgmPlayer player = bgmPlayer;
				float volume = bgmVolume;
				// A null or empty path skips preparing, but the UI below still switches to local
				// music with audioPathTwo null.
				if (!TextUtils.isEmpty(track.path)) {
					if (player.mediaPlayer == null) {
						player.mediaPlayer = new MediaPlayer();
					}
					try {
						player.mediaPlayer.reset();
						player.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.mediaPlayer.setDataSource(track.path);
						player.mediaPlayer.setLooping(true);
						player.mediaPlayer.prepareAsync();
						player.mediaPlayer.setOnPreparedListener(new BgmPreparedListener(player));
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						path = null;
					} catch (SecurityException e) {
						e.printStackTrace();
						path = null;
					} catch (IllegalStateException e) {
						e.printStackTrace();
						path = null;
					} catch (IOException e) {
						e.printStackTrace();
						path = null;
					}
				}
				player.setVolume(volume);
				// Both messages run after this method returns, in order: replay from the start,
				// then show the controls.
				messageHandler.sendEmptyMessage(4);
				messageHandler.sendEmptyMessage(2);
				volumePanel.setVisibility(View.VISIBLE);
				leftTrimIcon.setBackgroundResource(R.drawable.edit_tab_music_local);
				audioPathOne = null;
				audioPathTwo = path;
			}
		}
		// A cancelled or failed pick returns the music list to item 0.
		if (requestCode == 1 && resultCode != RESULT_OK) {
			musicWidgetList.setSelectedWidgetItem(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The catch rethrows the same throwable unchanged through sneakyThrow, so failures surface
		// just as they would without the wrapper.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_videoedit_later);
			videoPath = getIntent().getStringExtra("param_video_path");
			startTime = getIntent().getIntExtra("param_video_start_time", -1);
			endTime = getIntent().getIntExtra("param_video_end_time", -1);
			fromCamera8s = getIntent().getBooleanExtra("key_from_camera_8s", false);
			fromCamera = getIntent().getBooleanExtra("key_from_camera", false);
			sessionId = getIntent().getStringExtra("key_session_id");
			if (sessionId == null) {
				sessionId = "";
			}
			retaskId = getIntent().getStringExtra("key_retask_id");

			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			// Set outside the inner try: an unreadable video path throws out of onCreate, while a
			// failed frame grab only leaves the background null.
			mediaMetadataRetriever.setDataSource(videoPath);
			try {
				// getFrameAtTime takes microseconds. The product is computed in long, so it
				// does not wrap for late start times.
				// OPTION_PREVIOUS_SYNC takes the nearest sync frame at or before that time.
				frameBitmap = mediaMetadataRetriever.getFrameAtTime(startTime * 1000L,
						MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
			} catch (Exception e) {
				frameBitmap = null;
			}

			mediaMetadataRetriever.release();
			moduleId = getIntent().getIntExtra("param_module", -1);
			// May be null when the caller passed no profile; buildEditProfile creates one if
			// needed.
			editProfile = (EditProfile) getIntent().getParcelableExtra("editProfile");
			filePath = getIntent().getStringExtra("file");
			newFilePath = getIntent().getStringExtra("newFilePath");
			canReset = getIntent().getBooleanExtra("canReset", true);

			intentData = getIntent();

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			videoPlayButton = (Button) findViewById(R.id.edit_later_back);
			saveButton = (Button) findViewById(R.id.edit_later_save);

			videoPlayButton.setOnClickListener(new VideoPlayClickListener(this));
			saveButton.setOnClickListener(new SaveClickListener(this));

			durationText = (TextView) findViewById(R.id.edit_later_duration);
			playButton = (Button) findViewById(R.id.edit_later_play);

			// Stays unclickable until VideoPreparedListener runs; VideoTouchListener checks this,
			// so taps before the video is prepared are ignored.
			playButton.setClickable(false);

			editorContainer = (ViewGroup) findViewById(R.id.edit_later_editor);
			cutVideoView = (CutVideoView) findViewById(R.id.edit_later_video);
			cutVideoView.setOnPreparedListener(new VideoPreparedListener(this));
			cutVideoView.setOnProgressChangeListener(new VideoProgressListener(this));
			cutVideoView.setOnTouchListener(new VideoTouchListener(this));
			cutVideoView.setBg(frameBitmap);

			cutVideoView.setTrim(startTime, endTime);
			cutVideoView.setVideoPath(videoPath);

			playerContainerView = findViewById(R.id.edit_later_player);

			leftTrimIcon = (ImageView) findViewById(R.id.edit_later_tab_music);
			trimEndIcon = (ImageView) findViewById(R.id.edit_later_tab_record);
			trimThirdIcon = (ImageView) findViewById(R.id.edit_later_tab_volume);

			// The tags are the tab indexes TabClickListener hands to selectTab: 0 music, 1
			// voice-over, 2 volume.
			leftTrimIcon.setTag(0);
			trimEndIcon.setTag(1);
			trimThirdIcon.setTag(2);

			TabClickListener tabClickListener = new TabClickListener(this);
			leftTrimIcon.setOnClickListener(tabClickListener);
			trimEndIcon.setOnClickListener(tabClickListener);
			trimThirdIcon.setOnClickListener(tabClickListener);

			volumePanel = (ViewGroup) findViewById(R.id.edit_later_volume_panel);
			videoVolumeButton = (Button) findViewById(R.id.edit_later_video_volume_button);
			videoVolumeSeekBar = (SeekBar) findViewById(R.id.edit_later_video_volume_seek);
			videoVolumeText = (TextView) findViewById(R.id.edit_later_video_volume_text);

			musicWidgetList = (HorizontalScrollWidget) findViewById(R.id.edit_later_music_list);

			bgmPlayer = new BgmPlayer(this);
			bgmPlayer.name = "bgmusicMusicPlayer";

			// The button's tag is the VolumeType the video seek bar currently edits; it starts on
			// the video level.
			videoVolumeButton.setTag(VolumeType.VIDEO_VOLUME);
			videoVolumeButton.setBackgroundResource(R.drawable.edit_volume_button);
			videoVolumeButton.setSelected(false);
			// Example: level 0.5 with a max of 100 gives progress and text 50.
			videoVolumeSeekBar.setProgress((int) (videoVolume * videoVolumeSeekBar.getMax()));
			videoVolumeText.setText((int) (videoVolume * videoVolumeSeekBar.getMax()) + "");
			videoVolumeButton.setOnClickListener(new VideoVolumeButtonListener(this));

			videoVolumeSeekBar.setOnSeekBarChangeListener(new VideoVolumeSeekListener(this));

			// The list order matters to MusicSelectedListener: id 0 opens the local picker, and
			// items with no MusicTrack, such as the first two, stop the music. Built-in items
			// carry an asset file name.
			MusicItem mixLocal = new MusicItem();
			mixLocal.setIconResource(R.drawable.edit_music_icon_local);
			mixLocal.applyDefaults();
			mixLocal.setTitleResource(R.string.edit_music_local);

			MusicItem mixNone = new MusicItem();
			mixNone.setIconResource(R.drawable.edit_music_icon_none);
			mixNone.applyDefaults();
			mixNone.setTitleResource(R.string.edit_music_none);

			MusicItem musicAt = new MusicItem();
			musicAt.setIconResource(R.drawable.edit_music_icon_dream);
			musicAt.setMusicTrack(new MusicTrack("music_mix_dream.mp3"));
			musicAt.applyDefaults();
			musicAt.setTitleResource(R.string.edit_music_dream);

			MusicItem musicFun = new MusicItem();
			musicFun.setIconResource(R.drawable.edit_music_icon_met);
			musicFun.setMusicTrack(new MusicTrack("music_mix_met.mp3"));
			musicFun.applyDefaults();
			musicFun.setTitleResource(R.string.edit_music_met);

			MusicItem musicHello = new MusicItem();
			musicHello.setIconResource(R.drawable.edit_music_icon_love);
			musicHello.setMusicTrack(new MusicTrack("music_mix_love.mp3"));
			musicHello.applyDefaults();
			musicHello.setTitleResource(R.string.edit_music_love);

			MusicItem musicHelloPlus = new MusicItem();
			musicHelloPlus.setIconResource(R.drawable.edit_music_icon_rock);
			musicHelloPlus.setMusicTrack(new MusicTrack("music_mix_rock.mp3"));
			musicHelloPlus.applyDefaults();
			musicHelloPlus.setTitleResource(R.string.edit_music_rock);

			MusicItem musicSomething = new MusicItem();
			musicSomething.setIconResource(R.drawable.edit_music_icon_cute);
			musicSomething.setMusicTrack(new MusicTrack("music_mix_cute.mp3"));
			musicSomething.applyDefaults();
			musicSomething.setTitleResource(R.string.edit_music_cute);

			MusicItem musicWelcome = new MusicItem();
			musicWelcome.setIconResource(R.drawable.edit_music_icon_story);
			musicWelcome.setMusicTrack(new MusicTrack("music_mix_story.mp3"));
			musicWelcome.applyDefaults();
			musicWelcome.setTitleResource(R.string.edit_music_story);

			MusicItem musicSad = new MusicItem();
			musicSad.setIconResource(R.drawable.edit_music_icon_sad);
			musicSad.setMusicTrack(new MusicTrack("music_mix_sad.mp3"));
			musicSad.applyDefaults();
			musicSad.setTitleResource(R.string.edit_music_sad);

			MusicItem musicFlash = new MusicItem();
			musicFlash.setIconResource(R.drawable.edit_music_icon_childhood);
			musicFlash.setMusicTrack(new MusicTrack("music_mix_childhood.mp3"));
			musicFlash.applyDefaults();
			musicFlash.setTitleResource(R.string.edit_music_childhood);

			MusicItem musicFunny = new MusicItem();
			musicFunny.setIconResource(R.drawable.edit_music_icon_feeling);
			musicFunny.setMusicTrack(new MusicTrack("music_mix_feeling.mp3"));
			musicFunny.applyDefaults();
			musicFunny.setTitleResource(R.string.edit_music_feeling);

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

			sliderPanel = (ViewGroup) findViewById(R.id.edit_later_slider_panel);
			sliderBar = (SliderBar) findViewById(R.id.edit_later_slider_bar);
			sliderOptionOne = (ViewGroup) findViewById(R.id.edit_later_slider_option_one);
			sliderOptionTwo = (ViewGroup) findViewById(R.id.edit_later_slider_option_two);
			sliderOptionTwoButton = (Button) findViewById(R.id.edit_later_slider_option_two_button);
			sliderOptionThree = (ViewGroup) findViewById(R.id.edit_later_slider_option_three);
			sliderOptionThreeButton = (Button) findViewById(R.id.edit_later_slider_option_three_button);

			sliderOptionIcon = (ImageView) findViewById(R.id.edit_later_slider_option_icon);

			recordPanel = (ViewGroup) findViewById(R.id.edit_later_record_panel);
			recordButton = (Button) findViewById(R.id.edit_later_record_button);

			recordVolumePanel = (ViewGroup) findViewById(R.id.edit_later_record_volume_panel);
			recordVolumeButton = (Button) findViewById(R.id.edit_later_record_volume_button);
			recordVolumeSeekBar = (SeekBar) findViewById(R.id.edit_later_record_volume_seek);
			recordVolumeText = (TextView) findViewById(R.id.edit_later_record_volume_text);

			bgmPanel = (ViewGroup) findViewById(R.id.edit_later_bgm_panel);

			startTimeText = (TextView) findViewById(R.id.edit_later_start_time);
			controlsView = (ViewGroup) findViewById(R.id.edit_later_controls);

			headsetToggleButton = (Button) findViewById(R.id.edit_later_headset);
			headsetToggleButton.setSelected(false);
			// The toggle starts in the wired headset state, so the headset broadcast that follows
			// registration usually matches it and clicks nothing.
			if (audioManager.isWiredHeadsetOn()) {
				headsetToggleButton.setSelected(true);
			}

			recordMusicPlayer = new BgmPlayer(this);
			recordMusicPlayer.name = "recordMusicPlayer";
			// The mixer comes from a shared instance and is released in finish and onDestroy.
			audioMixer = AudioMixer.getInstance();

			headsetToggleButton.setOnClickListener(new HeadsetToggleListener(this));

			sliderBar.setSliderAutoDragListener(new SliderDragListener(this));

			// The voice-over volume controls also start on the video level, with the seek bar
			// filled from videoVolume.
			recordVolumeButton.setTag(VolumeType.VIDEO_VOLUME);
			recordVolumeButton.setBackgroundResource(R.drawable.edit_volume_button);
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

			contentLayout = (LinearLayout) findViewById(R.id.edit_later_content);
			// Posted so the 4:3 sizing runs after the first layout pass, when the content width is
			// known.
			contentLayout.post(new LayoutInitTask(this));

			// ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current state
			// right after registering.
			if (headsetReceiver == null) {
				headsetReceiver = new HeadsetReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				registerReceiver(headsetReceiver, filter);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	protected void onDestroy() {
		// The players are released and the receiver unregistered; unless an upload was queued,
		// each recording file is deleted on its own thread.
		super.onDestroy();
		bgmPlayer.release();
		recordMusicPlayer.release();
		audioMixer.release();
		if (headsetReceiver != null) {
			unregisterReceiver(headsetReceiver);
		}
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
		
		BitmapUtils.recycle(frameBitmap);
		
		// Null when the strip was never built, for example if the slider bar never got a size.
		if(null != frameBitmaps && frameBitmaps.size()>0){
			for(Bitmap mBitmap : frameBitmaps){
				BitmapUtils.recycle(mBitmap);
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs the same path as the on-screen back button, which pauses and may ask to
		// discard, and then still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			videoPlayButton.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The pause goes through the handler, so it runs after onPause returns, and only if the
		// video is playing.
		paused = true;
		if (cutVideoView.isPlaying()) {
			messageHandler.sendEmptyMessage(3);
		}
	}

	private boolean resumeStarted = false;

	@Override
	protected void onResume() {
		super.onResume();

		// The layout listener is added once per activity; it waits until the slider bar has a
		// non-zero size, removes itself, and builds the frame strip on a worker thread.
		if (!resumeStarted) {
			resumeStarted = true;
			sliderBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (sliderBar.getWidth() > 0 && sliderBar.getHeight() > 0) {
						sliderBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						new Thread(new ResumeTask(ActivityVideoEditLater.this)).start();
					}
				}
			});
		}

		if (cutVideoView != null && !cutVideoView.isPlaying()) {
			playButton.setVisibility(View.VISIBLE);
		}
		paused = false;
		// After the first resume, the saved frame is restored as the video view background.
		if (!firstResume && frameBitmap != null) {
			cutVideoView.setBackgroundDrawable(new BitmapDrawable(frameBitmap));
		}
		if (firstResume) {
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
		// T is inferred as RuntimeException at the call site and the cast is erased, so any
		// throwable is thrown without a throws clause; the method never returns normally.
		throw (T) thrown;
	}

	/** The progress bar (the time at the top) follows the video. */
	static final int MSG_SHOW_CONTROLS = 2;
	/** Stops the video, the background music and the recording. */
	static final int MSG_PAUSE = 3;
	/** Plays the video and the background music from the start. */
	static final int MSG_REPLAY = 4;
	/** Number of frames on the slider bar background. */
	private static final int STRIP_FRAMES = 6;

	/** The segment being recorded (its slider), or null when not recording. */
	Slider recordingSlider;
	/** File of the segment being recorded. */
	String recordingPath;

	/** Video duration after trimming, in milliseconds. */
	final int clipDuration() {
		// Falls back to the trim window when the view does not yet report a duration. Example:
		// duration 0, start 2000 and end 10000 give 8000; with both ends -1 the non-positive value
		// is returned as is.
		int duration = cutVideoView.getDuration();
		if (duration <= 0 && endTime > startTime) {
			duration = endTime - startTime;
		}
		return duration;
	}

	/** Video time at position x on the slider bar. */
	final int timeAtBar(int x) {
		// The pointer's left edge travels bar width minus pointer width. x is clamped into that
		// range and multiplied in long to avoid int overflow. Example: width 600, duration 8000, x
		// 150 gives 150 * 8000 / 600 = 2000 ms. Before layout the width is 0 or less, and 0 is
		// returned.
		int width = sliderBar.getSliderBarWidth() - sliderBar.getPointerViewWidth();
		if (width <= 0) {
			return 0;
		}
		return (int) ((long) Math.max(0, Math.min(width, x)) * clipDuration() / width);
	}

	/** Position of a video time on the slider bar. */
	final int barPositionOf(int time) {
		// The inverse of timeAtBar: 2000 ms with width 600 and duration 8000 gives 150. Before
		// layout or without a duration it returns 0.
		int width = sliderBar.getSliderBarWidth() - sliderBar.getPointerViewWidth();
		int duration = clipDuration();
		if (width <= 0 || duration <= 0) {
			return 0;
		}
		return (int) ((long) time * width / duration);
	}

	/** The voice-over segment under the play pointer, or null if there is none. */
	final Slider sliderAtPointer() {
		// A negative position means the pointer is not placed. The lookup uses the pointer's
		// centre: position 100 with a 20 px pointer checks 110.
		int pos = sliderBar.getPointerPosition();
		if (pos < 0) {
			return null;
		}
		return sliderBar.getSliderAt(pos + sliderBar.getPointerViewWidth() / 2);
	}

	/** Shows preview and delete if the pointer is on a voice-over segment, else the record hint. */
	final void updateSliderOptions() {
		// Option one (the record hint) and options two and three (preview and delete) are shown in
		// exclusive pairs.
		Slider slider = sliderAtPointer();
		sliderOptionOne.setVisibility(slider == null ? View.VISIBLE : View.GONE);
		sliderOptionTwo.setVisibility(slider == null ? View.GONE : View.VISIBLE);
		sliderOptionThree.setVisibility(slider == null ? View.GONE : View.VISIBLE);
	}

	/** Plays video and music (muted if recording without headphones, so they are not recorded). */
	final void startPlayback() {
		// Within 100 ms of the end, play restarts from the trim start. Example: duration 8000 and
		// position 7950 seek back first.
		if (cutVideoView.getCurrentPosition() >= clipDuration() - 100) {
			cutVideoView.seekTo(startTime > 0 ? startTime : 0);
		}
		cutVideoView.start();
		// Music starts only when a track was chosen and its player exists.
		if (bgmPlayer.mediaPlayer != null && (!TextUtils.isEmpty(audioPathOne) || !TextUtils.isEmpty(audioPathTwo))) {
			try {
				bgmPlayer.mediaPlayer.start();
			} catch (IllegalStateException e) {
				// The music is not prepared yet; it joins in once prepared.
			}
		}
		playing = true;
		playButton.setVisibility(View.GONE);
		if (volumeEnabled) {
			restoreVolumes();
		} else {
			// Posted, so the mute runs on the next pass of the main loop, after this call has
			// started the players.
			controlsView.post(muteTask);
		}
	}

	/** Stops the video, the background music, the preview and the recording. */
	final void pausePlayback() {
		// Each player is paused only if it is playing. Ending the recording here means a segment
		// cannot outlive playback; the record button, the end of the video and the bar's auto-drag
		// all reach this through MSG_PAUSE.
		if (cutVideoView.isPlaying()) {
			cutVideoView.pause();
		}
		if (bgmPlayer.mediaPlayer != null && bgmPlayer.mediaPlayer.isPlaying()) {
			bgmPlayer.mediaPlayer.pause();
		}
		if (recordMusicPlayer.mediaPlayer != null && recordMusicPlayer.mediaPlayer.isPlaying()) {
			recordMusicPlayer.mediaPlayer.pause();
		}
		stopRecording();
		playing = false;
		playButton.setVisibility(View.VISIBLE);
	}

	/** Starts a voice-over segment: adds a slider at the pointer and plays the video along. */
	final void startRecording() {
		// Without external storage there is no file and nothing changes.
		recordingPath = createRecordFilePath();
		if (recordingPath == null) {
			return;
		}
		// The slider starts at the pointer, clamped to 0, with width 0; VideoProgressListener
		// widens it as the video plays.
		Slider slider = new Slider(this, Math.max(0, sliderBar.getPointerPosition()));
		slider.getParams().width = 0;
		slider.offset = timeAtBar(sliderBar.getPointerPosition());
		slider.tip = recordingPath;
		// The mixer starts only after the bar accepts the slider. If the mixer fails, the slider
		// was added and has an index tag, so it is removed and its file deleted.
		if (!sliderBar.addSlider(slider) || !audioMixer.start(recordingPath)) {
			if (slider.getTag() != null) {
				removeSlider(this, slider);
			}
			recordingPath = null;
			return;
		}
		recordingSlider = slider;
		recordButton.setSelected(true);
		modified = true;
		// Without headphones the video and music are muted so they are not recorded.
		if (!headsetToggleButton.isSelected()) {
			clearVolumeEnabled(this);
		}
		startPlayback();
	}

	/** Ends the segment being recorded. */
	final void stopRecording() {
		// Does nothing when no segment is recording, so pausePlayback can call it every time. The
		// levels come back whatever the headset state.
		if (recordingSlider == null) {
			return;
		}
		audioMixer.stop();
		recordingSlider = null;
		recordingPath = null;
		recordButton.setSelected(false);
		volumeEnabled = true;
		restoreVolumes();
		updateSliderOptions();
	}

	/** The volume for the given volume type. */
	final float volumeOf(VolumeType type) {
		// BGMUSIC_VOLUME and RECORD_VOLUME map to their own fields; any other value, null
		// included, maps to the video level.
		if (type == VolumeType.BGMUSIC_VOLUME) {
			return bgmVolume;
		} else if (type == VolumeType.RECORD_VOLUME) {
			return recordVolume;
		}
		return videoVolume;
	}

	/** Changes one volume (0..1) and applies it at once. */
	final void applyVolume(VolumeType type, float volume) {
		// The field is stored even when the setter rejects a value outside 0 to 1; a null type
		// goes to the video branch.
		if (type == VolumeType.BGMUSIC_VOLUME) {
			bgmVolume = volume;
			setBgmVolume(this, volume);
		} else if (type == VolumeType.RECORD_VOLUME) {
			recordVolume = volume;
			setRecordVolume(this, volume);
		} else {
			videoVolume = volume;
			setVideoVolume(this, volume);
		}
		modified = true;
	}

	/** Switches the volume button and seek bar to another volume type. */
	final void bindVolumeControls(Button button, SeekBar seekBar, TextView text, VolumeType type) {
		// Re-tagging the button changes which level the seek listener writes. setProgress from
		// code reaches the listener with fromUser false, so only the text follows and no level is
		// written.
		button.setTag(type);
		int progress = (int) (volumeOf(type) * seekBar.getMax());
		seekBar.setProgress(progress);
		text.setText(progress + "");
	}

	/** Switches to tab index: 0 background music, 1 voice-over, 2 volume. */
	final void selectTab(int index) {
		// Tab 1 shows both the slider and the record panels; tab 2 shows the voice-over volume
		// panel; any other index hides all four. The music volume panel is not touched here.
		previousIndex = currentIndex;
		currentIndex = index;
		leftTrimIcon.setSelected(index == 0);
		trimEndIcon.setSelected(index == 1);
		trimThirdIcon.setSelected(index == 2);
		bgmPanel.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		sliderPanel.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		recordPanel.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		recordVolumePanel.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
		if (index == 1) {
			updateSliderOptions();
		}
	}

	/** Plays built-in background music (a file in assets). */
	final void playAsset(String assetName) {
		// The player is reused, and reset clears the earlier track before the new source is set.
		if (bgmPlayer.mediaPlayer == null) {
			bgmPlayer.mediaPlayer = new MediaPlayer();
		}
		try {
			// openFd gives a descriptor with an offset and length inside the app package; it
			// throws an IOException for assets it cannot open this way.
			AssetFileDescriptor fd = getAssets().openFd(assetName);
			bgmPlayer.mediaPlayer.reset();
			bgmPlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			bgmPlayer.mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor is closed right after setDataSource, which is allowed once that call
			// has returned.
			fd.close();
			bgmPlayer.mediaPlayer.setLooping(true);
			// The listener is set before prepareAsync, so preparation cannot finish without it.
			bgmPlayer.mediaPlayer.setOnPreparedListener(new BgmPreparedListener(bgmPlayer));
			bgmPlayer.mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		// Applied even when setup failed; setVolume does nothing without a player.
		bgmPlayer.setVolume(bgmVolume);
	}

	/** Removes the background music. */
	final void stopBgm() {
		// reset returns the player to idle but keeps it for reuse.
		if (bgmPlayer.mediaPlayer != null) {
			bgmPlayer.mediaPlayer.reset();
		}
		audioPathOne = null;
		clearAudioPathTwo(this);
	}

	/** Plays a voice-over segment as a preview. */
	final void playRecord(Slider slider) {
		// reset stops an earlier preview first. prepare is synchronous, on the calling thread, and
		// the preview level is applied before start.
		if (slider == null || TextUtils.isEmpty(slider.tip)) {
			return;
		}
		if (recordMusicPlayer.mediaPlayer == null) {
			recordMusicPlayer.mediaPlayer = new MediaPlayer();
		}
		try {
			recordMusicPlayer.mediaPlayer.reset();
			recordMusicPlayer.mediaPlayer.setDataSource(slider.tip);
			recordMusicPlayer.mediaPlayer.prepare();
			recordMusicPlayer.setVolume(recordVolume);
			recordMusicPlayer.mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/** Saves the edit, creates the upload task and opens the upload screen. */
	final void saveAndUpload() {
		// Pausing first ends any recording, so its slider is final before buildEditProfile reads
		// the sliders. If the upload manager refuses the task, nothing more happens and
		// profileSaved stays false.
		pausePlayback();
		String outputPath = buildEditProfile(this);
		UploadVideo video = createUploadVideo(this, outputPath != null ? outputPath : videoPath, true);
		if (!addUploadTask(video)) {
			return;
		}
		setProfileSaved(this);
		Intent intent = new Intent(this, ActivityUpload.class);
		// The upload screen gets the original extras plus the task id, title and profile; the
		// profile may still be null if nothing was edited into it.
		if (intentData != null && intentData.getExtras() != null) {
			intent.putExtras(intentData.getExtras());
		}
		intent.putExtra("taskId", video.getTaskId());
		intent.putExtra("title", video.getTitle());
		intent.putExtra("editProfile", editProfile);
		startActivity(intent);
		finish();
	}

	/** Slider bar background: a few frames taken evenly from the start to the end of the video. */
	final Bitmap buildFrameStrip(int width, int height) {
		// Runs on a worker thread from ResumeTask, and returns null while the bar has no size.
		// Example: start -1 becomes 0 and end 10000 gives a span of 10000 ms.
		if (width <= 0 || height <= 0) {
			return null;
		}
		frameBitmaps = new ArrayList<Bitmap>();
		int start = Math.max(0, startTime);
		// The list is passed in so onDestroy can recycle whatever bitmaps end up in it.
		return ActivityVideoEdit.drawFrames(videoPath, start, endTime > start ? endTime - start : 0, STRIP_FRAMES, width,
				height, frameBitmaps);
	}

	/** The three volume types. */
	enum VolumeType {
		VIDEO_VOLUME, BGMUSIC_VOLUME, RECORD_VOLUME
	}

	/** Assets file name of built-in music, or the path of local music. */
	static class MusicTrack {
		/**
		 * May be null when the local picker gave no usable path.
		 */
		final String path;

		MusicTrack(String path) {
			this.path = path;
		}
	}

	/** Player for the background music or a voice-over preview. */
	static class BgmPlayer {
		private final ActivityVideoEditLater mActivity;
		/**
		 * Created by the caller that first needs it and nulled by release, so the next use creates
		 * a new one.
		 */
		MediaPlayer mediaPlayer;
		String name;

		BgmPlayer(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		/**
		 * Does nothing without a player; the stored level is applied again when a track is set up.
		 */
		void setVolume(float volume) {
			if (mediaPlayer != null) {
				mediaPlayer.setVolume(volume, volume);
			}
		}

		/**
		 * Safe to call twice: the second call finds the player already null.
		 */
		void release() {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/** Background music prepared: starts it if the video is playing. */
	static class BgmPreparedListener implements MediaPlayer.OnPreparedListener {
		private final BgmPlayer mPlayer;

		BgmPreparedListener(BgmPlayer player) {
			mPlayer = player;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// If the video is not playing, the music stays prepared, and the next startPlayback
			// starts it.
			if (mPlayer.mActivity.playing) {
				mp.start();
			}
		}
	}

	/** A volume type was picked in the volume menu, or the menu closed. */
	abstract static class VolumeMenuCallback {
		abstract void onSelected(VolumeType type);

		abstract void onDismiss();
	}

	/** Ties the volume menu to one set of volume controls (button, seek bar, value). */
	static class VolumeControlsCallback extends VolumeMenuCallback {
		/**
		 * onDismiss unselects the button that opened the menu.
		 */
		private final ActivityVideoEditLater mActivity;
		private final Button mButton;
		private final SeekBar mSeekBar;
		private final TextView mText;

		VolumeControlsCallback(ActivityVideoEditLater activity, Button button, SeekBar seekBar, TextView text) {
			mActivity = activity;
			mButton = button;
			mSeekBar = seekBar;
			mText = text;
		}

		@Override
		void onSelected(VolumeType type) {
			mActivity.bindVolumeControls(mButton, mSeekBar, mText, type);
		}

		@Override
		void onDismiss() {
			mButton.setSelected(false);
		}
	}

	/** A volume type picked in the volume menu: hands it to the callback and closes the menu. */
	static class VolumeOptionListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;
		private final VolumeMenuCallback mCallback;
		private final VolumeType mType;

		VolumeOptionListener(ActivityVideoEditLater activity, VolumeMenuCallback callback, VolumeType type) {
			mActivity = activity;
			mCallback = callback;
			mType = type;
		}

		@Override
		public void onClick(View v) {
			// The callback runs before the dismiss, so the controls are rebound before
			// VolumeMenuDismissListener unselects the button.
			mCallback.onSelected(mType);
			mActivity.volumeMenuPopup.dismiss();
		}
	}

	/**
	 * The three subclasses differ only in the VolumeType they pass.
	 */
	static class VideoVolumeOptionListener extends VolumeOptionListener {
		VideoVolumeOptionListener(ActivityVideoEditLater activity, VolumeMenuCallback callback) {
			super(activity, callback, VolumeType.VIDEO_VOLUME);
		}
	}

	static class BgmVolumeOptionListener extends VolumeOptionListener {
		BgmVolumeOptionListener(ActivityVideoEditLater activity, VolumeMenuCallback callback) {
			super(activity, callback, VolumeType.BGMUSIC_VOLUME);
		}
	}

	static class RecordVolumeOptionListener extends VolumeOptionListener {
		RecordVolumeOptionListener(ActivityVideoEditLater activity, VolumeMenuCallback callback) {
			super(activity, callback, VolumeType.RECORD_VOLUME);
		}
	}

	static class VolumeMenuDismissListener implements PopupWindow.OnDismissListener {
		private final ActivityVideoEditLater mActivity;
		private final VolumeMenuCallback mCallback;

		VolumeMenuDismissListener(ActivityVideoEditLater activity, VolumeMenuCallback callback) {
			mActivity = activity;
			mCallback = callback;
		}

		@Override
		public void onDismiss() {
			// Forwards the popup's dismiss to whichever callback the latest showVolumeMenu call
			// set.
			mCallback.onDismiss();
		}
	}

	/** Video volume button: opens the volume menu to choose which volume to adjust. */
	static class VideoVolumeButtonListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		VideoVolumeButtonListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// The button's current tag becomes the highlighted menu entry.
			ActivityVideoEditLater a = mActivity;
			v.setSelected(true);
			showVolumeMenu(a, v, (VolumeType) v.getTag(),
					new VolumeControlsCallback(a, a.videoVolumeButton, a.videoVolumeSeekBar, a.videoVolumeText));
		}
	}

	static class RecordVolumeButtonListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		RecordVolumeButtonListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			ActivityVideoEditLater a = mActivity;
			v.setSelected(true);
			showVolumeMenu(a, v, (VolumeType) v.getTag(),
					new VolumeControlsCallback(a, a.recordVolumeButton, a.recordVolumeSeekBar, a.recordVolumeText));
		}
	}

	/** Dragging the volume bar changes the volume type currently on the button. */
	static class VideoVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
		private final ActivityVideoEditLater mActivity;

		VideoVolumeSeekListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The text follows every change, code-driven ones included; a level is written only
			// for user drags. Example: max 100 and progress 30 give 0.3.
			mActivity.videoVolumeText.setText(progress + "");
			if (fromUser) {
				mActivity.applyVolume((VolumeType) mActivity.videoVolumeButton.getTag(), (float) progress / seekBar.getMax());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	static class RecordVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
		private final ActivityVideoEditLater mActivity;

		RecordVolumeSeekListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Same as the video seek listener, but for the voice-over controls.
			mActivity.recordVolumeText.setText(progress + "");
			if (fromUser) {
				mActivity.applyVolume((VolumeType) mActivity.recordVolumeButton.getTag(), (float) progress / seekBar.getMax());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/** Hint for recording without headphones: tapping it turns on headphone monitoring. */
	static class VolumeTipClickListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		VolumeTipClickListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dismisses first, then clicks the headset toggle, which runs HeadsetToggleListener.
			mActivity.volumeTipPopup.dismiss();
			mActivity.headsetToggleButton.performClick();
		}
	}

	static class VolumeTipDismissListener implements PopupWindow.OnDismissListener {
		private final ActivityVideoEditLater mActivity;

		VolumeTipDismissListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onDismiss() {
			// The tip button mirrors the headset toggle's state.
			mActivity.volumeTipButton.setSelected(mActivity.headsetToggleButton.isSelected());
		}
	}

	/** Headphone monitoring toggle: when on, the video's sound also plays while recording. */
	static class HeadsetToggleListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		HeadsetToggleListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Turning monitoring on restores the levels at once. Turning it off mutes only while a
			// segment is recording; otherwise volumeEnabled is left as it is.
			v.setSelected(!v.isSelected());
			if (v.isSelected()) {
				mActivity.volumeEnabled = true;
				mActivity.restoreVolumes();
			} else if (mActivity.recordingSlider != null) {
				clearVolumeEnabled(mActivity);
				mActivity.muteVolumes();
			}
		}
	}

	/** Headphones plugged in or unplugged. */
	static class HeadsetReceiver extends BroadcastReceiver {
		private final ActivityVideoEditLater mActivity;

		HeadsetReceiver(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "state" extra is 1 when plugged. The toggle is clicked only when it disagrees,
			// so unplugging during a recording mutes the video and music.
			boolean plugged = intent.getIntExtra("state", 0) == 1;
			if (plugged != mActivity.headsetToggleButton.isSelected()) {
				mActivity.headsetToggleButton.performClick();
			}
		}
	}

	static class EditHandler extends Handler {
		private final ActivityVideoEditLater mActivity;

		EditHandler(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityVideoEditLater a = mActivity;
			// Messages are dropped once the activity is finishing or before the controls view is
			// bound.
			if (a.isFinishing() || a.controlsView == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_CONTROLS:
				a.showControls();
				break;
			case MSG_PAUSE:
				a.pausePlayback();
				break;
			case MSG_REPLAY:
				// Rewinds both the video and the music to their starts before playing.
				a.cutVideoView.seekTo(a.startTime > 0 ? a.startTime : 0);
				if (a.bgmPlayer.mediaPlayer != null) {
					try {
						a.bgmPlayer.mediaPlayer.seekTo(0);
					} catch (IllegalStateException e) {
						// Not prepared yet; it plays from the start once prepared.
					}
				}
				a.startPlayback();
				break;
			default:
				break;
			}
		}
	}

	static class MuteVolumeTask implements Runnable {
		private final ActivityVideoEditLater mActivity;

		MuteVolumeTask(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Posted by startPlayback when the levels must stay silent.
			mActivity.muteVolumes();
		}
	}

	static class HideControlsTask implements Runnable {
		private final ActivityVideoEditLater mActivity;

		HideControlsTask(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Posted by showControls with a 3000 ms delay.
			mActivity.hideControls();
		}
	}

	static class ShowControlsTask implements Runnable {
		private final ActivityVideoEditLater mActivity;

		ShowControlsTask(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Posted on the first resume so the controls show once the player area is laid out.
			mActivity.showControls();
		}
	}

	/** After layout: player area at 4:3, opens the tab passed in, pointer at the bar's start. */
	static class LayoutInitTask implements Runnable {
		private final ActivityVideoEditLater mActivity;

		LayoutInitTask(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			ActivityVideoEditLater a = mActivity;
			// Example: width 1080 gives a player area 810 high. With width 0 the size is left as
			// it is; a negative moduleId opens tab 0.
			int width = a.contentLayout.getWidth();
			if (width > 0) {
				a.layoutParams = new RelativeLayout.LayoutParams(width, width * 3 / 4);
				a.playerContainerView.setLayoutParams(a.layoutParams);
			}
			a.selectTab(a.moduleId >= 0 ? a.moduleId : 0);
			clearModuleId(a);
			a.sliderBar.setPointerPosition(0);
		}
	}

	/** First resume: takes frames in the background to fill the slider bar background. */
	static class ResumeTask implements Runnable {
		private final ActivityVideoEditLater mActivity;

		ResumeTask(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// The strip is built off the main thread; setting the background is posted back to the
			// bar's thread and skipped if the activity is finishing by then.
			final Bitmap strip = mActivity.buildFrameStrip(mActivity.sliderBar.getWidth(), mActivity.sliderBar.getHeight());
			if (strip != null) {
				mActivity.sliderBar.post(new Runnable() {
					@Override
					public void run() {
						if (!mActivity.isFinishing()) {
							mActivity.sliderBar.setBackgroundDrawable(new BitmapDrawable(mActivity.getResources(), strip));
						}
					}
				});
			}
		}
	}

	static class DeleteFileTask implements Runnable {
		private final ActivityVideoEditLater mActivity;
		private final String mPath;

		DeleteFileTask(ActivityVideoEditLater activity, String path) {
			mActivity = activity;
			mPath = path;
		}

		@Override
		public void run() {
			// Only regular files are deleted; a missing path is ignored.
			File file = new File(mPath);
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/** Deletes the recording file of a voice-over segment. */
	static class RemoveSliderTask implements Runnable {
		private final ActivityVideoEditLater mActivity;
		private final Slider mSlider;

		RemoveSliderTask(ActivityVideoEditLater activity, Slider slider) {
			mActivity = activity;
			mSlider = slider;
		}

		@Override
		public void run() {
			// Runs DeleteFileTask inline with run, since removeSlider already started a new thread
			// for this task.
			if (!TextUtils.isEmpty(mSlider.tip)) {
				new DeleteFileTask(mActivity, mSlider.tip).run();
			}
		}
	}

	/** The recording slider reached the next segment or the end: this segment is done. */
	static class SliderDragListener implements SliderBar.SliderAutoDragListener {
		private final ActivityVideoEditLater mActivity;

		SliderDragListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onAutoDrag(Slider trigger) {
			// Posted, so pausePlayback, which ends the recording, runs after the bar's callback
			// returns.
			mActivity.messageHandler.sendEmptyMessage(MSG_PAUSE);
		}
	}

	/** Previews the voice-over segment under the pointer. */
	static class SliderOptionTwoListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		SliderOptionTwoListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// sliderAtPointer may return null, which playRecord ignores.
			mActivity.playRecord(mActivity.sliderAtPointer());
		}
	}

	/** Deletes the voice-over segment under the pointer (after confirming). */
	static class SliderOptionThreeListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		SliderOptionThreeListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// canReset is cleared before the dialog opens, so a second tap while it is showing
			// does nothing.
			if (mActivity.canReset && mActivity.sliderAtPointer() != null) {
				mActivity.canReset = false;
				showChoiceDialog(mActivity);
			}
		}
	}

	/** Record button: starts or ends a voice-over segment. */
	static class RecordPanelClickListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		RecordPanelClickListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			ActivityVideoEditLater a = mActivity;
			// A tap while recording ends the segment. A new one starts only when the pointer is
			// not on an existing segment, and the tip shows only if recording really started
			// without monitoring.
			if (a.recordingSlider != null) {
				a.messageHandler.sendEmptyMessage(MSG_PAUSE);
			} else if (a.sliderAtPointer() == null) {
				a.startRecording();
				if (a.recordingSlider != null && !a.headsetToggleButton.isSelected()) {
					int[] location = new int[2];
					a.headsetToggleButton.getLocationOnScreen(location);
					// The tip popup is 48 dp high, so subtracting 48 dp puts its bottom at the
					// toggle's top.
					showVolumeTipPopup(a, location[0], location[1] - CommonUtils.dip2px(48.0f));
				}
			}
		}
	}

	/** Dragging the pointer on the slider bar seeks the video along with it. */
	static class PointerTouchListener implements View.OnTouchListener {
		private final ActivityVideoEditLater mActivity;
		private float mDownX;
		private int mDownPosition;

		PointerTouchListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ActivityVideoEditLater a = mActivity;
			// While recording, touches are consumed and ignored, so the pointer cannot move under
			// a growing slider.
			if (a.recordingSlider != null) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (a.playing) {
					a.pausePlayback();
				}
				mDownX = event.getRawX();
				mDownPosition = Math.max(0, a.sliderBar.getPointerPosition());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// Example: down at 100 and a finger move of 50 give 150; with width 600 and
				// duration 8000 that is 2000 ms, plus a start time of 1000, so the video seeks to
				// 3000.
				int position = mDownPosition + (int) (event.getRawX() - mDownX);
				a.sliderBar.setPointerPosition(Math.max(0, position));
				a.cutVideoView.seekTo(a.timeAtBar(a.sliderBar.getPointerPosition()) + Math.max(0, a.startTime));
				a.updateSliderOptions();
				break;
			default:
				break;
			}
			return true;
		}
	}

	/** Music list: local music, no music, or a built-in track. */
	static class MusicSelectedListener implements HorizontalScrollWidget.WidgetSelectedListener {
		private final ActivityVideoEditLater mActivity;

		MusicSelectedListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onWidgetSelected(int id, MusicItem item) {
			ActivityVideoEditLater a = mActivity;
			a.modified = true;
			// id 0 opens the local picker; a negative id, a null item or an item with no track
			// stops the music and hides the volume panel. A built-in track replaces any local one
			// and replays from the start.
			if (id == 0) {
				pickLocalMusic(a);
			} else if (id < 0 || item == null || item.getMusicTrack() == null) {
				a.stopBgm();
				a.volumePanel.setVisibility(View.GONE);
			} else {
				MusicTrack track = (MusicTrack) item.getMusicTrack();
				a.audioPathOne = track.path;
				clearAudioPathTwo(a);
				a.playAsset(track.path);
				a.volumePanel.setVisibility(View.VISIBLE);
				a.messageHandler.sendEmptyMessage(MSG_REPLAY);
			}
		}
	}

	/** Tabs: background music, voice-over, volume. */
	static class TabClickListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		TabClickListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Tabs cannot change while a segment is recording.
			if (mActivity.recordingSlider == null) {
				mActivity.selectTab((Integer) v.getTag());
			}
		}
	}

	/** Back: if anything was edited, first asks whether to discard it. */
	static class VideoPlayClickListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		VideoPlayClickListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Pausing first ends any recording before the discard question.
			mActivity.pausePlayback();
			if (mActivity.modified) {
				showConfirmDialog(mActivity);
			} else {
				mActivity.finish();
			}
		}
	}

	/** Save: if edited, asks whether to save and upload; otherwise just goes back. */
	static class SaveClickListener implements View.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		SaveClickListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Pausing first ends any recording, so the dialog and the save see finished segments.
			mActivity.pausePlayback();
			if (mActivity.modified) {
				showOptionDialog(mActivity);
			} else {
				mActivity.finish();
			}
		}
	}

	/** Video prepared: shows the duration, and playback can start. */
	static class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
		private final ActivityVideoEditLater mActivity;

		VideoPreparedListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			ActivityVideoEditLater a = mActivity;
			// The play button becomes usable here; the level is applied now because setVideoVolume
			// skips a view with no player yet.
			a.playButton.setClickable(true);
			setDurationText(a, a.clipDuration());
			mp.setVolume(a.videoVolume, a.videoVolume);
			if (a.firstPlay) {
				a.firstPlay = false;
				a.cutVideoView.seekTo(a.startTime > 0 ? a.startTime : 0);
			}
		}
	}

	/** Playback progress: time and slider bar pointer; while recording, the slider grows along. */
	static class VideoProgressListener implements CutVideoView.ProgressChangeListener {
		private final ActivityVideoEditLater mActivity;

		VideoProgressListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onProgressChanged(int position, int duration) {
			ActivityVideoEditLater a = mActivity;
			// The time label shows whole seconds (position / 1000). While recording, the slider is
			// dragged to the pointer. Within 200 ms of the end playback pauses: with duration
			// 8000, position 7850 pauses.
			a.currentPosition = position;
			a.startTimeText.setText(CommonUtils.formatTime(position / 1000));
			int barPosition = a.barPositionOf(position);
			a.sliderBar.setPointerPosition(barPosition);
			if (a.recordingSlider != null) {
				a.sliderBar.dragSlider(a.recordingSlider, barPosition);
			}
			if (duration > 0 && position >= duration - 200) {
				a.messageHandler.sendEmptyMessage(MSG_PAUSE);
			}
		}
	}

	/** Tapping the video toggles between play and pause. */
	static class VideoTouchListener implements View.OnTouchListener {
		private final ActivityVideoEditLater mActivity;

		VideoTouchListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP and only after the video is prepared; every tap also shows
			// the controls for 3000 ms. All events are consumed.
			if (event.getAction() == MotionEvent.ACTION_UP && mActivity.playButton.isClickable()) {
				if (mActivity.playing) {
					mActivity.messageHandler.sendEmptyMessage(MSG_PAUSE);
				} else if (mActivity.recordingSlider == null) {
					mActivity.startPlayback();
				}
				mActivity.messageHandler.sendEmptyMessage(MSG_SHOW_CONTROLS);
			}
			return true;
		}
	}

	/** Discards the edit. */
	static class ConfirmDialogPositiveListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		ConfirmDialogPositiveListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the dialog, then leaves without saving; onDestroy deletes the recordings
			// since no upload was queued.
			dialog.dismiss();
			mActivity.finish();
		}
	}

	static class ConfirmDialogNegativeListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		ConfirmDialogNegativeListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keep editing
			dialog.dismiss();
		}
	}

	/** Saves and uploads. */
	static class OptionDialogPositiveListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		OptionDialogPositiveListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The dialog closes before the save, which pauses, queues the upload and finishes.
			dialog.dismiss();
			mActivity.saveAndUpload();
		}
	}

	static class OptionDialogNegativeListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		OptionDialogNegativeListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keep editing
			dialog.dismiss();
		}
	}

	static class OptionDialogCancelListener implements DialogInterface.OnCancelListener {
		private final ActivityVideoEditLater mActivity;

		OptionDialogCancelListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Same as Cancel: stays on the edit screen
			dialog.dismiss();
		}
	}

	/** Deletes the voice-over segment under the pointer. */
	static class ChoiceDialogPositiveListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		ChoiceDialogPositiveListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The pointer cannot move while the dialog is open, so this is the segment the user
			// confirmed; removeSlider ignores null.
			removeSlider(mActivity, mActivity.sliderAtPointer());
			mActivity.updateSliderOptions();
			dialog.dismiss();
		}
	}

	static class ChoiceDialogNegativeListener implements DialogInterface.OnClickListener {
		private final ActivityVideoEditLater mActivity;

		ChoiceDialogNegativeListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keeps this voice-over segment
			dialog.dismiss();
		}
	}

	/** Dialog closed: voice-over segments can be deleted again. */
	static class ChoiceDialogDismissListener implements DialogInterface.OnDismissListener {
		private final ActivityVideoEditLater mActivity;

		ChoiceDialogDismissListener(ActivityVideoEditLater activity) {
			mActivity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs however the dialog closed, so deleting is allowed again after each dialog.
			enableReset(mActivity);
		}
	}
}
