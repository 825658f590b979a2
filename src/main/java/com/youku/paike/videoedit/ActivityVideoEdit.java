package com.youku.paike.videoedit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.camera.camera8s.Camera8sActivity;
import com.youku.paike.event.FinishEvent;
import com.youku.paike.jni.VideoCliper;
import com.youku.paike.launcher.LauncherHelper;
import com.youku.paike.location.LocationTracker;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.upload.UploadPathUtils;
import com.youku.upload.UploadVideo;
import com.youku.paike.upload.ui.ActivityUpload;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.BitmapUtils;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.videoedit.clip.EditInfo;
import com.youku.paike.widget.CutVideoView;
import com.youku.stats.StatsTracker;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityVideoEdit extends BaseActivity implements View.OnClickListener {
  
  /**
   * Longest range that can be kept, in milliseconds (6 minutes); onCreate caps endTime at this
   * value and setSelection shortens any wider range to it.
   */
  private static final long MAX_VIDEOEDIT_DURATION = 360 * 1000;
  /**
   * Shortest range, 5 s; setSelection drops any update narrower than this, and onCreate installs
   * the range-dragging listener only for videos longer than this.
   */
  private static final long MIN_VIDEOEDIT_DURATION = 5 * 1000;
  
  static {
    (unsupportedDevices = new ArrayList<String>()).add("google-Galaxy+Nexus");
  }
  
  /**
   * Set on the first onResume so that ActivityVideoEditConvert is launched only once for each
   * instance of this activity.
   */
  private volatile boolean vesActivityShown;
  
  ImageButton pauseButton = null;
  private EditProfile mEditProfile;
  private View mBottomBar;
  /**
   * Poster frame from ThumbnailUtils, handed to the player through setBg; it is null if extraction
   * threw.
   */
  private Bitmap mThumbnail = null;
  /**
   * Every bitmap that drawFrames produced for the timeline, the strip included, so that onDestroy
   * can recycle them.
   */
  List<Bitmap> thumbnails = null;
  private String mTag = null;

  private boolean mModifiable = true;
  
  /**
   * Selected range in milliseconds of the source video; playback is kept between startTime and
   * endTime by togglePlayback and ProgressChangeListener.
   */
  long startTime = 0;
  long endTime = 0;
  /**
   * One of DRAG_NONE, DRAG_LEFT, DRAG_RIGHT or DRAG_BOTH. SelectionTouchListener sets it on
   * ACTION_DOWN, and setSelection reads it to decide which edge moves when the range is too long.
   */
  int dragMode = 0;
  /**
   * Pixel positions captured at ACTION_DOWN. For SelectionTouchListener they are the selection's
   * left and right edges; LeftHandleTouchListener reuses dragStartLeft for the pointer's starting
   * leftMargin.
   */
  int dragStartLeft = -1;
  int dragStartRight = -1;
  
  float touchDownX = 0;
  float touchLastX = 0;
  
  /**
   * Pixel movement applied to each selection edge during a drag; it is zero for the edge that is
   * not being dragged.
   */
  int dragOffsetLeft = 0;
  int dragOffsetRight = 0;
  
  /**
   * Source duration in ms from VideoCliper. It stays -1 until loadVideo succeeds, and
   * createJumpIntent treats a trimmed video with a negative duration as not savable.
   */
  long videoDuration = -1;
  
  
  private static final String FILE_NAME_PREFIX = "PP_";
  static ArrayList<String> unsupportedDevices;

  
  private ImageView moduleZeroButton;
  private ImageView moduleOneButton;
  private Button uploadButton;
  private Button backButton;
  ImageView thumbnailView;
  ImageView leftHandle;
  RelativeLayout selectionLayout;
  RelativeLayout toolBarLayout;
  private RelativeLayout playerContainer;
  CutVideoView cutVideoView;
  private TextView durationText;
  private TextView hintText;
  ImageView coverImage;
  private LinearLayout hintLayout;
  LinearLayout bottomLayout;
  /**
   * Path of the source video; dst is the output path that prepareNewOutputFile builds from it.
   */
  String src;
  
  String dst;
  private File sourceFile;
  private final long maxEditDuration = MAX_VIDEOEDIT_DURATION;
  private final long minEditDuration = MIN_VIDEOEDIT_DURATION;
  
  /**
   * True when the range covers less than the whole video. It decides whether the next screen gets
   * dst or src, and whether back asks before discarding.
   */
  boolean trimmed = false;
  private final String filePrefix = "PP_";
  /**
   * handleWidth is the width of the playback pointer, used to centre it on a time. handleMargin is
   * how close to a selection edge a touch must land to grab that edge.
   */
  final int handleWidth = DimenUtils.dpToPx(30.0F);
  final int handleMargin = DimenUtils.dpToPx(35.0F);
  
  private boolean fromLocalVideo = false;
  private boolean fromCamera = false;
  private boolean fromCamera8s = false;
  String sessionId;
  private String retaskId;
  
  /**
   * Left margins of the pointer and the selection as inflated; movePointerTo and the handle drag
   * measure from leftMargin.
   */
  int leftMargin = 0;
  int selectionLeftMargin = 0;
  /**
   * Taken from key_new_video; when set, back asks for confirmation before leaving.
   */
  private boolean newVideo;
  /**
   * Starting range from the intent, in seconds: startPoint counts from the start, and endPoint is
   * an amount cut from the end.
   */
  private int startPoint = 0;
  private int endPoint = 0;
  private String topicId;
  private String topicName;
  private String deleteSourceTaskId;
  
 
  /**
   * Position saved when the player is detached. LoadRunnable seeks back to it and clears it, and
   * CutViewPreparedListener skips its seek to startTime while it is set.
   */
  long playPosition;
  /**
   * Position saved in onPause and restored once in onResume.
   */
  private long savedPosition;
  private boolean firstResume = true;
  
  boolean pendingRestore = false;
  
  /**
   * The pointer's layout params, fetched once by movePointerTo and then changed in place.
   */
  RelativeLayout.LayoutParams layoutParamsCache = null;
  int seekTarget = 0;
  /**
   * Next number prepareOutputFile tries when a name is taken. It is kept across calls, so a later
   * clash starts numbering where an earlier one stopped.
   */
  private int fileIndex = 1;
  
  /**
   * Receives MSG_PLAYING and MSG_PAUSED; the literal 2 sent elsewhere in this class is MSG_PAUSED.
   */
  Handler handler = new UiHandler(this);
  
  /**
   * Builds the intent for the next screen, or returns null when the range cannot be saved or the
   * upload task cannot be queued. An untrimmed video passes src on unchanged. A trimmed one first
   * runs saveEditProfile, which sets dst and records the range in mEditProfile, so path has to be
   * read after that call. For ActivityUpload it either queues a new UploadVideo or, when retaskId
   * is set, resets the existing task and persists the queue.
   */
  private Intent createJumpIntent(Class<?> activity) {
    boolean canStartActivity = true;
    
    if (!this.trimmed) {
      canStartActivity = true;
    } else if (this.videoDuration < 0) {
      // A trimmed range needs a known duration; without one, a toast is shown and no intent is
      // built.
      Youku.showToast(this.getString(R.string.videoedit_tip_failfor_saveing));
      canStartActivity = false;
    } else {
      canStartActivity = this.saveEditProfile();
    }
    Intent intent = null;
    if (canStartActivity) {
      // dst holds this range's output only after saveEditProfile has run above.
      String path = this.trimmed ? this.dst : this.src;
      intent = new Intent(this, activity);
      intent.putExtra("file", path);
      // Length in ms of the selected range.
      intent.putExtra("duration", this.endTime - this.startTime);
      
      intent.putExtra("key_new_video", this.newVideo);
      intent.putExtra("key_from_camera", this.fromCamera);
      intent.putExtra("key_from_camera_8s", this.fromCamera8s);
      intent.putExtra("key_from_localvideo", this.fromLocalVideo);
      intent.putExtra("key_session_id", this.sessionId);
      if (this.retaskId != null) {
        intent.putExtra("key_retask_id", this.retaskId);
      }
      intent.putExtra("uploadNewFile", this.trimmed);
      intent.putExtra("src_video_path", this.src);
      intent.putExtra("start_point", (int) this.startTime);
      intent.putExtra("end_point", (int) this.endTime);
      intent.putExtra("topic_id", this.topicId);
      intent.putExtra("topic_name", this.topicName);
      if (this.mTag != null) {
        intent.putExtra("key_activity_tag", this.mTag);
      }
      if (!this.mModifiable) {
        intent.putExtra("key_activity_modifiable", this.mModifiable);
      }
      if (activity.equals(ActivityUpload.class)) {
        UploadVideo video = null;
        // With no retaskId a new task is created; if UploadManager does not add it, null is
        // returned and the caller stays on this screen.
        if (this.retaskId == null) {
          video = createUploadVideo(path, true);
          if (!UploadManager.getInstance().addVideo(video)) {
            return null;
          }
        } else {
          // Re-editing an existing task: its duration, shoot type and profile are overwritten, and
          // its state, status and confirm flag are reset before the queue is saved.
          video = UploadManager.getInstance().getVideo(this.retaskId);
          video.setDuration(this.endTime - this.startTime);
          // Checked before fromCamera, so when both flags are set, shoot type 1 wins.
          if (this.fromCamera8s) {
            video.setShootType(3);
          }
          if (this.fromCamera) {
            video.setShootType(1);
          }
          if (this.mEditProfile != null) {
            this.mEditProfile.setFilePath(video.getTaskId());
            video.setEditProfile(this.mEditProfile);
          }
          video.setState(0).setStatusCode(0).setConfirm(false);
          UploadManager.getInstance().updateVideo(video);
          UploadManager.getInstance().persist();
        }
        intent.putExtra("taskId", video.getTaskId());
        intent.putExtra("title", video.getTitle());
      }
      intent.putExtra("editProfile", this.mEditProfile);
      intent.putExtra("delSourceUploadTaskId", this.deleteSourceTaskId);

      // mEditProfile is still null only when the video was not trimmed, because saveEditProfile
      // creates it. In that case a fresh output name is reserved for later editing and passed as
      // newFilePath.
      if (this.mEditProfile == null && activity.equals(ActivityVideoEditLater.class)
          && this.prepareNewOutputFile()) {
        intent.putExtra("newFilePath", this.dst);
      }
    }
    return intent;
  }
  
  /**
   * Creates an upload task for path with the current user, a task id cut from the clock, the range
   * length and the shoot type, and attaches mEditProfile after pointing its filePath at the task
   * id. The id drops the first five digits of currentTimeMillis, so a 13-digit value leaves 8
   * digits. State 1 is set only for a trimmed video that is not meant for upload; createJumpIntent
   * always passes true.
   */
  final UploadVideo createUploadVideo(String path, boolean forUpload) {
    UploadVideo video = new UploadVideo(UploadPathUtils.getUploadPath(this), path);
    video.setUserId(UserSession.getUserId());
    video.setTaskId(String.valueOf(System.currentTimeMillis()).substring(5));
    video.setDuration(endTime - startTime);
    if (fromCamera8s) {
      video.setShootType(3);
    }
    if (fromCamera) {
      video.setShootType(1);
    }
    if (mEditProfile != null) {
      mEditProfile.setFilePath(video.getTaskId());
      video.setEditProfile(mEditProfile);
    }
    if (trimmed && !forUpload) {
      video.setState(1);
    }
    return video;
  }
  
  /**
   * Truncates to whole seconds, so 5999 ms is passed as 5.
   */
  private void showDuration(long millis) {
    durationText.setText(DimenUtils.formatDuration(millis / 1000));
  }
  
  /**
   * Reads the duration through VideoCliper before storing the path, so src is not set if that call
   * throws; onCreate catches the Error and closes the screen.
   */
  private void loadVideo(String path) {
    try {
      videoDuration = VideoCliper.getDuration(path);
    } catch (Error e) {
      throw e;
    }
    
    src = path;
  }
  
  /**
   * Turns startTime and endTime into left and right padding on selectionLayout, which are the
   * pixels outside the selection. The ratio is first taken as a whole percentage, so the edges
   * move in steps of 1% of the width. With width 1000, startTime 15000 and endTime 45000 of 60000,
   * the ratios are 25% and 75%, so both paddings are 250. The right padding is capped at width
   * minus handleMargin.
   */
  private void updateSelectionPadding() {
    int width = Youku.screenWidth - DimenUtils.dpToPx(12.0F);
    int leftPadding = (int) (width * (startTime * 100 / videoDuration)) / 100;
    int rightPadding = (int)(width - (width * (endTime * 100 / videoDuration)) / 100);
    selectionLayout.setPadding(leftPadding, 0,
        rightPadding > width - handleMargin ? width - handleMargin : rightPadding, 0);
  }
  
  /**
   * Makes sure the clips folder exists, finds a dst that no file occupies, then creates an empty
   * file there to hold the name. For source a.mp4, if PP_a.mp4 is taken it tries PP_1_a.mp4, then
   * PP_2_a.mp4 and so on, using fileIndex. A failed createNewFile is only printed; the method
   * returns true on every path.
   */
  private boolean prepareOutputFile() {
    File outputFile = null;
    while (true) {
      File outputDir = new File(Environment.getExternalStorageDirectory() + "/sampleapp/clips/");
      if (!outputDir.exists() || !outputDir.isDirectory()) {
        outputDir.mkdirs();
      }
      outputFile = new File(dst);
      if (!outputFile.exists() || !outputFile.isFile()) {
        break;
      }
      // the name is taken: retry with a numbered prefix
      dst = Environment.getExternalStorageDirectory() + "/sampleapp/clips/" + FILE_NAME_PREFIX + fileIndex + "_"
          + src.substring(src.lastIndexOf("/") + 1);
      fileIndex++;
    }
    try {
      outputFile.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return true;
  }
  
  /**
   * Compares canonical paths, so symbolic links and .. segments are resolved before the prefix
   * test. Appending the separator keeps a sibling directory whose name merely begins with the data
   * dir's name from matching. If resolution fails the result is true, so onCreate rejects the
   * share.
   */
  private boolean isInsideAppDataDir(String path) {
    try {
      String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      return target.equals(base) || target.startsWith(base + File.separator);
    } catch (IOException e) {
      return true;
    }
  }
  
  /**
   * Resets dst to the plain PP_ name in the clips folder, then lets prepareOutputFile number it if
   * that name is taken.
   */
  private boolean prepareNewOutputFile() {
    dst = Environment.getExternalStorageDirectory() + "/sampleapp/clips/" + FILE_NAME_PREFIX
        + src.substring(src.lastIndexOf("/") + 1);
    return prepareOutputFile();
  }
  
  /**
   * Reopens the capture screen the video came from, checked in the order 8-second camera, camera,
   * local picker, and passes the tag and the modifiable flag back. With none of these flags set it
   * only finishes.
   */
  final void returnToCamera() {
    Bundle extras = new Bundle();
    extras.putString("key_activity_tag", mTag);
    if (!mModifiable) {
      extras.putBoolean("key_activity_modifiable", mModifiable);
    }
    if (fromCamera8s) {
      CameraLauncher.launch(this, extras, Camera8sActivity.class);
    } else if (fromCamera) {
      CameraLauncher.launch(this, extras);
    } else if (fromLocalVideo) {
      Intent intent = new Intent(this, CameraLocalVideo.class);
      intent.putExtras(extras);
      startActivity(intent);
    }
    
    finish();
  }
  
  /**
   * Reserves an output file and records src, dst and the range as an EditInfo in mEditProfile,
   * creating the profile on first use. Each call replaces the earlier EditInfo, so the profile
   * holds the latest range.
   */
  final boolean saveEditProfile() {
    boolean success = true;
    if (!prepareNewOutputFile()) {
      success = false;
    } else {
      if (mEditProfile == null) {
        mEditProfile = new EditProfile();
      }
      EditInfo editInfo = new EditInfo();
      editInfo.srcPath = src;
      editInfo.dstPath = dst;
      editInfo.startTime = (int) startTime;
      editInfo.endTime = (int) endTime;
      mEditProfile.setEditInfo(editInfo);
    }
    return success;
  }
  
  /**
   * Pauses, keeps the position in playPosition, and sizes coverImage to the player before removing
   * the player from its container, so the cover fills that space while another screen is in front.
   * onResume re-adds the view because its parent is then null.
   */
  private void pauseAndDetachPlayer() {
    if (cutVideoView.isPlaying()) {
      cutVideoView.pause();
    }
    playPosition = cutVideoView.getCurrentPosition();
    android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) coverImage
        .getLayoutParams();
    layoutParams.width = cutVideoView.getWidth();
    layoutParams.height = cutVideoView.getHeight();
    coverImage.setLayoutParams(layoutParams);
    coverImage.setVisibility(View.VISIBLE);
    playerContainer.removeView(cutVideoView);
  }
  
  /**
   * Connects the progress, tap and prepared callbacks and loads src; it runs again after each
   * re-add in onResume. LoadRunnable is posted so that it runs after the view has been laid out.
   */
  private void bindPlayerListeners() {
    cutVideoView.setOnProgressChangeListener(new ProgressChangeListener(this));
    cutVideoView.setOnTouchListener(new CutViewTouchListener(this));
    cutVideoView.setOnPreparedListener(new CutViewPreparedListener(this));
    cutVideoView.setBg(mThumbnail);
    cutVideoView.setVideoPath(src);
    cutVideoView.post(new LoadRunnable(this));
  }
  
  /**
   * Starts the player and logs a stats event with the session id.
   */
  protected final void startPlayback() {
    cutVideoView.start();
    HashMap<String,String> params = new HashMap<String,String>();
    params.put("sessionid", sessionId);
    StatsTracker.track(Youku.appContext, "5_79", "shooting", UserSession.getUserId(), params);
  }
  
  @Override
  public void finish() {
    LocationTracker.reset();
    LocationTracker.release();
    super.finish();
  }

  @Override
  public void initView() {
  }

  @Override
  public void onBackPressed() {
    if (Youku.shareMode) {
      Youku.shareMode = false;
      finish();
    } else if (newVideo) {
      
      DialogUtils.createBuilder((Context) this).setTitle(getString(R.string.videoedit_tip_quit_without_saving)).setPositiveButton(R.string.common_confirm, new PositiveExitListener(this))
          .setNegativeButton(R.string.cancel, new NegativeExitListener(this))
          .setCancelable(true).create().show();
      
    } else if (trimmed) {
      
      DialogUtils.createBuilder((Context) this).setTitle(this.getString(R.string.videoedit_message_discard_changes)).setMessage(this.getString(R.string.edit_discard_message))
          .setPositiveButton(R.string.common_confirm, new PositiveDiscardListener(this))
          .setNegativeButton(R.string.cancel, new NegativeDiscardListener(this))
          .setCancelable(true).create().show();
      
    } else {
      HashMap<String,String> params = new HashMap<String,String>();
      params.put("sessionid", sessionId);
      params.put("duration", ""+cutVideoView.getDuration());
      StatsTracker.track(Youku.appContext, "5_87", "shooting", UserSession.getUserId(), params);
      returnToCamera();
    }
  }
  
  @Override
  public void onClick(View view) {
    Intent intent;
    switch (view.getId()) {
      case R.id.action:
        onBackPressed();
        break;
      // Both template buttons send the range and the source to later editing: module_1 passes
      // param_module 0 and module_2 passes 1.
      case R.id.module_1:
        intent = createJumpIntent(ActivityVideoEditLater.class);
        if (intent != null) {
          intent.putExtra("param_video_start_time", (int) startTime);
          intent.putExtra("param_video_end_time", (int) endTime);
          intent.putExtra("param_video_path", src);
          intent.putExtra("param_module", 0);
          
          intent.putExtra("key_from_camera", fromCamera);
          intent.putExtra("key_from_camera_8s", fromCamera8s);
          intent.putExtra("key_from_localvideo", fromLocalVideo);
          intent.putExtra("key_session_id", sessionId);
          if (retaskId != null) {
            intent.putExtra("key_retask_id", retaskId);
          }
          
          startActivity(intent);
          overridePendingTransition(R.anim.translate_px_to_px, R.anim.translate_x_0_to_o50x);
          // Detached after the new screen starts, so coverImage stands in for the player while
          // that screen animates in.
          pauseAndDetachPlayer();
        }
        break;
      case R.id.module_2:
        intent = createJumpIntent(ActivityVideoEditLater.class);
        if (intent != null) {
          intent.putExtra("param_video_start_time", (int) startTime);
          intent.putExtra("param_video_end_time", (int) endTime);
          intent.putExtra("param_video_path", src);
          intent.putExtra("param_module", 1);
          
          intent.putExtra("key_from_camera", fromCamera);
          intent.putExtra("key_from_camera_8s", fromCamera8s);
          intent.putExtra("key_from_localvideo", fromLocalVideo);
          intent.putExtra("key_session_id", sessionId);
          if (retaskId != null) {
            intent.putExtra("key_retask_id", retaskId);
          }
          
          startActivity(intent);
          overridePendingTransition(R.anim.translate_px_to_px, R.anim.translate_x_0_to_o50x);
          pauseAndDetachPlayer();
        }
        break;
      
      case R.id.submit:
        // Pauses and shows the pause icon before leaving; the screen finishes only when an intent
        // was built.
        cutVideoView.pause();
        handler.sendEmptyMessage(2);
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("sessionid", sessionId);
        params.put("duration", ""+cutVideoView.getDuration());
        StatsTracker.track(Youku.appContext, "5_88", "shooting", UserSession.getUserId(), params);
        intent = createJumpIntent(ActivityUpload.class);
        if (intent != null) {
          startActivity(intent);
          overridePendingTransition(R.anim.progress_bar_back_in, R.anim.progress_bar_back_out);
          finish();
        }
        break;
    }
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle bundle) {
    enableEventListening();
    super.onCreate(bundle);

    setContentView(R.layout.activity_videoedit);
    
    Intent intent = getIntent();
    
    this.fromCamera8s= intent.getBooleanExtra("key_from_camera_8s", false);
    this.fromCamera = intent.getBooleanExtra("key_from_camera", false);
    this.newVideo = intent.getBooleanExtra("key_new_video", false);
    this.fromLocalVideo = intent.getBooleanExtra("key_from_localvideo", false);
    this.sessionId = intent.getStringExtra("key_session_id");
    // Set to an empty string so that the stats maps never carry null.
    if (sessionId == null) {
      sessionId = "";
    }
    this.retaskId = intent.getStringExtra("key_retask_id");
    mTag = intent.getStringExtra("key_activity_tag");
    
    // Defaults to true; createJumpIntent and returnToCamera forward it only when it is false.
    mModifiable = intent.getBooleanExtra("key_activity_modifiable", true);
    this.topicId = intent.getStringExtra("topic_id");
    this.topicName = intent.getStringExtra("topic_name");
    this.startPoint  = intent.getIntExtra("start_point", 0);
    this.endPoint = intent.getIntExtra("end_point", 0);
    this.deleteSourceTaskId = intent.getStringExtra("delSourceUploadTaskId");

    // 接收分享的视频
    if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEND)) {
      Youku.shareMode = true;
      LauncherHelper.setFromShare(true);
      // Concatenation turns a missing stream into the text null, which matches neither scheme
      // below, so the screen closes.
      String uriString = "" + intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
      uriString = URLDecoder.decode(uriString);
      
      String videoPath = null;
      // A content URI is resolved to a file path through MediaStore's DATA column; a missing or
      // empty cursor ends the screen.
      if (uriString.startsWith("content://")) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(Uri.parse(uriString), projection, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
          if (cursor != null) {
            cursor.close();
          }
          finish();
          return;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        videoPath = cursor.getString(column_index);
        cursor.close();
      } else if (uriString.startsWith("file://")) {
        videoPath = uriString.substring("file://".length());
      } else {
        // 不是content:// 也不是file://
        finish();
        return;
      }
      
      // A share that points into this app's own data directory is refused with the format message.
      if (isInsideAppDataDir(videoPath)) {
        Youku.showToast(getString(R.string.validate_only_video_format));
        finish();
        return;
      }
      
      // Only names ending in mp4 or 3gp, in either case, are loaded.
      if (videoPath.toLowerCase().endsWith("mp4") || videoPath.toLowerCase().endsWith("3gp")) {
        try {
          loadVideo(videoPath);
        } catch (Error e) {
          e.printStackTrace();
          Youku.showToast("您的设备不支持视频剪辑");
          finish();
          return;
        }
      } else {
        Youku.showToast(getString(R.string.validate_only_video_format));
        finish();
        return;
      }
      
    } else {
      Youku.shareMode = false;
      try {
        // Normal entry: the path comes from key_video_path.
        loadVideo(getIntent().getStringExtra("key_video_path"));
      } catch (Error e) {
        e.printStackTrace();
        Youku.showToast("您的设备不支持视频剪辑");
        finish();
        return;
      }
    }
    
   
    
    // The end offset is dropped only for videos over 360000 ms (6 minutes), which keep their
    // first 6 minutes.
    this.endPoint = this.videoDuration > 360000 ? 0 : this.endPoint ;
    
    // If the path no longer exists, the user is sent back to capture.
    sourceFile = new File(src);
    if (!sourceFile.exists()) {
      Youku.showToast(getString(R.string.videoedit_tip_cannot_support));
      returnToCamera();
      return;
    }
    
    // Location tracking starts here only for videos that did not come from the camera screens.
    if (!fromCamera && !fromCamera8s) {
      LocationTracker.reset();
      LocationTracker.start();
    }
    
    cutVideoView = (CutVideoView) findViewById(R.id.video_holder);
    uploadButton = (Button) findViewById(R.id.submit);
    backButton = (Button) findViewById(R.id.action);
    pauseButton = (ImageButton) findViewById(R.id.pause);
    thumbnailView = (ImageView) findViewById(R.id.time_line);
    leftHandle = (ImageView) findViewById(R.id.seek);
    selectionLayout = (RelativeLayout) findViewById(R.id.selection_layout);
    toolBarLayout = (RelativeLayout) findViewById(R.id.time_selection);
    playerContainer = (RelativeLayout) findViewById(R.id.videoView);
    durationText = (TextView) findViewById(R.id.duration_start);
    hintText = (TextView) findViewById(R.id.hint);
    coverImage = (ImageView) findViewById(R.id.img_frame);
    hintLayout = (LinearLayout) findViewById(R.id.hint_layout);
    bottomLayout = (LinearLayout) findViewById(R.id.util);
    mBottomBar = findViewById(R.id.module_bar);
    moduleZeroButton = (ImageView) findViewById(R.id.module_1);
    moduleOneButton = (ImageView) findViewById(R.id.module_2);
    // Base margins are read before any drag, so movePointerTo and the handle drag can measure from
    // them.
    leftMargin = ((RelativeLayout.LayoutParams) leftHandle.getLayoutParams()).leftMargin;
    selectionLeftMargin = ((RelativeLayout.LayoutParams) selectionLayout.getLayoutParams()).leftMargin;    
    
    
    moduleZeroButton.setOnClickListener(this);
    moduleOneButton.setOnClickListener(this);
    
    uploadButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    
    leftHandle.setOnTouchListener(new LeftHandleTouchListener(this));
    
    // Videos of 5 s or less cannot be reselected, because any narrower range would be below
    // minEditDuration.
    if (videoDuration > MIN_VIDEOEDIT_DURATION) {
      selectionLayout.setOnTouchListener(new SelectionTouchListener(this));
    }
    
    // Taps on the player are ignored until CutViewPreparedListener makes this button clickable.
    pauseButton.setClickable(false);
    
    try {
      mThumbnail = ThumbnailUtils.createVideoThumbnail(src, 1);
    } catch (Error e) {
      mThumbnail = null;
    }

    // Runs after mThumbnail is set, because the player receives that bitmap through setBg.
    this.bindPlayerListeners();

    // The whole video is selected and trimmed stays false when the video is at most 6 minutes, the
    // start offset is zero, and the end cut is either absent or at least the whole duration.
    if (videoDuration <= MAX_VIDEOEDIT_DURATION && startPoint <= 0 &&( endPoint <= 0
        || startPoint * 1000 >= videoDuration || videoDuration - endPoint * 1000 <= 0)) {
      this.endTime = videoDuration;
    } else {
    
      // Applies the intent's range: endTime is the duration minus the end cut, or the full
      // duration if the start lies past that point. For 60000 ms with start 10 and end 20, the
      // range is 10000 to 40000.
      if (startPoint > 0 || endPoint > 0) {
        this.startTime = startPoint * 1000;
        this.endTime = (startPoint * 1000) > (videoDuration - endPoint * 1000) ? videoDuration : videoDuration - endPoint * 1000;
        updateSelectionPadding();
      }
      
      // Longer videos keep their first 6 minutes and show a hint; the # in the hint text becomes
      // 6.
      if (videoDuration > MAX_VIDEOEDIT_DURATION) {
        endTime = MAX_VIDEOEDIT_DURATION;
        updateSelectionPadding();
        hintText.setText(getString(R.string.videoedit_tip_only_keep_first).replace("#", "6"));
        hintLayout.setVisibility(View.VISIBLE);
      }
    
      trimmed = true;
    }
    showDuration(endTime - startTime);
    if (!Youku.bottomBarEnabled) {
      mBottomBar.setVisibility(View.GONE);
    }
    // The back button is shown only for videos that came from the camera screens.
    if (fromCamera || fromCamera8s) {
    } else {
      backButton.setVisibility(View.GONE);
    }

    // 8-second clips get no timeline or duration display; for other videos LayoutRunnable fills
    // the timeline once the views have sizes.
    if (fromCamera8s) {
      bottomLayout.setVisibility(View.GONE);
      mBottomBar.setVisibility(View.GONE);
      toolBarLayout.setVisibility(View.GONE);
      durationText.setVisibility(View.GONE);
    } else {
      bottomLayout.post(new LayoutRunnable(this));
    }
  }
  
  @Override
  protected void onDestroy() {
    // Removes the player view, then recycles the poster frame and every timeline bitmap, the strip
    // included.
    if (playerContainer != null && cutVideoView != null) {
      playerContainer.removeView(cutVideoView);
    }
    BitmapUtils.recycle(mThumbnail);
    if (thumbnails != null && thumbnails.size() > 0) {
      for (Bitmap bitmap : thumbnails) {
        BitmapUtils.recycle(bitmap);
      }
    }
    super.onDestroy();
  }
  
  /**
   * Closes this screen when a FinishEvent arrives; finish also stops location tracking.
   */
  public void onEvent(FinishEvent event) {
    finish();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    StatsTracker.pageEnd(this, UserSession.getUserId());
    if (cutVideoView.isPlaying()) {
      cutVideoView.pause();
    }
    // onResume seeks to this position once, then clears it.
    savedPosition = cutVideoView.getCurrentPosition();
  }

  @Override
  protected void onResume() {
    super.onResume();
    StatsTracker.pageStart(this, "shooting-edit", UserSession.getUserId());
    // pauseAndDetachPlayer removed the player; it is put back at child index 1 and loaded again.
    if (cutVideoView.getParent() == null) {
      playerContainer.addView(cutVideoView, 1);
      this.bindPlayerListeners();
    }
    // On later resumes the poster frame becomes the player's background drawable.
    if (!firstResume) {
      if (mThumbnail != null) {
        cutVideoView
            .setBackgroundDrawable(new BitmapDrawable(mThumbnail));
      }
    }
    
    // The pause icon is shown in both cases; a saved position is restored with the player paused.
    if (savedPosition == 0) {
      handler.sendEmptyMessage(2);
    } else {
      cutVideoView.seekTo((int) savedPosition);
      cutVideoView.pause();
      handler.sendEmptyMessage(2);
      savedPosition = 0;
    }
  
    if (firstResume) {
      firstResume = false;
    }
    
    
    // The first resume opens ActivityVideoEditConvert, which closes at once, and detaches the
    // player; the resume that follows re-adds the player.
    if (!vesActivityShown) {
      vesActivityShown = true;
      startActivity(new Intent(this, ActivityVideoEditConvert.class));
      overridePendingTransition(R.anim.translate_x_0_to_o50x, R.anim.translate_x_0_to_o50x);
      pauseAndDetachPlayer();
    }
    
  }

  /** 播放中：藏起暂停标志 */
  static final int MSG_PLAYING = 1;
  /** 暂停了：显示暂停标志 */
  static final int MSG_PAUSED = 2;
  /** 时间轴上的帧数 */
  private static final int TIMELINE_FRAMES = 8;
  /** 拖选区时：不动、拖左边、拖右边、整段平移 */
  static final int DRAG_NONE = 0;
  static final int DRAG_LEFT = 1;
  static final int DRAG_RIGHT = 2;
  static final int DRAG_BOTH = 3;

  /** 时间轴（选区）的宽 */
  final int timelineWidth() {
    // Same width formula as updateSelectionPadding, so pixel and time conversions agree.
    return Youku.screenWidth - DimenUtils.dpToPx(12.0F);
  }

  /** 时间轴上 x 处（相对时间轴左端）对应的时刻 */
  final long timeAt(int x) {
    // Maps x in 0..width linearly onto 0..videoDuration and clamps the result: width 1000,
    // duration 60000 and x 250 give 15000, and a negative x gives 0. A zero width or an unknown
    // duration gives 0.
    int width = timelineWidth();
    if (width <= 0 || videoDuration <= 0) {
      return 0;
    }
    return Math.max(0, Math.min(videoDuration, (long) x * videoDuration / width));
  }

  /** 播放指针移到 time 处 */
  final void movePointerTo(long time) {
    // Places the pointer so that its centre sits over time: leftMargin plus that time's share of
    // the width, minus half the handle. Width 1000, duration 60000, time 15000 and a 90 px handle
    // put it at leftMargin + 205. The pointer does not move while the duration is unknown.
    if (layoutParamsCache == null) {
      layoutParamsCache = (RelativeLayout.LayoutParams) leftHandle.getLayoutParams();
    }
    int width = timelineWidth();
    if (videoDuration > 0) {
      layoutParamsCache.leftMargin = leftMargin + (int) (width * time / videoDuration) - handleWidth / 2;
      leftHandle.setLayoutParams(layoutParamsCache);
    }
  }

  /** 选区改了：新的起止时刻，时长不超过上限也不短于下限；播放指针回到起点 */
  final void setSelection(long start, long end) {
    // A range that is too long is cut on the side not being dragged: a left-edge drag keeps end
    // and moves start, and every other mode keeps start. A left drag to start 0 with end 400000
    // moves start to 40000.
    if (end - start > maxEditDuration) {
      if (dragMode == DRAG_LEFT) {
        start = end - maxEditDuration;
      } else {
        end = start + maxEditDuration;
      }
    }
    // A range under 5 s is dropped entirely, and the previous selection stays on screen.
    if (end - start < minEditDuration) {
      return;
    }
    // Clamped to the video; trimmed is then true only when some part is cut off.
    startTime = Math.max(0, start);
    endTime = Math.min(videoDuration, end);
    trimmed = startTime > 0 || endTime < videoDuration;
    updateSelectionPadding();
    showDuration(endTime - startTime);
    // After each change the pointer returns to the new start.
    movePointerTo(startTime);
  }

  /** 时间轴铺上从头到尾均匀取的几帧 */
  final void fillTimeline() {
    // Needs the view's laid-out size, so it is run from LayoutRunnable. Eight frames spread over
    // the whole video are drawn into one strip and kept in a new thumbnails list.
    int width = thumbnailView.getWidth();
    int height = thumbnailView.getHeight();
    if (width <= 0 || height <= 0 || videoDuration <= 0) {
      return;
    }
    thumbnails = new ArrayList<Bitmap>();
    thumbnailView.setImageBitmap(drawFrames(src, 0, videoDuration, TIMELINE_FRAMES, width, height, thumbnails));
  }

  /**
   * 从 start 起 length 毫秒内均匀取 count 帧，并排画进 width x height 的一条图；取到的帧和这条图
   * 依次加进 bitmaps（之后一起回收），返回这条图
   */
  static Bitmap drawFrames(String path, long start, long length, int count, int width, int height,
      List<Bitmap> bitmaps) {
    // Frame i is taken at start + length * i / count ms, converted to microseconds for
    // getFrameAtTime, from the nearest sync frame, and scaled into slot i, which is width / count
    // pixels wide. For length 60000, count 8 and width 1000, frames come from 0, 7500, … 52500 ms
    // into 125 px slots. The width % count pixels at the right stay blank, as do slots whose frame
    // is null.
    Bitmap strip = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(strip);
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(path);
      int frameWidth = width / count;
      for (int i = 0; i < count; i++) {
        Bitmap frame = retriever.getFrameAtTime((start + length * i / count) * 1000,
            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame != null) {
          canvas.drawBitmap(frame, null, new Rect(i * frameWidth, 0, (i + 1) * frameWidth, height), null);
          bitmaps.add(frame);
        }
      }
    } catch (RuntimeException e) {
      // The strip is still returned with whatever frames were drawn before the failure, and the
      // retriever is released below in either case.
      e.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // The strip is added last so that the caller recycles it together with the frames.
    bitmaps.add(strip);
    return strip;
  }

  /** 点视频：播放和暂停切换 */
  final void togglePlayback() {
    if (cutVideoView.isPlaying()) {
      cutVideoView.pause();
      handler.sendEmptyMessage(MSG_PAUSED);
    } else {
      // When paused outside the range, for example after reaching the end or after the range
      // moved, playback restarts from startTime.
      if (cutVideoView.getCurrentPosition() < startTime || cutVideoView.getCurrentPosition() >= endTime) {
        cutVideoView.seekTo((int) startTime);
      }
      startPlayback();
      handler.sendEmptyMessage(MSG_PLAYING);
    }
  }

  /**
   * Shows or hides the pause icon; it ignores messages once pauseButton is null, as well as any
   * other what value.
   */
  static class UiHandler extends Handler {
    private final ActivityVideoEdit mActivity;

    UiHandler(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
      if (mActivity.pauseButton == null) {
        return;
      }
      switch (msg.what) {
        case MSG_PLAYING:
          mActivity.pauseButton.setVisibility(View.GONE);
          break;
        case MSG_PAUSED:
          mActivity.pauseButton.setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }
  }

  /** 播放到选区终点时停下，回到起点；播放指针跟着走 */
  static class ProgressChangeListener implements CutVideoView.ProgressChangeListener {
    private final ActivityVideoEdit mActivity;

    ProgressChangeListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onProgressChanged(int position, int duration) {
      // Reaching endTime pauses the player, rewinds it to startTime and shows the pause icon, so
      // playback stops at the end of the selection.
      if (position >= mActivity.endTime) {
        mActivity.cutVideoView.pause();
        mActivity.cutVideoView.seekTo((int) mActivity.startTime);
        mActivity.movePointerTo(mActivity.startTime);
        mActivity.handler.sendEmptyMessage(MSG_PAUSED);
      } else {
        // Otherwise the pointer follows the playing position.
        mActivity.movePointerTo(position);
      }
    }
  }

  /**
   * Consumes every touch on the player and toggles playback on finger-up, but only after
   * onPrepared has made pauseButton clickable.
   */
  static class CutViewTouchListener implements View.OnTouchListener {
    private final ActivityVideoEdit mActivity;

    CutViewTouchListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_UP && mActivity.pauseButton.isClickable()) {
        mActivity.togglePlayback();
      }
      return true;
    }
  }

  /** 视频准备好：可以播放了，停在选区起点 */
  static class CutViewPreparedListener implements MediaPlayer.OnPreparedListener {
    private final ActivityVideoEdit mActivity;

    CutViewPreparedListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
      // From here on, taps on the player toggle playback.
      mActivity.pauseButton.setClickable(true);
      // A position waiting in playPosition is restored by LoadRunnable instead, so the seek to the
      // range start is skipped.
      if (mActivity.playPosition <= 0) {
        mActivity.cutVideoView.seekTo((int) mActivity.startTime);
      }
      mActivity.handler.sendEmptyMessage(MSG_PAUSED);
    }
  }

  /** 播放器放回界面并排好版后：收起封面图，回到离开时的位置 */
  static class LoadRunnable implements Runnable {
    private final ActivityVideoEdit mActivity;

    LoadRunnable(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void run() {
      // Hides the cover that pauseAndDetachPlayer showed; a saved position is sought once and then
      // cleared.
      mActivity.coverImage.setVisibility(View.GONE);
      if (mActivity.playPosition > 0) {
        mActivity.cutVideoView.seekTo((int) mActivity.playPosition);
        mActivity.movePointerTo(mActivity.playPosition);
        mActivity.playPosition = 0;
      }
    }
  }

  /** 排好版后：铺时间轴，画出选区，指针放在起点 */
  static class LayoutRunnable implements Runnable {
    private final ActivityVideoEdit mActivity;

    LayoutRunnable(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void run() {
      mActivity.fillTimeline();
      // Skipped unless the duration is positive, because the padding is a ratio of it.
      if (mActivity.videoDuration > 0) {
        mActivity.updateSelectionPadding();
      }
      mActivity.movePointerTo(mActivity.startTime);
    }
  }

  /** 拖播放指针：在选区里找画面 */
  static class LeftHandleTouchListener implements View.OnTouchListener {
    private final ActivityVideoEdit mActivity;

    LeftHandleTouchListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      ActivityVideoEdit a = mActivity;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          // Grabbing the pointer stops playback.
          if (a.cutVideoView.isPlaying()) {
            a.cutVideoView.pause();
            a.handler.sendEmptyMessage(MSG_PAUSED);
          }
          a.touchDownX = event.getRawX();
          // Starting leftMargin of the pointer. It shares dragStartLeft with
          // SelectionTouchListener, which sets it again on each of its own presses.
          a.dragStartLeft = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
          break;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
          // Reverses movePointerTo: the handle's new margin, minus leftMargin, plus half its width
          // gives the timeline x of its centre. The time is held inside the selection, so the
          // pointer cannot leave it.
          int x = a.dragStartLeft + (int) (event.getRawX() - a.touchDownX) - a.leftMargin + a.handleWidth / 2;
          long time = Math.max(a.startTime, Math.min(a.endTime, a.timeAt(x)));
          a.seekTarget = (int) time;
          a.movePointerTo(time);
          a.cutVideoView.seekTo(a.seekTarget);
          break;
        default:
          break;
      }
      return true;
    }
  }

  /** 拖选区：按下处靠近哪边就拖哪边，在中间时整段平移 */
  static class SelectionTouchListener implements View.OnTouchListener {
    private final ActivityVideoEdit mActivity;

    SelectionTouchListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      ActivityVideoEdit a = mActivity;
      // When edits are not allowed, the touch is not consumed and the range cannot change.
      if (!a.mModifiable) {
        return false;
      }
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          a.touchDownX = event.getX();
          a.touchLastX = a.touchDownX;
          // The selection's edges in pixels are its paddings, as set by updateSelectionPadding.
          a.dragStartLeft = v.getPaddingLeft();
          a.dragStartRight = v.getWidth() - v.getPaddingRight();
          // The left edge is tested first, so on a selection narrower than two handle margins a
          // touch near both edges grabs the left one. A touch between the edges moves the whole
          // range; a touch outside them does nothing.
          if (Math.abs(a.touchDownX - a.dragStartLeft) <= a.handleMargin) {
            a.dragMode = DRAG_LEFT;
          } else if (Math.abs(a.touchDownX - a.dragStartRight) <= a.handleMargin) {
            a.dragMode = DRAG_RIGHT;
          } else if (a.touchDownX > a.dragStartLeft && a.touchDownX < a.dragStartRight) {
            a.dragMode = DRAG_BOTH;
          } else {
            a.dragMode = DRAG_NONE;
          }
          if (a.dragMode != DRAG_NONE && a.cutVideoView.isPlaying()) {
            a.cutVideoView.pause();
            a.handler.sendEmptyMessage(MSG_PAUSED);
          }
          break;
        }
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP: {
          a.touchLastX = event.getX();
          int dx = (int) (a.touchLastX - a.touchDownX);
          // dx always counts from the down point, so each move recomputes the range from the edges
          // captured at down rather than adding up steps.
          a.dragOffsetLeft = a.dragMode == DRAG_RIGHT ? 0 : dx;
          a.dragOffsetRight = a.dragMode == DRAG_LEFT ? 0 : dx;
          if (a.dragMode == DRAG_BOTH) {
            // 整段平移时不出时间轴两端
            a.dragOffsetLeft = Math.max(-a.dragStartLeft, Math.min(a.timelineWidth() - a.dragStartRight, dx));
            a.dragOffsetRight = a.dragOffsetLeft;
          }
          if (a.dragMode != DRAG_NONE) {
            // Both edges go through timeAt, and setSelection may shorten or reject the result.
            a.setSelection(a.timeAt(a.dragStartLeft + a.dragOffsetLeft), a.timeAt(a.dragStartRight + a.dragOffsetRight));
            if (event.getAction() == MotionEvent.ACTION_UP) {
              // On release the player is parked at the new start and the drag mode is cleared.
              a.cutVideoView.seekTo((int) a.startTime);
              a.dragMode = DRAG_NONE;
            }
          }
          break;
        }
        default:
          break;
      }
      return true;
    }
  }

  /** 新拍的视频不保存就退出：回到拍摄 */
  static class PositiveExitListener implements DialogInterface.OnClickListener {
    private final ActivityVideoEdit mActivity;

    PositiveExitListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // returnToCamera also finishes this screen.
      mActivity.returnToCamera();
    }
  }

  static class NegativeExitListener implements DialogInterface.OnClickListener {
    private final ActivityVideoEdit mActivity;

    NegativeExitListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // 留在剪辑界面
      dialog.dismiss();
    }
  }

  /** 放弃剪辑：回到拍摄 */
  static class PositiveDiscardListener implements DialogInterface.OnClickListener {
    private final ActivityVideoEdit mActivity;

    PositiveDiscardListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      mActivity.returnToCamera();
    }
  }

  static class NegativeDiscardListener implements DialogInterface.OnClickListener {
    private final ActivityVideoEdit mActivity;

    NegativeDiscardListener(ActivityVideoEdit activity) {
      mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // 留在剪辑界面
      dialog.dismiss();
    }
  }
}
