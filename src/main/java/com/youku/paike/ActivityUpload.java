/*
 * Lets the user preview a recorded video, optionally trim it to a time range with a draggable bar,
 * set privacy, and then submit it for upload. onCreate reads the path and duration, wires the
 * touch listeners and sizes the preview from a thumbnail; drags on the bar turn its paddings into
 * start_time and end_time in milliseconds and set needCut. Submitting checks login and title, then
 * either clips on an AsyncTask and confirms through a dialog before uploading the clip, or uploads
 * the current file straight away. upload() either queues the record in UploadDB or hands it to an
 * UploadProcessor, depending on network and upload mode, and then returns to TabMain. A polling
 * thread pauses playback at end_time until keepListen is cleared.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.youku.paike.UploadProcessor.OnPreparedListener;
import com.youku.paike.db.UploadDB;
import com.youku.paike.jni.VideoCliper;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.utils.UploadUtil;
import com.youku.paike.utils.YoukuUtil;

import java.io.File;
import java.io.IOException;

public class ActivityUpload extends Activity {
	/**
	 * Handler message codes: a left-handle or whole-bar drag replays from start_time, a
	 * right-handle drag previews the end of the range, pause and play toggle the play button, and
	 * the update-UI code re-enables submit after a failure.
	 */
	private final static int MSG_LEFT_POINT_MOVE = 0;
	private final static int MSG_RIGHT_POINT_MOVE = 1;
	private final static int MSG_PAUSE = 2;
	private final static int MSG_UPDATE_UI = 3;
	private final static int MSG_PLAY = 4;
	/**
	 * Privacy codes passed to ActivityUploadPrivacy and stored in UploadInfo; onActivityResult
	 * treats any returned type other than public or some as the password case.
	 */
	public final static int PRIVACY_PUBLIC = 0;
	public final static int PRIVACY_SOME = 1;
	public final static int PRIVACY_PASSWORD = 4;
	private RelativeLayout layout_privacy, layout_share;
	private ImageButton btn1_privacy, btn2_privacy, btn1_share;
	private TextView text1_privacy, text2_privacy, text1_share, text2_share;
	private VideoView videoView;
	private Button submit;
	private EditText title;
	private ImageButton play = null;
	private ProgressBar progressBar;
	private ImageView seekBar, corner_img;
	private TextView time;
	private LinearLayout seekBarLayout;
	private File src_file;
	private Bitmap img = null;
	/**
	 * Selected range in milliseconds of video time; drags keep end_time no more than max_duration
	 * after start_time.
	 */
	private long start_time = 0, end_time = 0;
	/** 隐私设置，默认为公开 */
	private int privacy = 0;
	private String password = "";
	private final int REQUEST_CODE_PRIVACY = 0;
	private final int REQUEST_CODE_LOGIN = 1;
	// 0 左点拖动 1 整体拖动 2 右点拖动
	private int moveType = 1, moveTypeCache = 1;
	/**
	 * Width of the selection bar at the first touch, captured once and used as the limit on how
	 * wide the handles may open it; -1 until then.
	 */
	private int max_width = -1;
	/** 起始 X 坐标 */
	private float start_x = 0F;
	/**
	 * Paddings at ACTION_DOWN; each move is applied as an offset from these, not from the previous
	 * move event.
	 */
	private int start_padding_left = 0, start_padding_right = 0;
	/**
	 * Video length in ms from VideoCliper; while below zero, the seek and clip methods refuse to
	 * run.
	 */
	private long duration = -1;
	private final long max_duration = 3 * 60 * 1000;// 上传视频时长限制(单位:毫秒)
	/**
	 * Cleared by seekPlay so that a pending two-second preview from seekPlayMoment does not pause
	 * the playback seekPlay started.
	 */
	private boolean momentAble = true;
	/**
	 * Loop flag for the end-time polling thread; set false wherever the activity finishes.
	 */
	private boolean keepListen = true;
	/**
	 * True whenever the bar does not span the whole width; submit checks it to choose between
	 * clipping and uploading directly.
	 */
	private boolean needCut = false;
	private boolean uploadNewFile = false;// true－上传新生成的文件；false－上传原始文件
	private String savePath;
	private AlertDialog cuttingDialog;
	private final String cuted_file_prefix = "Paike_Clip_";
	/**
	 * Output path of the clip; set in clip() and possibly renamed by createNewFile().
	 */
	private String newFilePath;
	private boolean isNewVideo;

	/**
	 * Created on the activity's thread, so the background threads post here whenever they need to
	 * touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAUSE:
				play.setVisibility(View.VISIBLE);
				break;
			case MSG_PLAY:
				play.setVisibility(View.INVISIBLE);
				break;
			case MSG_LEFT_POINT_MOVE:
				seekPlay();
				break;
			case MSG_RIGHT_POINT_MOVE:
				seekPlayMoment();
				break;
			case MSG_UPDATE_UI:
				submit.setClickable(true);
				progressBar.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the duration through VideoCliper before storing the path, so duration is known by the
	 * time onCreate computes the initial range.
	 */
	public void setSavePath(String savePath) {
		VideoCliper cliper = new VideoCliper();
		duration = cliper.getDuration(savePath);
		F.out("Duration::" + duration);
		this.savePath = savePath;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		this.isNewVideo = getIntent().getBooleanExtra("isNewVideo", false);
		this.setSavePath(getIntent().getStringExtra("savePath"));
		if (savePath == null || "".equals(savePath));
		src_file = new File(savePath);
		// A missing source file sends the user back to the camera screen before any view is looked
		// up.
		if (!src_file.exists()) {
			Youku.showTips(this.getString(R.string.camera_file_no_found));
			startActivity(new Intent(ActivityUpload.this, ActivityCamera.class));
			finish();
			return;
		}

		videoView = (VideoView) findViewById(R.id.videoView);
		layout_privacy = (RelativeLayout) findViewById(R.id.layout_privacy);
		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		btn1_privacy = (ImageButton) findViewById(R.id.privacy_btn1);
		btn2_privacy = (ImageButton) findViewById(R.id.privacy_btn2);
		text1_privacy = (TextView) findViewById(R.id.privacy_text1);
		text2_privacy = (TextView) findViewById(R.id.privacy_text2);
		btn1_share = (ImageButton) findViewById(R.id.share_btn1);
		text1_share = (TextView) findViewById(R.id.share_text1);
		text2_share = (TextView) findViewById(R.id.share_text2);
		submit = (Button) findViewById(R.id.submit);
		title = (EditText) findViewById(R.id.title);
		play = (ImageButton) findViewById(R.id.play);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		seekBar = (ImageView) findViewById(R.id.seekBar);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLayout);
		time = (TextView) findViewById(R.id.time);
		corner_img = (ImageView) findViewById(R.id.corner_img);

		// On release this opens the privacy screen with the current type and password; its result
		// arrives in onActivityResult under REQUEST_CODE_PRIVACY.
		layout_privacy.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn1_privacy.setSelected(true);
					btn2_privacy.setSelected(true);
					text1_privacy.setTextColor(Color.WHITE);
					text2_privacy.setTextColor(Color.WHITE);
					layout_privacy.setBackgroundResource(R.drawable.bg_on);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn1_privacy.setSelected(false);
					btn2_privacy.setSelected(false);
					text1_privacy.setTextColor(getResources().getColor(R.color.upload_text));
					text2_privacy.setTextColor(getResources().getColor(R.color.upload_text));
					layout_privacy.setBackgroundResource(R.drawable.bg_default);
					Intent intent = new Intent(getApplicationContext(), ActivityUploadPrivacy.class);
					intent.putExtra("type", privacy);
					intent.putExtra("password", password);
					intent.putExtra("needSave", false);
					startActivityForResult(intent, REQUEST_CODE_PRIVACY);
				}
				return false;
			}
		});

		// The share row only shows a dialog chosen by login and bind state; it changes no upload
		// setting here.
		layout_share.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btn1_share.setSelected(true);
					text1_share.setTextColor(Color.WHITE);
					text2_share.setTextColor(Color.WHITE);
					layout_share.setBackgroundResource(R.drawable.bg_on);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btn1_share.setSelected(false);
					text1_share.setTextColor(getResources().getColor(R.color.upload_text));
					text2_share.setTextColor(getResources().getColor(R.color.upload_text));
					layout_share.setBackgroundResource(R.drawable.bg_default);
					if (Youku.isLogined) {
						if (!Youku.isBind) {
							Youku.dialog(ActivityUpload.this, getString(R.string.mode_setup_title),
									getString(R.string.upload_go_set_open_share));
						} else {
							Youku.dialog(ActivityUpload.this, getString(R.string.mode_setup_title),
									getString(R.string.upload_go_set_cancel_share));
						}
					} else {
						Youku.dialog(ActivityUpload.this, getString(R.string.mode_setup_title),
								getString(R.string.upload_go_set_no_login));
					}
				}
				return false;
			}
		});

		// After a right-handle drag the preview sits near end_time, so the next play restarts from
		// start_time; otherwise playback resumes after the thumbnail background covering the video
		// is cleared.
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play.setVisibility(View.INVISIBLE);
				if (moveTypeCache == 2) {
					seekPlay();
					moveTypeCache = 1;
				} else {
					videoView.setBackgroundDrawable(null);
					videoView.start();
				}
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty "loginAccount" means not logged in: the login screen opens for a
				// result, and onActivityResult clicks submit again when it returns code 1.
				if (Youku.getPreference("loginAccount").equals("")) {
					if (Youku.isConnectInternet()) {
						startActivityForResult(new Intent(ActivityUpload.this, Activity_Login.class),
								REQUEST_CODE_LOGIN);
					} else {
						Youku.showTips(R.string.none_network);
					}
					return;
				}
				String titleText = title.getText().toString().trim();
				// An empty title is replaced by the username plus a date-time title; the checks
				// below still use the trimmed text read earlier, and upload() reads the generated
				// title back from the EditText.
				if (titleText.length() == 0)
					title.setText(Youku.getPreference("username") + " " + YoukuUtil.getDateTimeTitle());
				// Titles longer than 50 characters, or numeric by isNumber, are rejected before
				// anything is paused or disabled.
				if (titleText.length() > 50 || YoukuUtil.isNumber(titleText)) {
					Youku.showTips(getString(R.string.upload_title_not_availability));
					return;
				}

				// Submit stays unclickable until an upload path finishes the activity or
				// MSG_UPDATE_UI re-enables it.
				videoView.pause();
				submit.setClickable(false);
				play.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				if (needCut) {
					cuttingDialog = ProgressDialog.show(ActivityUpload.this, getString(R.string.upload_cliping),
							getString(R.string.upload_cliping_info));
					// clip() runs off the UI thread; on success needCut is cleared and
					// uploadNewFile is set, so a later submit uploads the clip without cutting
					// again.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							boolean result = clip();
							return result;
						}

						@Override
						protected void onPostExecute(Boolean result) {
							cuttingDialog.dismiss();
							if (result) {
								showCutSuccessDialog();
								needCut = false;
								uploadNewFile = true;
							} else {
								handler.sendEmptyMessage(MSG_UPDATE_UI);
							}
						}
					}.execute();
				} else {//不需要裁切
					// Uploads the clip made since the last bar touch if there is one, otherwise
					// the original file.
					upload(uploadNewFile ? newFilePath : savePath);
				}
			}
		});

		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A tap toggles playback: pausing shows the play button, and starting follows
					// the same rule as the play button's click.
					if (videoView.isPlaying()) {
						videoView.pause();
						play.setVisibility(View.VISIBLE);
					} else {
						play.setVisibility(View.INVISIBLE);
						if (moveTypeCache == 2) {
							seekPlay();
							moveTypeCache = 1;
						} else {
							videoView.setBackgroundDrawable(null);
							videoView.start();
						}
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		// Returns true so the layout keeps receiving MOVE and UP for the drag. A touch within 20
		// px of either edge of the bar grabs that handle; anywhere else drags the whole bar.
		seekBarLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int w = seekBarLayout.getWidth();
				F.out(">>>" + w);
				int w_seekbar = seekBar.getWidth();
				float x = event.getX();
				int changeX;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Any touch invalidates a previous clip, so the next submit clips again.
					needCut = true;
					uploadNewFile = false;
					videoView.setBackgroundDrawable(null);
					seekBar.setBackgroundResource(R.drawable.seekbar);
					play.setVisibility(View.INVISIBLE);
					if (max_width < 0)
						max_width = w_seekbar;
					start_x = x;
					start_padding_left = seekBarLayout.getPaddingLeft();
					start_padding_right = seekBarLayout.getPaddingRight();
					if (x > seekBarLayout.getPaddingLeft() - 20 && x < seekBarLayout.getPaddingLeft() + 20)
						moveType = 0;
					if (x > seekBarLayout.getPaddingLeft() + w_seekbar - 20
							&& x < seekBarLayout.getPaddingLeft() + w_seekbar + 20)
						moveType = 2;
					break;
				case MotionEvent.ACTION_UP:
					moveTypeCache = moveType;
					moveType = 1;
					if (seekBarLayout.getPaddingLeft() == 0 && seekBarLayout.getPaddingRight() == 0) {
						needCut = false;
						seekBar.setBackgroundResource(R.drawable.seekbar_default);
					} else {
						needCut = true;
						seekBar.setBackgroundResource(R.drawable.seekbar);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// changeX is positive when the finger moved left; both paddings are derived
					// from their values at ACTION_DOWN.
					changeX = (int) (start_x - x);
					int paddingleft = start_padding_left - changeX;
					int paddingright = start_padding_right + changeX;

					// Left handle: the left padding follows finger x while x stays 40 px short of
					// the right handle. It is raised to w - max_width - right padding when the
					// computed value falls below that, so the bar never grows past its first
					// width.
					if (moveType == 0 && x > 0 && x < w - seekBarLayout.getPaddingRight() - 40) {
						seekBarLayout
								.setPadding(paddingleft < w - max_width - seekBarLayout.getPaddingRight() ? w
										- max_width - seekBarLayout.getPaddingRight() : (int) x, 0,
										seekBarLayout.getPaddingRight(), 0);

						// Example: with w 600, left padding 150 and duration 240000, 150*1000/600
						// gives 250 per mille, so start_time is 60000 ms.
						start_time = duration * (seekBarLayout.getPaddingLeft() * 1000 / w) / 1000;

						handler.sendEmptyMessage(MSG_LEFT_POINT_MOVE);
					}
					// A whole-bar drag shifts both paddings by the same amount; if either side
					// would go negative, that side is set to 0 and the other to w - w_seekbar,
					// pinning the bar to that edge.
					if (moveType == 1) {
						seekBarLayout.setPadding(paddingright < 0 ? w - w_seekbar : paddingleft > 0 ? paddingleft : 0,
								0, paddingleft < 0 ? w - w_seekbar : paddingright > 0 ? paddingright : 0, 0);

						start_time = duration * (seekBarLayout.getPaddingLeft() * 1000 / w) / 1000;
						// Example: duration 240000, w 600 and right padding 150 give
						// 240000*450/600 = 180000 ms; if that lies more than max_duration past
						// start_time, it is cut to start_time + max_duration.
						end_time = duration * (w - seekBarLayout.getPaddingRight()) / w;
						end_time = end_time - start_time > max_duration ? start_time + max_duration : end_time;

						handler.sendEmptyMessage(MSG_LEFT_POINT_MOVE);
					}
					// Right handle: the right padding becomes w - x while x stays 40 px right of
					// the left handle, but it is raised to w - max_width - left padding when
					// smaller; the end of the range is then previewed.
					if (moveType == 2 && x < w && x > seekBarLayout.getPaddingLeft() + 40) {
						seekBarLayout.setPadding(seekBarLayout.getPaddingLeft(), 0,
								paddingright <= w - max_width - seekBarLayout.getPaddingLeft() ? w - max_width
										- seekBarLayout.getPaddingLeft() : (int) (w - x), 0);

						end_time = duration * (w - seekBarLayout.getPaddingRight()) / w;
						end_time = end_time - start_time > max_duration ? start_time + max_duration : end_time;

						handler.sendEmptyMessage(MSG_RIGHT_POINT_MOVE);
					}

					// Zero padding on both sides means the whole video is selected, so no cut is
					// needed.
					if (seekBarLayout.getPaddingLeft() == 0 && seekBarLayout.getPaddingRight() == 0) {
						needCut = false;
						seekBar.setBackgroundResource(R.drawable.seekbar_default);
					} else {
						needCut = true;
						seekBar.setBackgroundResource(R.drawable.seekbar);
					}
					time.setText(YoukuUtil.formatDuration(start_time / 1000) + " - "
							+ YoukuUtil.formatDuration(end_time / 1000));
					break;
				}
				return true;
			}
		});

		// On API 8 and below the thumbnail is loaded by file name through UploadUtil; newer
		// platforms decode it from the video file.
		if (Integer.parseInt(Build.VERSION.SDK) <= 8) {
			img = UploadUtil.loadThumbnail(this, savePath.substring(savePath.lastIndexOf("/") + 1));
		} else {
			img = ThumbnailUtils.createVideoThumbnail(savePath, MediaStore.Images.Thumbnails.MINI_KIND);
		}
		if (img != null) {
			// Scales the thumbnail to a height of 220 dp with the same factor on both axes, then
			// sizes the video view and corner image to match; e.g. a 320x240 thumbnail with h of
			// 330 px gets zoomRate 1.375 and becomes 440x330.
			int h = Youku.dip2px(220);
			float zoomRate = (float) h / img.getHeight();
			F.out("File::" + img.getWidth() + ">>" + img.getHeight() + ">>" + savePath);
			F.out("ZoomRate::" + zoomRate + ">>" + (int) (img.getWidth() * zoomRate) + ">>"
					+ (int) (img.getHeight() * zoomRate));
			Matrix matrix = new Matrix();
			matrix.postScale(zoomRate, zoomRate);
			img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, false);

			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			paras.height = img.getHeight();
			paras.width = img.getWidth();
			videoView.setLayoutParams(paras);
			corner_img.setLayoutParams(paras);
		}

		// The clickable layouts consume ACTION_DOWN in their own touch handling, which lets the
		// listeners above, returning false, also receive the matching ACTION_UP.
		layout_privacy.setClickable(true);
		layout_share.setClickable(true);

		videoView.setVideoPath(savePath);
		// The thumbnail covers the VideoView until play starts; onResume and onActivityResult
		// restore it.
		videoView.setBackgroundDrawable(new BitmapDrawable(img));

		// Videos longer than three minutes get the first three minutes preselected. mid_time /
		// duration is 100 times the allowed share, e.g. 50 for a six-minute video, so a 600 px bar
		// gets a right padding of 600 - 600*50/100 = 300, capped so the bar stays at least 30 dp
		// wide.
		if (duration > max_duration) {
			end_time = max_duration;
			int mid_position = Youku.WT - Youku.dip2px(20);
			long mid_time = 18000000;// 3min * 100
			int padding = (int) (mid_position - mid_position * (mid_time / duration) / 100);
			F.out("Init Padding::" + padding);
			seekBarLayout.setPadding(0, 0, padding > mid_position - Youku.dip2px(30) ? mid_position
					- Youku.dip2px(30) : padding, 0);

			needCut = true;
			seekBar.setBackgroundResource(R.drawable.seekbar);
		} else {
			end_time = duration;
		}
		time.setText(YoukuUtil.formatDuration(start_time / 1000) + " - " + YoukuUtil.formatDuration(end_time / 1000));
		
		// 更改社交分享设置状态
		text2_share.setText(Youku.isBind ? getString(R.string.upload_share_on) : getString(R.string.upload_share_off));
		
		// Checks once a second whether playback has reached end_time and pauses it, so previews
		// stop at the end of the range. Exceptions from the view are caught so that the loop keeps
		// running until keepListen is cleared.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (keepListen) {
					try {
						Thread.currentThread().sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						if ((!videoView.isEnabled() || videoView.isPlaying())
								&& videoView.getCurrentPosition() >= end_time) {
							videoView.pause();
							handler.sendEmptyMessage(MSG_PAUSE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 开始上传视频
	private void upload(String filePath) {
		// Builds the upload record from the current form state, with the password trimmed.
		UploadInfo info = new UploadInfo();
		info.setFilePath(filePath);
		info.setTitle(title.getText().toString().trim());
		info.setPrivacy(privacy);
		info.setVideoPassword(password.trim());
		info.setUserName(Youku.getPreference("uid"));
		// The task id is the millisecond clock string without its first five characters, e.g.
		// "1234567890123" becomes "67890123".
		info.setTaskId((System.currentTimeMillis() + "").substring(5));
		info.setCreateTime(System.currentTimeMillis());
		// Location is attached only when location sharing is on and a location is known.
		if (Youku.getLBShareState() && Youku.USER_LOCATION != null) {
			info.setLongitude(Youku.USER_LOCATION.getLongitude() + "");
			info.setLatitude(Youku.USER_LOCATION.getLatitude() + "");
		}

		// Offline, the record is stored in UploadDB and the app jumps to tab 3; a failed insert
		// just re-enables submit.
		if (!Youku.isConnectInternet()) {// 无网络
			if (UploadDB.insert(info)) {
				TabMain.setJumpToTab(3);
				TabMain.setRefreshTab(3);
				startActivity(new Intent(ActivityUpload.this, TabMain.class));
				finish();
				keepListen = false;
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_UI);
			}
		} else {
			if (!Youku.isWifi()) {// 有网，无wifi
				// On mobile data with upload mode 1, the record is queued just as in the offline
				// case.
				if (Youku.getUploadModeState() == 1) {// 设置为自动上传
					if (UploadDB.insert(info)) {
						TabMain.setJumpToTab(3);
						TabMain.setRefreshTab(3);
						startActivity(new Intent(ActivityUpload.this, TabMain.class));
						finish();
						keepListen = false;
					} else {
						handler.sendEmptyMessage(MSG_UPDATE_UI);
					}
				} else {// 设置为手动上传

					// In manual mode the user is asked once through showNetWorkDialog, which sets
					// "isDialogedNetWork" on confirm; later submits start UploadProcessor
					// directly.
					if (!Youku.getPreferenceBoolean("isDialogedNetWork")) {
						showNetWorkDialog(info);
					} else {
						UploadProcessor task = new UploadProcessor(info);
						task.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(boolean isSuccess, UploadInfo info) {
								if (isSuccess) {
									TabMain.setJumpToTab(3);
									TabMain.setRefreshTab(3);
									startActivity(new Intent(ActivityUpload.this, TabMain.class));
									finish();
									keepListen = false;
								} else {
									handler.sendEmptyMessage(MSG_UPDATE_UI);
								}
							}
						});
						task.start();
					}
				}
			} else {// 有网，有wifi
				// On Wi-Fi the processor starts at once; after a successful preparation it waits a
				// second before switching to TabMain.
				UploadProcessor task = new UploadProcessor(info);
				task.setOnPreparedListener(new OnPreparedListener() {
					@Override
					public void onPrepared(boolean isSuccess, UploadInfo info) {
						if (isSuccess) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							TabMain.setJumpToTab(3);
							TabMain.setRefreshTab(3);
							startActivity(new Intent(ActivityUpload.this, TabMain.class));
							finish();
							keepListen = false;
						} else {
							handler.sendEmptyMessage(MSG_UPDATE_UI);
						}
					}
				});
				task.start();
			}
		}

	}

	/**
	 * Replays from start_time and clears momentAble, so a pending end preview will not pause this
	 * playback.
	 */
	private void seekPlay() {
		if (duration < 0) {
			Youku.showTips(getString(R.string.upload_get_duration_error));
			return;
		}
		momentAble = false;
		videoView.seekTo((int) start_time);
		if (!videoView.isPlaying())
			videoView.start();
	}

	/**
	 * Plays from two seconds before end_time, or from end_time itself when that is 2000 ms or
	 * less. A helper thread pauses after two seconds unless seekPlay has run in between.
	 */
	private void seekPlayMoment() {
		if (duration < 0) {
			Youku.showTips(getString(R.string.upload_get_duration_error));
			return;
		}
		momentAble = true;
		int seekToNum = (int) (end_time - 2000 > 0 ? end_time - 2000 : end_time);
		videoView.seekTo(seekToNum);
		if (!videoView.isPlaying())
			videoView.start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.currentThread().sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (momentAble) {
					videoView.pause();
					handler.sendEmptyMessage(MSG_PAUSE);
				}
			}
		}).start();
	}

	/**
	 * Creates the clip file under youku/paike on external storage, using the name held in
	 * newFilePath. If that name is taken, numbered names are tried recursively, e.g.
	 * Paike_Clip_a.mp4, then Paike_Clip_1_a.mp4, then Paike_Clip_2_a.mp4; returns null if creation
	 * fails.
	 */
	private File createNewFile(String path) {
		File parentFolder = new File(Environment.getExternalStorageDirectory() + "/youku/paike/");
		if (!parentFolder.exists() || !parentFolder.isDirectory())
			parentFolder.mkdirs();

		File result = new File(newFilePath);
		if (result.exists() && result.isFile()) {
			newFilePath = Environment.getExternalStorageDirectory() + "/youku/paike/" + cuted_file_prefix + nameCount
					+ "_" + savePath.substring(savePath.lastIndexOf("/") + 1);
			nameCount++;
			result = createNewFile(newFilePath);
		} else {
			try {
				result.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				Youku.showTips(getString(R.string.upload_create_file_error));
				result = null;
			}
		}
		return result;
	}

	/**
	 * Next number for renamed clips; it is never reset, so numbering continues across clips made
	 * in this activity.
	 */
	int nameCount = 1;

	/**
	 * Cuts the selected range into a new file and reports success; it runs on the AsyncTask's
	 * worker thread and fails early on an unknown duration, too little free space or a file that
	 * cannot be created.
	 */
	private boolean clip() {
		if (duration < 0) {
			Youku.showTips(getString(R.string.upload_get_duration_error1));
			return false;
		}

		// The estimated need is the range's percentage of the source size plus 2,000,000 bytes;
		// e.g. a 50,000,000-byte file cut to 60 s of 240 s is 25 %, needing 14,500,000 bytes,
		// which is compared with the second value from getSDCardMemory.
		int size_rate = (int) ((end_time - start_time) * 100 / duration);
		long needSpace = src_file.length() * size_rate / 100 + 2000000;
		long[] sd_memory = YoukuUtil.getSDCardMemory();
		F.out("limit::" + duration / 1000 + ">>" + start_time / 1000 + "~" + end_time / 1000 + ">>" + "need::"
				+ needSpace / 1000 / 1000 + ">>" + "free::" + (sd_memory == null ? 0 : sd_memory[1] / 1000 / 1000));
		if (sd_memory == null || needSpace > sd_memory[1]) {
			Youku.showTips(this.getString(R.string.upload_no_sdcard));
			return false;
		}

		newFilePath = Environment.getExternalStorageDirectory() + "/youku/paike/" + cuted_file_prefix
				+ savePath.substring(savePath.lastIndexOf("/") + 1);
		File file = createNewFile(newFilePath);
		if (file == null)
			return false;
		F.out("源文件::" + savePath);
		F.out("剪辑文件::" + newFilePath);
		long start = System.currentTimeMillis();
		// VideoCliper.clip returns 0 on success; any other value is appended to the failure tip
		// and the output file is deleted.
		int result = new VideoCliper().clip(savePath, newFilePath, (int) start_time, (int) end_time);
		long end = System.currentTimeMillis();
		F.out("剪辑花费时间::" + (end - start) / 1000 + "秒");
		if (result == 0) {
			// A clip that takes under a second is padded to about one second, which keeps the
			// cutting dialog on screen that long, since it closes in onPostExecute.
			if (end - start < 1000)
				try {
					Thread.currentThread().sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			// Asks the media scanner to index the new file, from a separate thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newFilePath))));
				}
			}).start();
			return true;
		} else {
			Youku.showTips(getString(R.string.upload_clip_failure) + result);
			file.delete();
			return false;
		}
	}

	/**
	 * The dialog cannot be cancelled; confirming starts the upload and records that the warning
	 * was shown.
	 */
	private void showNetWorkDialog(final UploadInfo info) {
		new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.mode_setup_title))
				.setMessage(this.getString(R.string.upload_alert_network))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UploadProcessor task = new UploadProcessor(info);
						task.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(boolean isSuccess, UploadInfo info) {
								if (isSuccess) {
									TabMain.setJumpToTab(3);
									TabMain.setRefreshTab(3);
									startActivity(new Intent(ActivityUpload.this, TabMain.class));
									finish();
									keepListen = false;
								} else {
									handler.sendEmptyMessage(MSG_UPDATE_UI);
								}
							}
						});
						task.start();
						Youku.savePreference("isDialogedNetWork", true);
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Both buttons upload the clip. "No" also deletes the source file and replaces the bar's touch
	 * listener with a tip, because the range can no longer be cut from the source.
	 */
	private void showCutSuccessDialog() {
		new AlertDialog.Builder(this).setTitle(this.getString(R.string.upload_clip_success))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						upload(newFilePath);
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						seekBarLayout.setOnTouchListener(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									Youku.showTips(ActivityUpload.this.getString(R.string.upload_clip_no_file));
								}
								return false;
							}
						});
						YoukuUtil.deleteFile(new File(savePath));
						upload(newFilePath);
						dialog.dismiss();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Back on a new recording: "yes" returns to the camera keeping the file, while "no" deletes
	 * the source first; both clear keepListen.
	 */
	private void showCancelDialog() {
		new AlertDialog.Builder(this).setTitle(this.getString(R.string.upload_del_src_file))
				.setIcon(android.R.drawable.ic_delete).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(ActivityUpload.this, ActivityCamera.class));
						finish();
						keepListen = false;
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						YoukuUtil.deleteFile(new File(savePath));
						dialog.dismiss();
						startActivity(new Intent(ActivityUpload.this, ActivityCamera.class));
						finish();
						keepListen = false;
					}
				}).setCancelable(true).create().show();
	}

	/**
	 * Restores the thumbnail cover and the play button whenever the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		videoView.setBackgroundDrawable(new BitmapDrawable(img));
		play.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Only new recordings prompt about deleting the source file.
		if (isNewVideo) {
			showCancelDialog();
		} else {
			startActivity(new Intent(ActivityUpload.this, ActivityCamera.class));
			finish();
			keepListen = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		videoView.setBackgroundDrawable(new BitmapDrawable(img));
		play.setVisibility(View.VISIBLE);
		// Result code 1 carries a new setting; types 0 and 1 map to labels, and any other type is
		// treated as password-protected and reads the password extra.
		if (requestCode == REQUEST_CODE_PRIVACY && resultCode == 1) {
			privacy = data.getIntExtra("type", 0);
			if (privacy == PRIVACY_PUBLIC) {
				text2_privacy.setText(R.string.upload_privacy_public);
			} else if (privacy == PRIVACY_SOME) {
				text2_privacy.setText(R.string.upload_privacy_friend);
			} else {
				password = data.getStringExtra("password");
				text2_privacy.setText(R.string.upload_privacy_psd);
			}
		}

		// After a successful login, submit is replayed so the user need not tap it again.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == 1) {
			submit.performClick();
		}
	}
}
