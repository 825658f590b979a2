/*
 * Lists five share services as rows, each showing whether its account is bound and at what level,
 * and redraws every row from UserSession on each onResume. A tap goes through ShareClickListener:
 * a bound row opens Activity_More_Share_Detail for the row's ShareType, and an unbound row shows a
 * numbered dialog whose positive listener calls ShareType.bind to open the sign-in screen. When a
 * sign-in screen broadcasts com.youku.paike.share_enter with a ShareType, ShareEnterReceiver opens
 * the detail for that type. The row views, ROW_TYPES and ROW_DIALOGS must stay in the same
 * top-to-bottom order, because one index reads all three.
 */
package com.youku.paike.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.setting.Activity_More_Share_Detail.ShareType;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;

public class Activity_More_Share extends BaseActivity {

	/**
	 * Row containers; ShareClickListener compares the clicked view against these by identity, and
	 * package access lets that static listener read them.
	 */
	View shareItemOne, shareItemTwo, shareItemThree, shareItemFour,
			shareItemFive;

	/**
	 * Status text and icon of each row, rewritten in onResume from the binding state in
	 * UserSession.
	 */
	private TextView statusOne, statusTwo, statusThree, statusFour, statusFive;
	private ImageView iconOne, iconTwo, iconThree, iconFour, iconFive;

	/**
	 * Dialog ids for onCreateDialog; being final fields with constant initialisers makes them
	 * constant expressions, so they can serve as switch case labels.
	 */
	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;

	/**
	 * Set in onCreate and unregistered in onDestroy, so the receiver does not outlive this
	 * activity.
	 */
	private BroadcastReceiver shareEnterReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, otherwise the window
		// refuses it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_setting);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.settings_share);

		// The shared more_setting layout has a title corner and an action button that this screen
		// does not use.
		View topSeparator = findViewById(R.id.title_corner_l);
		topSeparator.setVisibility(View.GONE);
		View actionButton = findViewById(R.id.action_button);
		actionButton.setVisibility(View.GONE);

		shareItemOne = findViewById(R.id.share_one);
		statusOne = (TextView) findViewById(R.id.share_state_one);
		iconOne = (ImageView) findViewById(R.id.icon_one);

		shareItemTwo = findViewById(R.id.share_two);
		statusTwo = (TextView) findViewById(R.id.share_state_two);
		iconTwo = (ImageView) findViewById(R.id.icon_two);

		shareItemThree = findViewById(R.id.share_three);
		statusThree = (TextView) findViewById(R.id.share_state_three);
		iconThree = (ImageView) findViewById(R.id.icon_three);

		shareItemFour = findViewById(R.id.share_four);
		statusFour = (TextView) findViewById(R.id.share_state_four);
		iconFour = (ImageView) findViewById(R.id.icon_four);

		shareItemFive = findViewById(R.id.share_five);
		statusFive = (TextView) findViewById(R.id.share_state_five);
		iconFive = (ImageView) findViewById(R.id.icon_five);

		// One listener serves all five rows; it tells them apart by which view was clicked.
		ShareClickListener shareClickListener = new ShareClickListener(this);
		shareItemOne.setOnClickListener(shareClickListener);
		shareItemTwo.setOnClickListener(shareClickListener);
		shareItemThree.setOnClickListener(shareClickListener);
		shareItemFour.setOnClickListener(shareClickListener);
		shareItemFive.setOnClickListener(shareClickListener);

		// The filter matches only the share_enter action, which ShareEnterReceiver turns into
		// opening the detail screen.
		if (shareEnterReceiver == null) {
			shareEnterReceiver = new ShareEnterReceiver(this);
			registerReceiver(shareEnterReceiver, new IntentFilter(
					"com.youku.paike.share_enter"));
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids outside 0 to 4 fall through the switch and return null.
		AlertDialog dialog = null;
		switch (id) {
		// Dialog 0 belongs to row Five (QZone), per ROW_DIALOGS; its buttons bind QZone or just
		// dismiss.
		case modeNone: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(R.string.dialog_share_qzone)
					.setPositiveButton(R.string.dialog_share_qzone_yes,
							new Dialog0PositiveListener(this))
					.setNegativeButton(R.string.dialog_share_qzone_no,
							new Dialog0NegativeListener(this)).create();
			break;
		}

		case modeOne: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(R.string.dialog_share_tudou)
					.setPositiveButton(R.string.dialog_share_qzone_yes,
							new Dialog1PositiveListener(this))
					.setNegativeButton(R.string.dialog_share_qzone_no,
							new Dialog1NegativeListener(this)).create();
			break;
		}

		case modeTwo: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(R.string.dialog_share_renren)
					.setPositiveButton(R.string.dialog_share_renren_yes,
							new Dialog2PositiveListener(this))
					.setNegativeButton(R.string.dialog_share_renren_no,
							new Dialog2NegativeListener(this)).create();
			break;
		}

		case modeThree: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(R.string.dialog_share_sina)
					.setPositiveButton(R.string.dialog_share_sina_yes,
							new Dialog3PositiveListener(this))
					.setNegativeButton(R.string.dialog_share_sina_no,
							new Dialog3NegativeListener(this)).create();
			break;
		}

		case modeFour: {
			dialog = DialogUtils
					.newBuilder(this)
					.setTitle(R.string.dialog_notice)
					.setMessage(R.string.dialog_share_qq)
					.setPositiveButton(R.string.dialog_share_sina_yes,
							new Dialog4PositiveListener(this))
					.setNegativeButton(R.string.dialog_share_sina_no,
							new Dialog4NegativeListener(this)).create();
			break;
		}
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skipped when the receiver was never created, since unregistering an unregistered
		// receiver throws.
		if (shareEnterReceiver != null) {
			unregisterReceiver(shareEnterReceiver);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a binding made on a sign-in screen or removed on
		// the detail screen shows up here.
		super.onResume();

		// Not bound: unbound icon and share_state_undone. Bound at level 1 or 2: plain color, the
		// level text and the normal icon. Bound at any other level, e.g. 0 or 3: test_bind_undone
		// with the normal icon; the later branches are reached only when bound.
		if (!UserSession.isBoundOne()) {
			statusOne.setText(R.string.share_state_undone);
			// The unbound and unknown-level states use a color state list so the text can change
			// color with the row's pressed state; the level states use one fixed color.
			statusOne.setTextColor(getResources().getColorStateList(R.drawable.list_item_text_color_s_ns));
			iconOne.setImageResource(R.drawable.tudou_icon_unbind);
		} else if (UserSession.isBoundOne() && UserSession.getLevelOne() == 1) {
			statusOne.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusOne.setText(R.string.test_bind_level1);
			iconOne.setImageResource(R.drawable.tudou_icon_normal);
		} else if (UserSession.isBoundOne() && UserSession.getLevelOne() == 2) {
			statusOne.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusOne.setText(R.string.test_bind_level2);
			iconOne.setImageResource(R.drawable.tudou_icon_normal);
		} else {
			statusOne.setText(R.string.test_bind_undone);
			statusOne.setTextColor(getResources().getColorStateList(R.drawable.list_item_text_color_s_ns));
			iconOne.setImageResource(R.drawable.tudou_icon_normal);
		}

		// Same four-way choice as row One, using the Two flag and level with the renren icons.
		if (!UserSession.isBoundTwo()) {
			statusTwo.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusTwo.setText(R.string.share_state_undone);
			iconTwo.setImageResource(R.drawable.renren_icon_unbind);
		} else if (UserSession.isBoundTwo() && UserSession.getLevelTwo() == 1) {
			statusTwo.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusTwo.setText(R.string.test_bind_level1);
			iconTwo.setImageResource(R.drawable.renren_icon_normal);
		} else if (UserSession.isBoundTwo() && UserSession.getLevelTwo() == 2) {
			statusTwo.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusTwo.setText(R.string.test_bind_level2);
			iconTwo.setImageResource(R.drawable.renren_icon_normal);
		} else {
			statusTwo.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusTwo.setText(R.string.test_bind_undone);
			iconTwo.setImageResource(R.drawable.renren_icon_normal);
		}

		// Same four-way choice, using the Three flag and level with the sina icons.
		if (!UserSession.isBoundThree()) {
			statusThree.setText(R.string.share_state_undone);
			statusThree.setTextColor(getResources().getColorStateList(R.drawable.list_item_text_color_s_ns));
			iconThree.setImageResource(R.drawable.sina_icon_unbind);
		} else if (UserSession.isBoundThree() && UserSession.getLevelThree() == 1) {
			statusThree.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusThree.setText(R.string.test_bind_level1);
			iconThree.setImageResource(R.drawable.sina_icon_normal);
		} else if (UserSession.isBoundThree() && UserSession.getLevelThree() == 2) {
			statusThree.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusThree.setText(R.string.test_bind_level2);
			iconThree.setImageResource(R.drawable.sina_icon_normal);
		} else {
			statusThree.setText(R.string.test_bind_undone);
			statusThree.setTextColor(getResources().getColorStateList(R.drawable.list_item_text_color_s_ns));
			iconThree.setImageResource(R.drawable.sina_icon_normal);
		}

		// Same four-way choice, using the Four flag and level with the qq icons.
		if (!UserSession.isBoundFour()) {
			statusFour.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusFour.setText(R.string.share_state_undone);
			iconFour.setImageResource(R.drawable.qq_icon_unbind);
		} else if (UserSession.isBoundFour() && UserSession.getLevelFour() == 1) {
			statusFour.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusFour.setText(R.string.test_bind_level1);
			iconFour.setImageResource(R.drawable.qq_icon_normal);
		} else if (UserSession.isBoundFour() && UserSession.getLevelFour() == 2) {
			statusFour.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusFour.setText(R.string.test_bind_level2);
			iconFour.setImageResource(R.drawable.qq_icon_normal);
		} else {
			statusFour.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusFour.setText(R.string.test_bind_undone);
			iconFour.setImageResource(R.drawable.qq_icon_normal);
		}

		// Same four-way choice, using the Five flag and level with the qzone icons.
		if (!UserSession.isBoundFive()) {
			statusFive.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusFive.setText(R.string.share_state_undone);
			iconFive.setImageResource(R.drawable.qzone_icon_unbind);
		} else if (UserSession.isBoundFive() && UserSession.getLevelFive() == 1) {
			statusFive.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusFive.setText(R.string.test_bind_level1);
			iconFive.setImageResource(R.drawable.qzone_icon_normal);
		} else if (UserSession.isBoundFive() && UserSession.getLevelFive() == 2) {
			statusFive.setTextColor(getResources().getColor(
					R.color.setting_font_s_p));
			statusFive.setText(R.string.test_bind_level2);
			iconFive.setImageResource(R.drawable.qzone_icon_normal);
		} else {
			statusFive.setTextColor(getResources().getColorStateList(
					R.drawable.list_item_text_color_s_ns));
			statusFive.setText(R.string.test_bind_undone);
			iconFive.setImageResource(R.drawable.qzone_icon_normal);
		}
	}

	/**
	 * All setup for this screen happens in onCreate, so this hook stays empty.
	 */
	@Override
	public void initView() {

	}

	/** The service shown in each row, top to bottom. */
	static final ShareType[] ROW_TYPES = { ShareType.TUDOU, ShareType.RENREN, ShareType.SINA_WEIBO,
			ShareType.QQ_WEIBO, ShareType.QZONE };

	/** Dialog id asking to bind each row's service: rows One to Four use 1 to 4, row Five 0. */
	static final int[] ROW_DIALOGS = { 1, 2, 3, 4, 0 };

	/** Opens the detail screen of a bound service. */
	static void openDetail(Activity_More_Share share, ShareType type) {
		// The detail screen reads key_share_type in its onCreate and finishes at once when the
		// extra is missing.
		Intent intent = new Intent(share, Activity_More_Share_Detail.class);
		intent.putExtra("key_share_type", type);
		share.startActivity(intent);
	}

	/** Starts the sign-in screen that binds a service. */
	static void startBinding(Activity_More_Share share, ShareType type) {
		// ShareType maps each service to the account type LoginHelper signs in with.
		type.bind(share);
	}

	/**
	 * Maps a ShareType to the UserSession flag of its row; QZONE reaches the default branch, which
	 * reads the row Five flag.
	 */
	static boolean isBound(ShareType type) {
		switch (type) {
		case TUDOU:
			return UserSession.isBoundOne();
		case RENREN:
			return UserSession.isBoundTwo();
		case SINA_WEIBO:
			return UserSession.isBoundThree();
		case QQ_WEIBO:
			return UserSession.isBoundFour();
		default:
			return UserSession.isBoundFive();
		}
	}

	/** A bound row opens its detail, an unbound one asks whether to bind. */
	static class ShareClickListener implements View.OnClickListener {
		private final Activity_More_Share mActivity;

		ShareClickListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			Activity_More_Share share = mActivity;
			// Rebuilt on each click in ROW_TYPES order. Example: tapping shareItemFive gives i =
			// 4, ROW_TYPES[4] is QZONE, and when it is unbound showDialog(ROW_DIALOGS[4]) shows
			// dialog 0, the QZone question.
			View[] rows = { share.shareItemOne, share.shareItemTwo, share.shareItemThree, share.shareItemFour,
					share.shareItemFive };
			for (int i = 0; i < rows.length; i++) {
				if (v == rows[i]) {
					// The bound state is read at tap time, so a binding completed since the last
					// onResume is honoured.
					if (isBound(ROW_TYPES[i])) {
						openDetail(share, ROW_TYPES[i]);
					} else {
						share.showDialog(ROW_DIALOGS[i]);
					}
					// Stops at the first match; a view that matches no row does nothing.
					return;
				}
			}
		}
	}

	/** A sign-in screen that has bound a service asks (key_share_type) to show its detail. */
	static class ShareEnterReceiver extends BroadcastReceiver {
		private final Activity_More_Share mActivity;

		ShareEnterReceiver(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra may be absent or of another type; the instanceof test rejects both, and
			// the isFinishing test keeps a closing screen from starting the detail.
			Object type = intent.getSerializableExtra("key_share_type");
			if (type instanceof ShareType && !mActivity.isFinishing()) {
				openDetail(mActivity, (ShareType) type);
			}
		}
	}

	/** Binds QZone (dialog 0). */
	static class Dialog0PositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share mActivity;

		Dialog0PositiveListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismissed before binding so the dialog is gone when the sign-in screen opens.
			dialog.dismiss();
			startBinding(mActivity, ShareType.QZONE);
		}
	}

	/**
	 * Negative listeners only dismiss; the activity argument is accepted but not kept.
	 */
	static class Dialog0NegativeListener implements DialogInterface.OnClickListener {
		Dialog0NegativeListener(Activity_More_Share activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Binds the video account (dialog 1). */
	static class Dialog1PositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share mActivity;

		Dialog1PositiveListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialog 1 is the row One question, so yes binds TUDOU, the type that isBound reads
			// from the row One flag.
			startBinding(mActivity, ShareType.TUDOU);
		}
	}

	static class Dialog1NegativeListener implements DialogInterface.OnClickListener {
		Dialog1NegativeListener(Activity_More_Share activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Binds Renren (dialog 2). */
	static class Dialog2PositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share mActivity;

		Dialog2PositiveListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialog 2 is row Two's question; yes binds RENREN.
			startBinding(mActivity, ShareType.RENREN);
		}
	}

	static class Dialog2NegativeListener implements DialogInterface.OnClickListener {
		Dialog2NegativeListener(Activity_More_Share activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Binds Sina Weibo (dialog 3). */
	static class Dialog3PositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share mActivity;

		Dialog3PositiveListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialog 3 is row Three's question; yes binds SINA_WEIBO.
			startBinding(mActivity, ShareType.SINA_WEIBO);
		}
	}

	static class Dialog3NegativeListener implements DialogInterface.OnClickListener {
		Dialog3NegativeListener(Activity_More_Share activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Binds Tencent Weibo (dialog 4). */
	static class Dialog4PositiveListener implements DialogInterface.OnClickListener {
		private final Activity_More_Share mActivity;

		Dialog4PositiveListener(Activity_More_Share activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Dialog 4 is row Four's question; yes binds QQ_WEIBO.
			startBinding(mActivity, ShareType.QQ_WEIBO);
		}
	}

	static class Dialog4NegativeListener implements DialogInterface.OnClickListener {
		Dialog4NegativeListener(Activity_More_Share activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
