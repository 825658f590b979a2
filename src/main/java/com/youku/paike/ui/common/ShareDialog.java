/*
 * Shows a share sheet pinned to the bottom of the screen and sends a video to WeChat, QQ, QQ Zone,
 * email or SMS. onCreate inflates the layout, builds a WXUtils.ShareInfo from the title, vid and
 * cover passed to the first constructor, and routes six buttons to onClick. onClick closes the
 * dialog first and then runs the handler for the tapped button. When a listener is given, the two
 * WeChat buttons call it instead of WXUtils. SMS is two steps: onSmsShare stores the message text
 * in smsContent and posts the link to the handler, which joins the two and opens the SMS app.
 */
package com.youku.paike.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.camera.utils.YoukuUtil;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.wxapi.WXUtils;

import java.lang.reflect.Field;

/**
 * 微信分享Dialog
 * */
public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values for shareType; the listener-only constructor passes SHARE_VIDEO.
	 */
	public static final int SHARE_VIDEO = 5658113;
	public static final int SHARE_ACTIVITY = 5658114;
	public static final int SHARE_CHUANQI = 5658115;

	/**
	 * Held only for callers through setPos and getPos; nothing in the dialog reads it.
	 */
	private int pos;
	
	private static final int CONTEXT_MENU_ITEM_ID_CANCEL = 40960;
	private static final int CONTEXT_MENU_ITEM_ID_SHARE_CLEAN = 40962;

	private Context context;
	private Dialog dialog;

	private TextView group_clear;// 清空编辑框
	private ImageView group_share_renren;// 分享同步到人人
	private ImageView group_share_sina;// 分享同步到新浪
	private ImageView group_share_tencent_weibo;// 分享同步到腾讯微博

	private EditText group_share_edittext;// 编辑框
	private View group_share_tencent_weibo_check;// 分享同步到腾讯微博
	private View group_share_renren_check;// 分享同步到人人
	private View group_share_sina_check;// 分享同步到新浪

	private int word_limit_weibo = 100;

	private String id;
	private int shareType;
	private String vuid;
	
	private String mVideoTile;
	private String mVideoCoverUrl;
	private String mVid;

	private WXUtils.ShareInfo info;
	private ShareDialogListener listener;

	private View groupShareRoot;

	/**
	 * Only this constructor sets the title, vid and cover that initShareInfo, email and SMS read;
	 * listener stays null, so WeChat shares go straight to WXUtils.
	 */
	public ShareDialog(Context context, String videoTitle, String vid, String videoCover) {
		super(context, R.style.MoreDialog);
		this.context = context;
		mVideoTile = videoTitle;
		mVid = vid;
		mVideoCoverUrl = videoCover;
	}

	/**
	 * Title, vid and cover stay null here, while the two WeChat buttons are passed to the
	 * listener.
	 */
	public ShareDialog(Context context, int shareType, ShareDialogListener listener) {
		super(context, R.style.MoreDialog);
		this.context = context;
		this.shareType = shareType;
		this.listener = listener;
	}

	public ShareDialog(Context context, ShareDialogListener listener) {
		this(context, SHARE_VIDEO, listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayoutView();
		initShareInfo();
		bindEvent();
	}
	
	/**
	 * The vid fills the %s slot of the page URL pattern and is also set as the id.
	 */
	private void initShareInfo() {
		info = new WXUtils.ShareInfo();
		info.setTitle(mVideoTile);
		info.setPageUrl(String.format("http://v.youku.com/v_show/id_%s.html", mVid));
		info.setImgUrl(mVideoCoverUrl);
		info.setId(mVid);
		info.setShareType(3367681);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the dialog. It handles
	 * only one message code, and only when obj is a String; that link is appended to smsContent.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 262193:
				if (msg.obj != null && msg.obj instanceof String) {
					String url = (String) msg.obj;
					YoukuUtil.openSms(smsContent + url, context);
					break;
				}
			}

		};
	};

	/**
	 * Written by onSmsShare before the message is posted, so the handler reads the text for the
	 * current share.
	 */
	private String smsContent;

	/**
	 * 分享视频
	 * 
	 * */
	@Override
	public void onClick(View v) {
		// Dismissed before the switch, so any tap closes the sheet; ids that match no case do
		// nothing else.
		dismiss();
		switch (v.getId()) {
		case R.id.popup_videoinfo_mail:
			onEmailShare();
			break;
		case R.id.popup_videoinfo_weixin:
			onWeixinShare();
			break;
		case R.id.popup_videoinfo_weixin_friends:
			onWeixinFriendsShare();
			break;
		case R.id.popup_videoinfo_qqzone:
			onQQZoneShare();
			break;
		case R.id.popup_videoinfo_qq:
			onQQShare();
			break;
		case R.id.popup_videoinfo_sms:
			onSmsShare();
			break;
		}
	}

	public void setPos(int position) {
		this.pos = position;
	}

	public int getPos() {
		return pos;
	}

	private void initLayoutView() {

		View rootView = View.inflate(context, R.layout.common__popup_videoinfo_share, null);

		setContentView(rootView);
		// The root view must take focus to get key events. The listener closes the dialog on a
		// Menu or Back key press.
		rootView.setFocusableInTouchMode(true);
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK)) {
						ShareDialog.this.dismiss();
					}
				}
				// Returning true consumes every key event, including key-up and keys that are not
				// Menu or Back.
				return true;
			}
		});

		// The window is moved to the bottom and made full width, with its height set by the
		// content.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Must run after initLayoutView, since findViewById needs the content view set.
	 */
	private void bindEvent() {
		findViewById(R.id.popup_videoinfo_weixin).setOnClickListener(this);
		findViewById(R.id.popup_videoinfo_weixin_friends).setOnClickListener(this);
		findViewById(R.id.popup_videoinfo_sms).setOnClickListener(this);
		findViewById(R.id.popup_videoinfo_mail).setOnClickListener(this);
		findViewById(R.id.popup_videoinfo_qqzone).setOnClickListener(this);
		findViewById(R.id.popup_videoinfo_qq).setOnClickListener(this);
	}

	private void changeDialogShowingField(final DialogInterface dialog) {
		// After 300 ms on the handler's thread, the private mShowing flag of Dialog is forced to
		// true by reflection; a lookup or access failure is only printed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					Field field = Dialog.class.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);

				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}, 300);
	}

	/**
	 * info is shared, so the timeline flag is set on every send: false here, true in the friends
	 * variant. A dialog built with a listener hands both WeChat shares to it instead.
	 */
	private void onWeixinShare() {
		if (listener != null) {
			listener.onWeixinShare();
			return;
		}
		info.setTimeline(false);
		WXUtils.sendSeqToWeixin(context, info);
	}

	private void onWeixinFriendsShare() {
		if (listener != null) {
			listener.onWeixinFriendsShare();
			return;
		}
		info.setTimeline(true);
		WXUtils.sendSeqToWeixin(context, info);
	}

	private void onQQZoneShare() {
		// The cast throws ClassCastException if the dialog was built with a Context that is not an
		// Activity.
		WXUtils.sendSeqToQQZone((Activity) context, info);
	}

	private void onQQShare() {
		WXUtils.sendSeqToQQ((Activity) context, info);
	}
	
	private void onEmailShare() {
		// The body is the intro string, the title, the address string and this link with
		// source=Email; if openEmail returns false, a tip says no mail app was found.
		String longUrl = "http://m.youku.com/oap/paike?vid=" + mVid;
		boolean openResult = YoukuUtil.openEmail(context.getString(R.string.share__email_text) 
				+ mVideoTile + context.getString(R.string.share__email_text_address) 
				+ longUrl + "&source=Email"
				, context.getString(R.string.share__email_subject_text), context);
		if (!openResult) {
			PKUtils.showTips(R.string.share__email_not_found);
		}
	}

	/**
	 * 短信分享：正文是分享语加上视频链接，由 handler 打开短信应用
	 */
	private void onSmsShare() {
		smsContent = context.getString(R.string.video_info_share_sms_others_text);
		// sendToTarget queues the message, so the SMS app opens after this click has finished; the
		// link carries source=SMS.
		handler.obtainMessage(262193, "http://m.youku.com/oap/paike?vid=" + mVid + "&source=SMS").sendToTarget();
	}

	/**
	 * onOneTouchShare is never called from this dialog.
	 */
	public interface ShareDialogListener {
		public void onWeixinShare();

		public void onWeixinFriendsShare();

		public void onOneTouchShare();
	}

}
