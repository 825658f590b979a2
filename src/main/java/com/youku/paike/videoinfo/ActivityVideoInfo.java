/*
 * Shows the detail screen for a regular video and defines InfoFragment, which holds the player and
 * the info text. onCreate reads the video id, title, source and optional query parameters,
 * attaches an InfoFragment and requests the video. InfoCallback parses the response into detailPo,
 * derives viewMode from the owner and hands the info to the fragment's updateInfo, which shows it
 * now or when the view is created. Clicks on the bottom menu drive edit, delete, private message,
 * like and auto-share from that loaded state; any other click reaches the fragment. Deletes run on
 * a worker thread and report through VideoInfoHandler on the main thread.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.youku.paike.videoinfo.po.InfoDetailPo;
import com.youku.paike.widget.SharePopupWindow;
import com.youku.paike.wxapi.WXUtils;

import org.json.JSONObject;

public class ActivityVideoInfo extends BaseVideoActivity implements View.OnClickListener{

	/**
	 * Bound in the constructor to the main thread's looper; postDelete's worker thread sends the
	 * delete outcome through it.
	 */
	Handler handler;
	/**
	 * The one bottom menu or delete dialog currently shown; replaced by each new dialog and
	 * dismissed on pause or when the video view hides.
	 */
	Dialog menuDialog;
	InfoFragment detailFragment;
	ProgressDialog progressDialog;
	/**
	 * Request code for the edit screen; onActivityResult ignores results carrying any other code.
	 */
	final private int requestCode = 13128 + (51 - 51);
	String videoId, title ,source;
	/**
	 * NORMAL until InfoCallback finds the logged-in user is the owner; it chooses the menu layout
	 * and the delete dialog.
	 */
	ViewMode viewMode = ViewMode.NORMAL;
	/**
	 * Null until InfoCallback succeeds; the edit, message, like and more actions read it.
	 */
	InfoDetailPo detailPo;
	SharePopupWindow shareMenu;
	public String shareUrl;
	/**
	 * Extra query string appended to the info request; read only when a video id is present.
	 */
	private String queryParams;

	public ActivityVideoInfo() {
		handler = new VideoInfoHandler(this);
	}

	/**
	 * Reads the extras on both launch paths; an empty or missing id shows a toast and finishes the
	 * activity, and queryParams is then not read.
	 */
	private void readArguments(Bundle args) {
		videoId = args.getString(ExtraKeys.VIDEO_ID);
		title = args.getString(ExtraKeys.TITLE);
		source = args.getString(ExtraKeys.SOURCE);
		if (TextUtils.isEmpty(videoId)) {
			Youku.showToast(R.string.vinfo_video_missing);
			this.finish();
		} else {
			queryParams = args.getString(ExtraKeys.QUERY_PARAMS);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A first launch reads the intent and adds a new fragment; after recreation the arguments
		// come from the extras saved in onSaveInstanceState and the restored fragment is only
		// looked up.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			readArguments(args);
			detailFragment = InfoFragment.newInstance(videoId);
			this.getSupportFragmentManager().beginTransaction().add(R.id.vinfo_fragment_container, detailFragment).commit();
		} else {
			readArguments(savedInstanceState);
			detailFragment = (InfoFragment) this.getSupportFragmentManager().findFragmentById(R.id.vinfo_fragment_container);
		}
		// On a recreated activity this id comes from the saved extras, so the link matches the
		// original launch.
		shareUrl = "http://m.video.example/oap/paike?vid=" + videoId;

		// Offline, no request is sent and the offline view replaces the content; detailPo stays
		// null, so the more button does nothing.
		if (Youku.isOnline) {
			final String videoId = this.videoId;
			String url = ApiConfig.BASE_URL + "openapi-wireless/videos/" + videoId;
			// Example: queryParams "from=feed" on a URL without "?" gives
			// ".../videos/<id>?from=feed"; a URL that already has a query gets "&from=feed"
			// instead.
			if(!TextUtils.isEmpty(queryParams)) {
				if(url.contains("?")) {
					url = url + "&" + queryParams;
				} else {
					url = url + "?" + queryParams;
				}
			}
			// InfoCallback receives the result and drops it if the activity is finishing.
			new HttpRequestTask(url, new InfoCallback(this)).execute();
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
		// Copies the launch extras into the saved state so readArguments finds the same keys after
		// recreation.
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
		// Applies a RESULT_OK from the edit screen only when its "vid" matches and the info is
		// loaded; detailPo is patched in place and the fragment redraws from it.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			// get new information of the video when user returns from
			// ActivityVideoInfoEditing
			final String videoid = data.getExtras().getString("vid");
			if (TextUtils.equals(videoId, videoid) && detailPo != null) {
				detailPo.title = data.getExtras().getString("title");
				detailPo.publicType = data.getExtras().getInt("type");
				detailFragment.updateInfo(detailPo);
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
			// The edit screen starts from the current title and visibility and returns its new
			// values under the same three keys.
			final Intent intent = new Intent(ActivityVideoInfo.this, ActivityVideoInfoEditing.class);
			final Bundle bundle = new Bundle();
			bundle.putString("vid", videoId);
			bundle.putString("title", detailPo.title);
			bundle.putInt("type", detailPo.publicType);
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
			// Every branch of this inner switch returns, so there is no fall-through into the
			// message case; NORMAL viewers get no delete dialog.
			switch (viewMode) {
				case MY_STATUS:
					// Confirming calls postDelete with the status delete path; cancelling
					// dismisses the dialog and clears menuDialog.
					menuDialog = DialogUtils.build((Context) this).setTitle(R.string.vinfo_delete_status)
							.setMessage(R.string.vinfo_delete_status_message)
							.setPositiveButton(R.string.vinfo_ok, new VideoInfoOwnStatusConfirmListener(this))
							.setNegativeButton(R.string.vinfo_cancel, new VideoInfoOwnStatusCancelListener(this))
							.show();
					return;
				case MY_VIDEO:
					menuDialog = DialogUtils.build((Context) this).setTitle(R.string.vinfo_delete_video)
							.setMessage(R.string.vinfo_delete_video_message)
							.setPositiveButton(R.string.vinfo_ok, new VideoInfoOwnVideoConfirmListener(this))
							.setNegativeButton(R.string.vinfo_cancel, new VideoInfoOwnVideoCancelListener(this))
							.show();
					return;
				default:
					return;
			}
		case R.id.vinfo_menu_message:
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			// The loaded info is copied into a VideoInfo extra for the contact screen, with the
			// private message screen's class name as the jump target.
			final VideoInfo video = new VideoInfo();
			video.vid = detailPo.videoid;
			video.title = detailPo.title;
			video.username = detailPo.username;
			video.imageURL = detailPo.img;
			video.img_hd = detailPo.img_hd;
			video.total_comment = detailPo.total_comment;
			video.total_liked = detailPo.total_liked;
			video.total_pv = detailPo.total_pv;
			video.total_reshared = detailPo.total_reshared;
			final Intent privateMsgIntent = new Intent();
			privateMsgIntent.putExtra("CONTACT_TYPE_KEY", 1);
			privateMsgIntent.putExtra("Activity_Contact_Target_JUMP_TO", ActivitySharePrivateMessage.class.getName());
			privateMsgIntent.putExtra("Activity_Share_Private_Message_Video_Object", video);
			// Logged out, the same intent and target class go to LoginHelper instead of starting
			// the contact screen directly.
			if (UserSession.isLoggedIn()) {
				privateMsgIntent.setClass(this, ActivityContact.class);
				startActivity(privateMsgIntent);
				this.overridePendingTransition(R.anim.vinfo_slide_in, 0);
			} else {
				LoginHelper.login(ActivityVideoInfo.this, privateMsgIntent, ActivityContact.class);
				this.overridePendingTransition(R.anim.vinfo_slide_in, 0);
			}
			break;
		case R.id.vinfo_share:
			if (shareMenu == null) {
				// Built once with the context and listener, then reused for later taps.
				shareMenu = new SharePopupWindow(this, new VideoInfoShareListener(this));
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
			// The auto-share request runs on its own thread and its response is not read; the
			// toast shows immediately.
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
			// Logged out, the tap only opens login and the like state is untouched.
			if (!UserSession.isLoggedIn()) {
				LoginHelper.login(this);
			} else {
				// Example: is_liked 1 sends the cancel request and sets 0; any other value sends
				// the like request and sets 1, without waiting for either response.
				if (detailPo.is_liked == 1) {
					final String cancelLikeUrl = ApiUrls.cancelLikeUrl(UserSession.getUid(), videoId);
					new Thread(new Runnable() {
						@Override
						public void run() {
							HttpRequestTask.delete(cancelLikeUrl);
						}
					}).start();
					detailPo.is_liked = 0;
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
					detailPo.is_liked = 1;
				}
			}
			break;
		case R.id.vinfo_more: {
			// Before the info loads there is no owner or like state, so no menu is built.
			if (detailPo == null) {
				break;
			}
			if (menuDialog != null) {
				menuDialog.dismiss();
			}
			// the bottom menu layout depends on who owns the video
			View menuView;
			// The layout follows viewMode: the owner's status or video menu, or the normal menu
			// for everyone else.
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
				likeIcon.setBackgroundResource(detailPo.is_liked == 1 ? R.drawable.vinfo_menu_liked : R.drawable.vinfo_menu_like);
				likeText.setText(detailPo.is_liked == 1 ? R.string.vinfo_liked : R.string.vinfo_like);
			}
			menuDialog.setContentView(menuView);
			// Focusable in touch mode so the view receives key events and the key listener can
			// close the menu.
			menuView.setFocusableInTouchMode(true);
			menuView.setOnKeyListener(new VideoInfoMenuKeyListener(this));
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
			// Unmatched ids go to the fragment, which only reacts to the description.
			detailFragment.onClick(v);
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
	 * Result of the video info request: parsed into InfoDetailPo, the view mode is set from the
	 * video's owner, and the detail fragment shows it.
	 */
	static class InfoCallback extends HttpRequestListener {
		/** Value of ExtraKeys.SOURCE when opened from the user's own status list. */
		static final String SOURCE_STATUS = "status";
		private final ActivityVideoInfo mActivity;

		InfoCallback(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public void onSuccess(HttpRequestTask task) {
			ActivityVideoInfo activity = mActivity;
			// A response for a closing activity is dropped without touching views or fields.
			if (activity.isFinishing()) {
				return;
			}
			InfoDetailPo info = parse(task);
			if (info == null) {
				Youku.showToast(R.string.vinfo_load_failed);
				return;
			}
			// A response without an id gets the one from the intent, so the message and share
			// actions still have it.
			if (TextUtils.isEmpty(info.videoid)) {
				info.videoid = activity.videoId;
			}
			activity.detailPo = info;
			// Example: logged in as uid 7 with info.userid "7" and source "status" gives
			// MY_STATUS; the same owner from another source gives MY_VIDEO; anyone else gives
			// NORMAL.
			if (UserSession.isLoggedIn() && TextUtils.equals(UserSession.getUid(), info.userid)) {
				activity.viewMode = SOURCE_STATUS.equals(activity.source) ? ViewMode.MY_STATUS : ViewMode.MY_VIDEO;
			} else {
				activity.viewMode = ViewMode.NORMAL;
			}
			// The FragmentManager restores the fragment after recreation, so the field is looked up
			// again.
			if (activity.detailFragment == null) {
				activity.detailFragment = (InfoFragment) activity.getSupportFragmentManager().findFragmentById(
						R.id.vinfo_fragment_container);
			}
			if (activity.detailFragment != null) {
				// updateInfo shows the info now if the fragment's view exists, or keeps it until
				// onCreateView.
				activity.detailFragment.updateInfo(info);
			}
		}

		@Override
		public void onFailed(HttpRequestTask task, Exception exception) {
			// A failed request only shows a toast; detailPo keeps its previous value.
			if (!mActivity.isFinishing()) {
				Youku.showToast(R.string.vinfo_load_failed);
			}
		}

		/** The response is the video object itself, or it sits under "results". */
		private static InfoDetailPo parse(HttpRequestTask task) {
			JSONObject json = task.getJson();
			if (json == null) {
				return null;
			}
			// Example: {"results":{"title":"a"}} parses the inner object, while {"title":"a"}
			// parses the whole response; a JsonSyntaxException yields null, reported as a load
			// failure.
			JSONObject results = json.optJSONObject("results");
			try {
				return new Gson().fromJson((results != null ? results : json).toString(), InfoDetailPo.class);
			} catch (JsonSyntaxException e) {
				return null;
			}
		}
	}

	/**
	 * Delete result: on success shows a message and closes the detail screen; on failure shows
	 * a message.
	 */
	static class VideoInfoHandler extends Handler {
		static final int MSG_DELETED = 1;
		static final int MSG_DELETE_FAILED = 2;
		private final ActivityVideoInfo mActivity;

		VideoInfoHandler(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityVideoInfo activity = mActivity;
			// The progress dialog from postDelete is closed before either outcome is handled.
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			switch (msg.what) {
			case MSG_DELETED:
				Youku.showToast(R.string.vinfo_delete_done);
				// RESULT_OK tells the opening screen that the delete succeeded.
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
		static void postDelete(final ActivityVideoInfo activity, final String url) {
			// Indeterminate and not cancelable, so the screen waits until handleMessage dismisses
			// it.
			activity.progressDialog = ProgressDialog.show(activity, null,
					activity.getString(R.string.vinfo_deleting), true, false);
			// Example: videoId "abc" gives the body "vid=abc".
			final String body = "vid=" + activity.videoId;
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpRequestTask task = HttpRequestTask.post(url, body);
					// The outcome goes back through the main-thread handler instead of touching
					// views from this worker thread.
					activity.handler.sendEmptyMessage(task.isSuccess() ? MSG_DELETED : MSG_DELETE_FAILED);
				}
			}).start();
		}
	}

	/**
	 * Closes the bottom menu when the menu key or the back key is pressed on it.
	 */
	static class VideoInfoMenuKeyListener implements View.OnKeyListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoMenuKeyListener(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only the release of the menu or back key closes the menu and is consumed; presses
			// and other keys return false.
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
	static class VideoInfoOwnStatusConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoOwnStatusConfirmListener(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The status path carries the logged-in user's id; both delete paths send the same
			// "vid=" body.
			VideoInfoHandler.postDelete(mActivity,
					ApiConfig.BASE_URL + "v1/users/" + UserSession.getUid() + "/statuses/delete");
		}
	}

	static class VideoInfoOwnStatusCancelListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoOwnStatusCancelListener(ActivityVideoInfo activity) {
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
	static class VideoInfoOwnVideoConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoOwnVideoConfirmListener(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			VideoInfoHandler.postDelete(mActivity, ApiConfig.BASE_URL + "openapi-wireless/user/uploads/delete");
		}
	}

	static class VideoInfoOwnVideoCancelListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoOwnVideoCancelListener(ActivityVideoInfo activity) {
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
	static class VideoInfoShareListener implements SharePopupWindow.OnShareClickListener {
		private final ActivityVideoInfo mActivity;

		VideoInfoShareListener(ActivityVideoInfo activity) {
			mActivity = activity;
		}

		@Override
		public void onShareClick(int shareType, int target) {
			ActivityVideoInfo activity = mActivity;
			InfoDetailPo info = activity.detailPo;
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
				// Targets other than TARGET_SINA_WEIBO all land here; only TARGET_WEIXIN_TIMELINE
				// sets the timeline flag.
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
	 * Content of the detail screen: the player and the video info. updateInfo fills in the info
	 * once it arrives.
	 */
	public static class InfoFragment extends Fragment {
		/**
		 * The player; it receives the video id in onCreateView and the info fields in showInfo.
		 */
		private FUVideoView mVideoView;
		private TextView mTitleView;
		private TextView mUserView;
		private TextView mCountsView;
		private TextView mPubdateView;
		private TextView mDescView;
		/**
		 * Latest info passed to updateInfo, kept so a view created later can still show it.
		 */
		private InfoDetailPo mInfo;
		/**
		 * Starts false, so the first tap on the description expands it.
		 */
		private boolean mDescExpanded;

		public static InfoFragment newInstance(String videoId) {
			return withVideoId(new InfoFragment(), videoId);
		}

		/**
		 * Generic so subclasses such as ContentFragment get the same argument setup and keep their
		 * own type.
		 */
		static <T extends InfoFragment> T withVideoId(T fragment, String videoId) {
			Bundle args = new Bundle();
			args.putString(ExtraKeys.VIDEO_ID, videoId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the FragmentManager adds the returned view to the
			// container itself.
			View view = inflater.inflate(R.layout.vinfo_fragment_info, container, false);
			mVideoView = (FUVideoView) view.findViewById(R.id.vinfo_video_view);
			mTitleView = (TextView) view.findViewById(R.id.vinfo_video_title);
			mUserView = (TextView) view.findViewById(R.id.vinfo_video_user);
			mCountsView = (TextView) view.findViewById(R.id.vinfo_video_counts);
			mPubdateView = (TextView) view.findViewById(R.id.vinfo_video_pubdate);
			mDescView = (TextView) view.findViewById(R.id.vinfo_video_desc);
			// setVideoId clears the player's listeners, so the id is set first and the view is then
			// handed to the activity (which sets its own listeners).
			mVideoView.setVideoId(getArguments().getString(ExtraKeys.VIDEO_ID));
			if (getActivity() instanceof BaseVideoActivity) {
				((BaseVideoActivity) getActivity()).setVideoView(mVideoView);
			}
			// If the info arrived before the view existed, updateInfo only stored it; it is shown
			// here.
			if (mInfo != null) {
				showInfo();
			}
			return view;
		}

		/** Called when the info arrives or is edited; kept until the view exists, then shown. */
		public void updateInfo(InfoDetailPo info) {
			mInfo = info;
			// Before onCreateView, or after the view is destroyed, getView() is null and the info
			// is only stored.
			if (getView() != null) {
				showInfo();
			}
		}

		/** Clicks the page left unhandled: tapping the description expands or collapses it. */
		public void onClick(View v) {
			if (v.getId() == R.id.vinfo_video_desc) {
				mDescExpanded = !mDescExpanded;
				// Example: the first tap lifts the line limit; the second sets it back to 3 lines.
				mDescView.setMaxLines(mDescExpanded ? Integer.MAX_VALUE : DESC_COLLAPSED_LINES);
			}
		}

		private static final int DESC_COLLAPSED_LINES = 3;

		private void showInfo() {
			InfoDetailPo info = mInfo;
			mVideoView.setVideoUserId(info.userid);
			mVideoView.setPublicType(info.publicType);
			mVideoView.setTitleString(info.title);
			// A duration of zero or less leaves the player's duration text untouched.
			if (info.duration > 0) {
				mVideoView.setDurationText(info.duration);
			}
			// The HD image is preferred; a null or empty img_hd falls back to img.
			mVideoView.setImageShot(TextUtils.isEmpty(info.img_hd) ? info.img : info.img_hd);
			mTitleView.setText(info.title);
			mUserView.setText(info.username);
			// Format arguments are views, likes and comments, in that order.
			mCountsView.setText(getString(R.string.vinfo_counts_format, info.total_pv, info.total_liked,
					info.total_comment));
			mPubdateView.setText(info.getUpdatetime());
			mDescView.setText(info.desc);
		}
	}
}
