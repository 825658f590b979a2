/*
 * Shows the detail screen for a music video. onCreate reads the video id, title and source from
 * the intent extras, or from the saved state after recreation. It attaches a ContentFragment and
 * requests the video info, which MusicVideoCallback parses into videoPo, uses to choose viewMode,
 * and passes to the fragment. Fields such as videoPo, viewMode and menuDialog are state shared
 * between onClick and the nested listeners, which all hold the activity. onClick drives the bottom
 * menu, share, like, message and delete actions from that loaded state. Deletion runs on a worker
 * thread and reports back through MusicVideoHandler on the main thread.
 */
package com.youku.paike.videoinfo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youku.analytics.Analytics;
import com.youku.framework.BaseVideoActivity;
import com.youku.framework.HttpRequestListener;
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
import com.youku.paike.videoinfo.po.MusicVideoPo;
import com.youku.paike.widget.SharePopupWindow;
import com.youku.paike.wxapi.WXUtils;

import org.json.JSONObject;

public class ActivityMusicVideo extends BaseVideoActivity implements View.OnClickListener{

	/**
	 * Created in the constructor with the default Handler constructor, so it is bound to the
	 * looper of the thread building the activity, the main thread; postDelete's worker thread
	 * sends the delete outcome through it.
	 */
	Handler handler;
	/**
	 * The one bottom menu or delete confirmation currently shown; each new dialog replaces this
	 * reference, and pausing or hiding the video dismisses it.
	 */
	Dialog menuDialog;
	ContentFragment contentFragment;
	ProgressDialog progressDialog;
	/**
	 * Request code for the edit screen; onActivityResult applies only results that carry this
	 * code.
	 */
	final private int requestCode = 210050;
	String videoId, title ,source;
	/**
	 * Stays NORMAL until the info response shows that the logged-in user owns the video; it picks
	 * the menu layout and which delete dialog, if any, is offered.
	 */
	ViewMode viewMode = ViewMode.NORMAL;
	/**
	 * Null until the info request succeeds; the edit, message, like and more actions read its
	 * fields.
	 */
	MusicVideoPo videoPo;
	SharePopupWindow shareMenu;
	/**
	 * Share link built from the video id in onCreate; it is the page URL for WXUtils shares and
	 * the tail of the system share text.
	 */
	public String shareUrl;

	public ActivityMusicVideo() {
		handler = new MusicVideoHandler(this);
	}

	/**
	 * The three extras are read on both launch paths; an empty or missing video id shows a toast
	 * and finishes the activity.
	 */
	private void readArguments(Bundle args) {
		videoId = args.getString(ExtraKeys.VIDEO_ID);
		title = args.getString(ExtraKeys.TITLE);
		source = args.getString(ExtraKeys.SOURCE);
		if (TextUtils.isEmpty(videoId)) {
			Youku.showToast(R.string.vinfo_video_missing);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first launch the arguments come from the intent and a new fragment is added; after
		// recreation onSaveInstanceState has copied the intent extras into the saved bundle and
		// the FragmentManager has already restored the fragment, so it is only looked up.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			readArguments(args);
			contentFragment = ContentFragment.newInstance(videoId);
			this.getSupportFragmentManager().beginTransaction().add(R.id.vinfo_fragment_container, contentFragment).commit();
		} else {
			readArguments(savedInstanceState);
			contentFragment = (ContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.vinfo_fragment_container);
		}
		shareUrl = "http://m.video.example/oap/paike?vid=" + videoId;

		// Offline, no request is made and the content view is swapped for the offline view;
		// videoPo then stays null, so the more button does nothing.
		if (Youku.isOnline) {
			final String videoId = this.videoId;
			String url = ApiConfig.BASE_URL + "v1/new/video/info/?vid=" + videoId;
			// MusicVideoCallback receives the result and first checks whether the activity is
			// finishing before touching it.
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
		// Copies the launch extras into the saved state so readArguments can read the same keys
		// from savedInstanceState when the activity is recreated.
		Bundle bundle = this.getIntent().getExtras();
		outState.putAll(bundle);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.pageEnd(this, UserSession.getUid());
		// The bottom menu or delete dialog is closed whenever the screen pauses.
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
		// Only a RESULT_OK from the edit screen is applied, and only if its "vid" matches this
		// screen's id and the info has already loaded; the title and visibility are then patched
		// in place and the fragment redraws from the same object.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			// get new information of the video when user returns from
			// ActivityVideoInfoEditing
			final String videoid = data.getExtras().getString("vid");
			if (TextUtils.equals(videoId, videoid) && videoPo != null) {
				videoPo.title = data.getExtras().getString("title");
				videoPo.publicType = data.getExtras().getInt("type");
				if (contentFragment != null) {
					contentFragment.updateInfo(videoPo);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the edit screen with the current title and visibility; the new values come back
		// through onActivityResult under the same "vid", "title" and "type" keys.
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
			// Every branch of this inner switch returns, so control never falls through into the
			// message case below; in NORMAL mode no delete dialog is offered.
			switch (viewMode) {
				case MY_STATUS:
					// The positive button starts the delete through postDelete; the negative
					// button dismisses the dialog and clears menuDialog.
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
			// Copies the loaded info into a VideoInfo that travels as an extra, together with the
			// private message screen's class name as the jump target, to the contact screen.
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
			// When logged out, LoginHelper receives the same intent and target class instead of
			// the contact screen being started directly.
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
			if (shareMenu == null) {
				// The popup is built on the first tap and reused for later ones.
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
			// The request runs on its own thread and its response is not read; the toast appears
			// right away.
			if (UserSession.isLoggedIn()) {
				final String autoShareBody = "videoid=" + videoId + "&auto_share=0";
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpRequestTask.post(ApiUrls.autoShareUrl(), autoShareBody);
					}
				}).start();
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
				// The like flag flips locally at once between 1 and 0, without waiting for the
				// request on its worker thread, so the next menu shows the new state.
				if (videoPo.is_liked == 1) {
					final String cancelUrl = ApiUrls.cancelLikeUrl(UserSession.getUid(), videoId);
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpRequestTask.delete(cancelUrl);
						}
					}).start();
					videoPo.is_liked = 0;
				} else {
					final String likeUrl = ApiUrls.likeUrl(UserSession.getUid());
					final String likeBody = "vid=" + videoId;
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpRequestTask.post(likeUrl, likeBody);
						}
					}).start();
					Youku.showToast(R.string.vinfo_liked);
					videoPo.is_liked = 1;
				}
			}
			break;
		case R.id.vinfo_more: {
			// Before the info loads there is no owner or like state, so no menu is built.
			if (videoPo == null) {
				break;
			}
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			// the bottom menu layout depends on who owns the video
			View menuView;
			// Example: the owner opening the video from the status list gets vinfo_menu_my_status;
			// the owner from any other source gets vinfo_menu_my_video; any other viewer gets
			// vinfo_menu_normal.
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
					menuView = new View(this);
					break;
			}
			menuDialog = new Dialog(this, R.style.vinfo_menu_dialog);
			View likeIcon = menuView.findViewById(R.id.vinfo_menu_like_icon);
			// Only layouts that contain the like icon get their icon and label set from is_liked.
			if (likeIcon != null) {
				TextView likeText = (TextView) menuView.findViewById(R.id.vinfo_menu_like_text);
				likeIcon.setBackgroundResource(videoPo.is_liked == 1 ? R.drawable.vinfo_menu_liked : R.drawable.vinfo_menu_like);
				likeText.setText(videoPo.is_liked == 1 ? R.string.vinfo_liked : R.string.vinfo_like);
			}
			menuDialog.setContentView(menuView);
			// The view must be focusable in touch mode to receive key events, so the key listener
			// can close the menu on menu or back.
			menuView.setFocusableInTouchMode(true);
			menuView.setOnKeyListener(new MusicVideoMenuKeyListener(this));
			// Anchors the dialog to the bottom edge at full width and content height.
			Window window = menuDialog.getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(Gravity.BOTTOM);
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attributes);
			menuDialog.show();
			break;
		}
		default:
			// Any other id, such as the description, goes to the fragment, whose onClick toggles
			// the description length.
			contentFragment.onClick(v);
			break;
		}
	}

	@Override
	public void videoHideView() {
		// When the player hides its view, the menu and any open context menu close with it.
		super.videoHideView();
		if (menuDialog != null) {
			menuDialog.dismiss();
		}
		this.closeContextMenu();
	}

	/**
	 * Result of the video info request: parsed into MusicVideoPo, the view mode is set from the
	 * video's owner, and the detail fragment shows it.
	 */
	static class MusicVideoCallback extends HttpRequestListener {
		/** Value of ExtraKeys.SOURCE when opened from the user's own status list. */
		static final String SOURCE_STATUS = "status";
		private final ActivityMusicVideo mActivity;

		MusicVideoCallback(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onSuccess(HttpRequestTask task) {
			ActivityMusicVideo activity = mActivity;
			// A response for a closing activity is dropped without touching views or fields.
			if (activity.isFinishing()) {
				return;
			}
			MusicVideoPo info = parse(task);
			if (info == null) {
				Youku.showToast(R.string.vinfo_load_failed);
				return;
			}
			// The response may lack the id; the one from the intent fills it so the message and
			// share actions have it.
			if (TextUtils.isEmpty(info.videoid)) {
				info.videoid = activity.videoId;
			}
			activity.videoPo = info;
			// Example: logged in as uid 7 with info.userid "7" and source "status" gives
			// MY_STATUS; the same owner from any other source gives MY_VIDEO; another user or a
			// logged-out viewer gives NORMAL.
			if (UserSession.isLoggedIn() && TextUtils.equals(UserSession.getUid(), info.userid)) {
				activity.viewMode = SOURCE_STATUS.equals(activity.source) ? ViewMode.MY_STATUS : ViewMode.MY_VIDEO;
			} else {
				activity.viewMode = ViewMode.NORMAL;
			}
			// The FragmentManager restores the fragment after recreation, so the field is looked up
			// again.
			if (activity.contentFragment == null) {
				activity.contentFragment = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(
						R.id.vinfo_fragment_container);
			}
			if (activity.contentFragment != null) {
				// MusicVideoPo is accepted where updateInfo expects InfoDetailPo, so the fragment
				// renders it with the same fields as a regular video.
				activity.contentFragment.updateInfo(info);
			}
		}

		@Override
		public void onFailed(HttpRequestTask task, Exception exception) {
			// A failed request only shows a toast; videoPo keeps its previous value.
			if (!mActivity.isFinishing()) {
				Youku.showToast(R.string.vinfo_load_failed);
			}
		}

		/** The response is the video object itself, or it sits under "results". */
		private static MusicVideoPo parse(HttpRequestTask task) {
			JSONObject json = task.getJson();
			if (json == null) {
				return null;
			}
			// Example: {"results":{"title":"a"}} parses the inner object, while {"title":"a"} with
			// no object under "results" parses the whole response; a JsonSyntaxException yields
			// null, which onSuccess reports as a load failure.
			JSONObject results = json.optJSONObject("results");
			try {
				return new Gson().fromJson((results != null ? results : json).toString(), MusicVideoPo.class);
			} catch (JsonSyntaxException e) {
				return null;
			}
		}
	}

	/**
	 * Delete result: on success shows a message and closes the detail screen; on failure shows
	 * a message.
	 */
	static class MusicVideoHandler extends Handler {
		static final int MSG_DELETED = 1;
		static final int MSG_DELETE_FAILED = 2;
		private final ActivityMusicVideo mActivity;

		MusicVideoHandler(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityMusicVideo activity = mActivity;
			// The progress dialog from postDelete is closed before either outcome is handled.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			switch (msg.what) {
			case MSG_DELETED:
				Youku.showToast(R.string.vinfo_delete_done);
				// RESULT_OK tells the screen that opened this one that the delete succeeded.
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case MSG_DELETE_FAILED:
				Youku.showToast(R.string.vinfo_delete_failed);
				break;
			default:
				break;
			}
		}

		/** Sends the delete request (POST vid) on a worker thread; this handler gets the result. */
		static void postDelete(final ActivityMusicVideo activity, final String url) {
			// Indeterminate and not cancelable, so the screen waits for the outcome; handleMessage
			// dismisses it.
			activity.progressDialog = ProgressDialog.show(activity, null,
					activity.getString(R.string.vinfo_deleting), true, false);
			// Example: videoId "abc" gives the body "vid=abc".
			final String body = "vid=" + activity.videoId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpRequestTask task = HttpRequestTask.post(url, body);
					// The outcome goes back through the main-thread handler rather than touching
					// views from this worker thread.
					activity.handler.sendEmptyMessage(task.isSuccess() ? MSG_DELETED : MSG_DELETE_FAILED);
				}
			}).start();
		}
	}

	/**
	 * Closes the bottom menu when the menu key or the back key is pressed on it.
	 */
	static class MusicVideoMenuKeyListener implements View.OnKeyListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoMenuKeyListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the release of the menu or back key closes the menu and is consumed; key
			// presses and other keys return false and pass on.
			if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (mActivity.menuDialog != null) {
					mActivity.menuDialog.dismiss();
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Confirms deleting this status, which the user reposted.
	 */
	static class MusicVideoOwnStatusConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoOwnStatusConfirmListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The status delete URL includes the logged-in user's id, while the video delete uses
			// a fixed path; both send the same "vid=" body through postDelete.
			MusicVideoHandler.postDelete(mActivity,
					ApiConfig.BASE_URL + "v1/users/" + UserSession.getUid() + "/statuses/delete");
		}
	}

	static class MusicVideoOwnStatusCancelListener implements DialogInterface.OnClickListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoOwnStatusCancelListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Clearing the reference means later dismiss calls skip this closed dialog.
			mActivity.menuDialog = null;
		}
	}

	/**
	 * Confirms deleting this video, which the user uploaded.
	 */
	static class MusicVideoOwnVideoConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoOwnVideoConfirmListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			MusicVideoHandler.postDelete(mActivity, ApiConfig.BASE_URL + "openapi-wireless/user/uploads/delete");
		}
	}

	static class MusicVideoOwnVideoCancelListener implements DialogInterface.OnClickListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoOwnVideoCancelListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mActivity.menuDialog = null;
		}
	}

	/**
	 * Share target picked in the share menu: the friends and timeline targets share through
	 * WXUtils, and TARGET_SINA_WEIBO goes to the system share chooser.
	 */
	static class MusicVideoShareListener implements SharePopupWindow.OnShareClickListener {
		private final ActivityMusicVideo mActivity;

		MusicVideoShareListener(ActivityMusicVideo activity) {
			mActivity = activity;
		}

		@Override
		public void onShareClick(int shareType, int target) {
			ActivityMusicVideo activity = mActivity;
			MusicVideoPo info = activity.videoPo;
			// Loaded info wins; before it loads, the title from the launch extras is used.
			String title = info != null ? info.title : activity.title;
			if (target == SharePopupWindow.TARGET_SINA_WEIBO) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				// Example: title "Cat" gives "Cat " followed by shareUrl; a null title gives
				// shareUrl alone.
				send.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + activity.shareUrl);
				activity.startActivity(Intent.createChooser(send, activity.getString(R.string.vinfo_menu_share_text)));
			} else {
				WXUtils.ShareInfo share = new WXUtils.ShareInfo();
				share.setId(activity.videoId);
				share.setTitle(title);
				share.setPageUrl(activity.shareUrl);
				share.setShareType(WXUtils.SHARE_VIDEO);
				// Any target other than TARGET_SINA_WEIBO reaches this branch; the timeline flag
				// is set only for TARGET_WEIXIN_TIMELINE.
				share.setTimeline(target == SharePopupWindow.TARGET_WEIXIN_TIMELINE);
				// Description, image and owner id are added only once the info has loaded.
				if (info != null) {
					share.setDesc(info.desc);
					share.setImgUrl(info.img_hd);
					share.setVuid(info.userid);
				}
				WXUtils.sendSeqToWeixin(activity, share);
			}
		}
	}

	/**
	 * Detail content of a music video, shown the same way as a regular video.
	 */
	public static class ContentFragment extends ActivityVideoInfo.InfoFragment {
		public static ContentFragment newInstance(String videoId) {
			// Goes through withVideoId, so the id is stored under ExtraKeys.VIDEO_ID exactly as
			// for InfoFragment and read back in its onCreateView.
			return withVideoId(new ContentFragment(), videoId);
		}
	}
}
