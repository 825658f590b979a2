package com.youku.paike.videoinfo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseVideoActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.contact.ActivityContact;
import com.youku.paike.main.social.ActivitySharePrivateMessage;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.widget.SharePopupWindow;
import com.youku.paike.videoinfo.po.MusicVideoPo;

/**
 * Screen for one video's details. Most actions below read videoPo, so they expect the video info
 * to have loaded before the user can reach them.
 */
public class ActivityMusicVideo extends BaseVideoActivity implements View.OnClickListener{

	Handler handler;
	Dialog menuDialog;
	ContentFragment contentFragment;
	ProgressDialog progressDialog;
	/**
	 * Tags the edit screen launch so onActivityResult only handles results coming back from it.
	 */
	final private int requestCode = 210050;
	String videoId, title ,source;
	ViewMode viewMode = ViewMode.NORMAL;
	MusicVideoPo videoPo;
	SharePopupWindow shareMenu;
	public String shareUrl;

	public ActivityMusicVideo() {
		// Created in the constructor, so the handler exists before any lifecycle callback runs.
		handler = new MusicVideoHandler(this);
	}

	/**
	 * Used both for the launch intent and for the restored state. The restored state holds the
	 * same extras because onSaveInstanceState copies them in.
	 */
	private void readArguments(Bundle args) {
		videoId = args.getString(ExtraKeys.VIDEO_ID);
		title = args.getString(ExtraKeys.TITLE);
		source = args.getString(ExtraKeys.SOURCE);
		// An empty or missing id closes the screen. finish() does not return early, so onCreate
		// keeps running after this call with the empty id.
		if (TextUtils.isEmpty(videoId)) {
			Youku.showToast(R.string.vinfo_video_missing);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment by itself. Adding it only on
		// first creation avoids a second copy in the same container.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			readArguments(args);
			contentFragment = ContentFragment.newInstance(videoId);
			this.getSupportFragmentManager().beginTransaction().add(R.id.vinfo_fragment_container, contentFragment).commit();
		} else {
			readArguments(savedInstanceState);
		}
		// Built after readArguments so it carries the current id.
		shareUrl = "http://m.video.example/oap/paike?vid=" + videoId;

		// When offline, no request is sent; the content view is hidden and the offline view is
		// shown instead.
		if (Youku.isOnline) {
			final String videoId = this.videoId;
			String url = ApiConfig.BASE_URL + "v1/new/video/info/?vid=" + videoId;
			new HttpRequestTask(url, new MusicVideoCallback(this)).execute();
		} else {
			Youku.showToast(R.string.vinfo_network_unavailable);
			findViewById(R.id.vinfo_content).setVisibility(View.GONE);
			findViewById(R.id.vinfo_offline).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initView() {
		this.setContentView(R.layout.vinfo_activity_video_info);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the original intent extras, so readArguments finds the same keys after the
		// activity is recreated.
		Bundle bundle = this.getIntent().getExtras();
		outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with pageStart in onResume, so each visible stretch is counted once.
		Analytics.pageEnd(this, UserSession.getUid());
		// Closes any open menu or confirm dialog so it does not stay attached to a paused screen.
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.pageStart(this, "vinfo", UserSession.getUid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			// get new information of the video when user returns from
			// ActivityVideoInfoEditing
			final String videoid = data.getExtras().getString("vid");
			// The result only applies if it belongs to the video shown here. The new values are
			// patched locally and pushed to the fragment without a new request.
			if (TextUtils.equals(videoId, videoid)) {
				videoPo.title = data.getExtras().getString("title");
				videoPo.publicType = data.getExtras().getInt("type");
				contentFragment.updateInfo(videoPo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vinfo_menu_edit:
			Analytics.event(this, "8_22", "vinfo", UserSession.getUid());
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			if (!Youku.isOnline) {
				Youku.showToast(R.string.vinfo_network_unavailable);
				return;
			}
			final Intent intent = new Intent(ActivityMusicVideo.this, ActivityVideoInfoEditing.class);
			final Bundle bundle = new Bundle();
			// Same "vid", "title" and "type" keys that onActivityResult reads back.
			bundle.putString("vid", videoId);
			bundle.putString("title", videoPo.title);
			bundle.putInt("type", videoPo.publicType);
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
			break;
		case R.id.vinfo_menu_delete:
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			if (!Youku.isOnline) {
				Youku.showToast(R.string.vinfo_network_unavailable);
				return;
			}
			// Which confirm dialog appears depends on ownership; NORMAL viewers get no dialog. It
			// is kept in menuDialog so onPause and the other actions can dismiss it.
			switch (viewMode) {
				case MY_STATUS:
					menuDialog = DialogUtils.build((Context) this).setTitle(R.string.vinfo_delete_status)
							.setMessage(R.string.vinfo_delete_status_message)
							.setPositiveButton(R.string.vinfo_ok, new MusicVideoOwnStatusConfirmListener(this))
							.setNegativeButton(R.string.vinfo_cancel, new MusicVideoOwnStatusCancelListener(this))
							.show();
					return;
				case MY_VIDEO:
					menuDialog = DialogUtils.build((Context) this).setTitle(R.string.vinfo_delete_video)
							.setMessage(R.string.vinfo_delete_video_message)
							.setPositiveButton(R.string.vinfo_ok, new MusicVideoOwnVideoConfirmListener(this))
							.setNegativeButton(R.string.vinfo_cancel, new MusicVideoOwnVideoCancelListener(this))
							.show();
					return;
				default:
					return;
			}
		case R.id.vinfo_menu_message:
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			// Copies the loaded fields into a VideoInfo so the private message screen gets the
			// video as one extra.
			final VideoInfo video = new VideoInfo();
			video.vid = videoPo.videoid;
			video.title = videoPo.title;
			video.username = videoPo.username;
			video.imageURL = videoPo.img;
			video.img_hd = videoPo.img_hd;
			video.total_comment = videoPo.total_comment;
			video.total_liked = videoPo.total_liked;
			video.total_pv = videoPo.total_pv;
			video.total_reshared = videoPo.total_reshared;
			final Intent privateMsgIntent = new Intent();
			privateMsgIntent.putExtra("CONTACT_TYPE_KEY", 1);
			privateMsgIntent.putExtra("Activity_Contact_Target_JUMP_TO", ActivitySharePrivateMessage.class.getName());
			privateMsgIntent.putExtra("Activity_Share_Private_Message_Video_Object", video);
			if (UserSession.isLoggedIn()) {
				privateMsgIntent.setClass(this, ActivityContact.class);
				startActivity(privateMsgIntent);
				this.overridePendingTransition(R.anim.vinfo_slide_in, 0);
			} else {
				LoginHelper.login(ActivityMusicVideo.this, privateMsgIntent, ActivityContact.class);
				this.overridePendingTransition(R.anim.vinfo_slide_in, 0);
			}
			break;
		case R.id.vinfo_share:
			// Created on first use and reused for later taps.
			if (shareMenu == null) {
				shareMenu = new SharePopupWindow(this, 5658115, new MusicVideoShareListener(this));
			}
			shareMenu.show();
			break;
		case R.id.vinfo_menu_auto_share_off:
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			if (!Youku.isOnline) {
				Youku.showToast(R.string.vinfo_network_unavailable);
				return;
			}
			if (UserSession.isLoggedIn()) {
				// The request is sent without waiting; the toast shows whatever the server
				// answers.
				HttpRequestTask.post(ApiUrls.autoShareUrl(), "videoid=" + videoId + "&auto_share=0");
				Youku.showToast(R.string.vinfo_auto_share_off);
			} else {
				LoginHelper.login(this);
			}
			break;
		case R.id.vinfo_menu_like:
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			if (!Youku.isOnline) {
				Youku.showToast(R.string.vinfo_network_unavailable);
				return;
			}
			if (!UserSession.isLoggedIn()) {
				LoginHelper.login(this);
			} else {
				// is_liked is flipped right after the request is sent, without waiting for the
				// response. The next menu opening reads this value for its icon and label. Any
				// value other than 1 counts as not liked.
				if (videoPo.is_liked == 1) {
					HttpRequestTask.delete(ApiUrls.cancelLikeUrl(UserSession.getUid(), videoId));
					videoPo.is_liked = 0;
				} else {
					HttpRequestTask.post(ApiUrls.likeUrl(UserSession.getUid()), "vid=" + videoId);
					Youku.showToast(R.string.vinfo_liked);
					videoPo.is_liked = 1;
				}
			}
			break;
		case R.id.vinfo_more: {
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			// the bottom menu layout depends on who owns the video
			View menuView;
			switch (viewMode) {
				case MY_STATUS:
					menuView = View.inflate(this, R.layout.vinfo_menu_my_status, null);
					break;
				case MY_VIDEO:
					menuView = View.inflate(this, R.layout.vinfo_menu_my_video, null);
					break;
				case NORMAL:
					menuView = View.inflate(this, R.layout.vinfo_menu_normal, null);
					break;
				default:
					// An unknown mode gets an empty view. It has no like icon, so the like setup
					// below is skipped.
					menuView = new View(this);
					break;
			}
			menuDialog = new Dialog(this, R.style.vinfo_menu_dialog);
			View likeIcon = menuView.findViewById(R.id.vinfo_menu_like_icon);
			// Only layouts that contain the like icon get the liked or unliked state.
			if (likeIcon != null) {
				TextView likeText = (TextView) menuView.findViewById(R.id.vinfo_menu_like_text);
				likeIcon.setBackgroundResource(videoPo.is_liked == 1 ? R.drawable.vinfo_menu_liked : R.drawable.vinfo_menu_like);
				likeText.setText(videoPo.is_liked == 1 ? R.string.vinfo_liked : R.string.vinfo_like);
			}
			menuDialog.setContentView(menuView);
			menuView.setFocusableInTouchMode(true);
			menuView.setOnKeyListener(new MusicVideoMenuKeyListener(this));
			Window window = menuDialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			// Shown as a full-width sheet along the bottom edge, as tall as its content.
			window.setGravity(Gravity.BOTTOM);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attributes);
			menuDialog.show();
			break;
		}
		default:
			// Clicks not handled here go on to the content fragment.
			contentFragment.onClick(v);
			break;
		}
	}

	@Override
	public void videoHideView() {
		super.videoHideView();
		// Menus are closed when the video view is hidden.
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		this.closeContextMenu();
	}
}
