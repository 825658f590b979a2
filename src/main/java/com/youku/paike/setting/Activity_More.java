/*
 * Settings screen: account rows follow the signed-in state, several rows toggle stored
 * preferences, and the other rows open sub-screens or web pages. SettingClickListener handles
 * every clickable row by view id, and logout and cache clearing go through numbered managed
 * dialogs built in onCreateDialog, whose confirm listeners do the work. The account rows are
 * refreshed in onResume, after a logout, on the refresh broadcast, and on a PrivacyTypes event
 * that is moved to the main thread through the handler. The same handler shows the toast once the
 * background cache clear has finished.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.config.AreaData;
import com.youku.paike.config.Preferences;
import com.youku.paike.event.PrivacyTypes;
import com.youku.paike.launcher.ActivityHelp;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.ActivityRegister;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

import java.io.File;

import de.greenrobot.event.EventBus;

public class Activity_More extends BaseActivity {
	
	private TextView userNameText;
	private TextView displayText;
	private TextView qualityText;
	private TextView tabBarText;
	
	CheckBox rotateCheck;
	CheckBox landscapeLockCheck;
	CheckBox autoPlayCheck;
	
	ScrollView scrollView;
	private View profileRow; // 账号设置
	private View userRow;
	private View headerBar;
	private View loginRow; // 登录/注册 布局
	Button loginButton;
	Button registerButton;
	Button logoutButton;
	private View loggedInRow; // 登出 布局

	View securityRow; // 账号安全
	View passwordRow; // 修改密码
	View notifyRow; // 新通知  布局
	View privacyRow;// 隐私设置
	View messageRow; // 站内消息
	View blacklistRow; // 黑名单
	View helpRow; // 帮助中心
	View suggestRow; // 意见反馈
	private View updateRow; // 检查新版本
	View clearRow; // 清除缓存 布局
	View wifiRow; // wifi设置
	View displayRow; // 显示精度偏好设置
	View qualityRow;// 视频质量偏好设置
	View tabRow; // 首页标签栏设置布局
	View versionRow;// 检查更新布局
	View shareRow; // 更多分享设置布局
	View accountRow;

	View cacheRow;


	View aboutRow;  // 关于  布局
	View feedbackRow; // 意见反馈 布局
	View rateRow; // 给我打分
	TextView versionText;
	/**
	 * Dialog ids for showDialog and onCreateDialog: 0 and 1 are the two logout questions, 103 the
	 * logout with running uploads, 5 the cache clear. onCreateDialog matches 0 and 1 as literals,
	 * so those values must stay in step with it.
	 */
	final private int dialogNameFirst = 0;
	final private int dialogNameSecond = 1;
	final private int dialogConfirmAll = 103;
	final private int dialogClearCache = 5;
	
	/**
	 * Both are loaded from Preferences in onResume and used as indexes into AreaData name arrays;
	 * the display row advances displayIndex cyclically.
	 */
	private int displayIndex;
	private int qualityIndex;
	private boolean tabBottomHidden;

	boolean canExit = true;
	final private int requestCode = 1110;

	@Override
	public void initView() {
	}

	@Override
	public void onBackPressed() {
	    finish();
	    // Called right after finish, so leaving the screen uses this slide pair instead of the
	    // default transition.
	    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);
		((TextView)findViewById(R.id.top_bar_title_item)).setText(R.string.setting_title);
		findViewById(R.id.top_bar_right_item).setVisibility(View.GONE);
		findViewById(R.id.top_bar_edit).setVisibility(View.GONE);

		scrollView = (ScrollView)this.findViewById(R.id.setting_scroll_container);
		profileRow = findViewById(R.id.setting_userinfo);
		userRow = findViewById(R.id.setting_userinfo_name);
		headerBar = findViewById(R.id.setting_header_bar);
		loginRow = findViewById(R.id.setting_no_login);
		loginButton = (Button) findViewById(R.id.setting_login_btn);
		registerButton = (Button) findViewById(R.id.setting_login_register_btn);
		logoutButton = (Button) findViewById(R.id.setting_logout_btn);
		
		loggedInRow = findViewById(R.id.login_layout);
		securityRow = findViewById(R.id.setting_safe);
		passwordRow = findViewById(R.id.setting_reset_password);
		notifyRow = findViewById(R.id.setting_notifi);
		privacyRow = findViewById(R.id.setting_privacy_login);
		blacklistRow = findViewById(R.id.setting_blacklist);
		messageRow = findViewById(R.id.setting_message);

		helpRow = findViewById(R.id.setting_help_center);
		suggestRow = findViewById(R.id.setting_feedback);
		updateRow = findViewById(R.id.setting_check_new_version);

		clearRow = findViewById(R.id.setting_clear);
		wifiRow = findViewById(R.id.setting_wifi);
		displayRow = findViewById(R.id.setting_bright);
		qualityRow = findViewById(R.id.setting_quality);
		tabRow = findViewById(R.id.setting_tab_bar);
		versionRow = findViewById(R.id.setting_more_setting);
		// The upload-settings row is hidden and the share row is forced visible, whatever the
		// layout declares.
		versionRow.setVisibility(View.GONE);
		shareRow = findViewById(R.id.setting_more_share);
		shareRow.setVisibility(View.VISIBLE);
		accountRow = findViewById(R.id.setting_to_device_one);
		cacheRow = findViewById(R.id.setting_cache_clear);
		
		/**关于*/
		aboutRow = findViewById(R.id.setting_more_version);
		feedbackRow = findViewById(R.id.setting_feedback_touch);
		rateRow = findViewById(R.id.setting_give_score);
		versionText = (TextView) findViewById(R.id.version_text);
		userNameText = (TextView) findViewById(R.id.setting_userinfo_name_text);
		displayText = (TextView) findViewById(R.id.setting_bright_text);
		qualityText = (TextView) findViewById(R.id.setting_quality_text);
		tabBarText = (TextView) findViewById(R.id.setting_view_text);
		rotateCheck = (CheckBox) findViewById(R.id.setting_more_rotate_chkBx);
		landscapeLockCheck = (CheckBox) findViewById(R.id.setting_more_landscape_lock_chkBx);
		autoPlayCheck = (CheckBox) findViewById(R.id.setting_wifi_chkBx);
		// Rotation and landscape lock are read again in every onResume; auto play is read only
		// here.
		if(Preferences.getBoolean("roate_state")){
			rotateCheck.setChecked(true);
		}else{
			rotateCheck.setChecked(false);
		}
		if(Preferences.getBoolean("landscape_lock_state")){
			landscapeLockCheck.setChecked(true);
		}else{
			landscapeLockCheck.setChecked(false);
		}
		if(Preferences.getBooleanDefaultTrue("auto_play_state")){
			autoPlayCheck.setChecked(true);
		}else{
			autoPlayCheck.setChecked(false);
		}
		
		// One listener instance dispatches on view id for all the rows and buttons below.
		View.OnClickListener listener = new SettingClickListener(this);
		loginButton.setOnClickListener(listener);
		registerButton.setOnClickListener(listener);
		logoutButton.setOnClickListener(listener);
		securityRow.setOnClickListener(listener);
		passwordRow.setOnClickListener(listener);
		notifyRow.setOnClickListener(listener);
		privacyRow.setOnClickListener(listener);
		blacklistRow.setOnClickListener(listener);
		messageRow.setOnClickListener(listener);
		helpRow.setOnClickListener(listener);
		suggestRow.setOnClickListener(listener);
		updateRow.setOnClickListener(listener);
		clearRow.setOnClickListener(listener);
		wifiRow.setOnClickListener(listener);
		displayRow.setOnClickListener(listener);
		qualityRow.setOnClickListener(listener);
		tabRow.setOnClickListener(listener);
		versionRow.setOnClickListener(listener);
		shareRow.setOnClickListener(listener);
		accountRow.setOnClickListener(listener);
		cacheRow.setOnClickListener(listener);
		aboutRow.setOnClickListener(listener);
		feedbackRow.setOnClickListener(listener);
		rateRow.setOnClickListener(listener);
        
        
        // A matching broadcast refreshes the account rows; onDestroy unregisters the receiver.
        refreshReceiver = new RefreshReceiver(this);
        registerReceiver(refreshReceiver, new IntentFilter("com.youku.paike.all_refresh"));
        
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        
	}
	
	/**
	 * Stays null until onCreate registers it, which is why onDestroy checks it.
	 */
	private BroadcastReceiver refreshReceiver;

    /**
     * Main-thread handler shared by the event callback, the cache-clear thread and the loadUrl
     * calls.
     */
    Handler handler = new SettingHandler(this);

    /**
     * EventBus delivers PrivacyTypes here through the onEvent naming convention, on the posting
     * thread; posting a runnable moves the row refresh onto the main thread.
     */
    public void onEvent(PrivacyTypes event) {
        handler.post(new RefreshRunnable(this));
    }

	// 打开带用户id的网页
	static void openUserPage(Activity_More more) {
		// Used for the security, password and blacklist rows alike, with the current user id as
		// the uid query value.
		DimenUtils.loadUrl(more, "http://m.video.example/oap/app?uid=" + UserSession.getUserId(), more.handler);
	}
	
	
	/**
	 * 辅助函数 判断是否登录
	 */
	final void updateLoggedInRow() {
		// An empty user id counts as logged out and hides the logout section.
		if(!UserSession.getUserId().equals("")){
			loggedInRow.setVisibility(View.VISIBLE);
		}else
			loggedInRow.setVisibility(View.GONE);
	}

	/**
	 * Shows the name row and returns true when the session has user info with at least one entry;
	 * otherwise hides the row, clears the name and returns false.
	 */
	final boolean updateUserRow() {
		if (UserSession.getUserInfo() != null && UserSession.getUserInfo().size() != 0) {
			userRow.setVisibility(View.VISIBLE);		    
			userNameText.setText(UserSession.getUserName());
			return true;
		} else {
			userRow.setVisibility(View.GONE);
			userNameText.setText("");
		}
		return false;
	}

	
	@Override
	protected void onDestroy() {
        // Removes both registrations made in onCreate, so neither the broadcast nor the event
        // keeps calling into this activity.
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
        EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch(id){
		case 0:
		case 1:
			String message;
			if(id == 0) {
				// The # in the string resource is replaced by the current user name; id 0 is shown
				// when more than one account exists.
				message = getString(R.string.logout_all_message).replace("#", UserSession.getUserName());
			} else {
				message = getString(R.string.confirm_logout_message).replace("#", UserSession.getUserName());
			}
			alertDialog = DialogUtils.newBuilder(this)
					.setTitle(R.string.reminder).setMessage(message)
					.setPositiveButton(R.string.continue_ok, new LogoutConfirmListener(this))
					.setNegativeButton(R.string.continue_cancel, new LogoutCancelListener(this)).create();
			break;
		case dialogClearCache:
			// Whether an upload is running is checked when the dialog is first built;
			// onPrepareDialog does not update this message.
			boolean isUploading = UploadManager.getInstance().isUploading();
			alertDialog = DialogUtils.newBuilder(this).setTitle(R.string.reminder)
					.setMessage(isUploading ? R.string.dialog_clear_uploading_reminder : R.string.dialog_clear_reminder)
					.setPositiveButton(R.string.confirm, new ClearCacheConfirmListener(this))
					.setNegativeButton(R.string.cancel, new ClearCacheCancelListener(this))
					.create();
			break;
		case dialogConfirmAll:
			alertDialog = DialogUtils.newBuilder(this).setTitle(R.string.reminder)
					.setMessage(R.string.logout_all_message_and_status_desc)
					.setPositiveButton(R.string.confirm, new LogoutAllConfirmListener(this))
					.setNegativeButton(R.string.cancel, new LogoutAllCancelListener(this))
				    .create();
			break;
		}
		
		// An id not listed above returns null.
		return alertDialog;
	}		
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Rebuilds the logout message on every show, since the cached dialog would otherwise keep
		// the name from its first display.
		if (id == 0 || id == 1) {
			((AlertDialog) dialog).setMessage(getString(id == 0 ? R.string.logout_all_message
					: R.string.confirm_logout_message).replace("#", UserSession.getUserName()));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with pageStart in onResume for the settings page.
		Analytics.pageEnd(this, UserSession.getUserId());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.pageStart(this, "settings", UserSession.getUserId());
		// Other screens can change the account and preferences, so rows, indexes and check boxes
		// are reloaded on every resume.
		updateLoggedInRow();
		updateUserRow();


		displayIndex = Preferences.getDisplayIndex();
		qualityIndex = Preferences.getQualityIndex();

		tabBottomHidden = Preferences.getBoolean("tabmain_bottom_hide");
		// The stored indexes are used directly into AreaData arrays, so they must be within those
		// arrays' lengths.
		displayText.setText(AreaData.displayNames[displayIndex]);
		qualityText.setText(AreaData.qualityNames[qualityIndex]);
		
		if(tabBottomHidden)
			tabBarText.setText(getResources().getString(R.string.tab_bar_hide));
		else
			tabBarText.setText(getResources().getString(R.string.tab_bar_show));
		
		if(Preferences.getBoolean("roate_state")){
			rotateCheck.setChecked(true);
		}else{
			rotateCheck.setChecked(false);
		}
		if(Preferences.getBoolean("landscape_lock_state")){
			landscapeLockCheck.setChecked(true);
		}else{
			landscapeLockCheck.setChecked(false);
		}
	}

	static final int MSG_CACHE_CLEARED = 1;

	/** Deletes every file under dir, leaving dir itself. */
	static void deleteContents(File dir) {
		// A null directory or one that cannot be listed ends the call without doing anything.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories are emptied first because File.delete only removes an empty
				// directory.
				deleteContents(file);
			}
			// The result of delete is not checked; files that cannot be removed are left.
			file.delete();
		}
	}

	/** Refreshes the rows that depend on the signed-in account. */
	final void refreshAccountRows() {
		updateLoggedInRow();
		updateUserRow();
	}

	static class SettingHandler extends Handler {
		private final Activity_More mActivity;

		SettingHandler(Activity_More activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CACHE_CLEARED:
				// The clear runs on a background thread and may end after the screen closes, so
				// the toast is skipped when the activity is finishing.
				if (!mActivity.isFinishing()) {
					Youku.showToast(R.string.more_cache_cleared);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	static class RefreshReceiver extends BroadcastReceiver {
		private final Activity_More mActivity;

		RefreshReceiver(Activity_More activity) {
			mActivity = activity;
		}

		/**
		 * Registered without a handler, so onReceive runs on the main thread and can update the
		 * rows directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			mActivity.refreshAccountRows();
		}
	}

	static class RefreshRunnable implements Runnable {
		private final Activity_More mActivity;

		RefreshRunnable(Activity_More activity) {
			mActivity = activity;
		}

		@Override
		public void run() {
			// Runs on the main thread through the handler; a finishing activity is left untouched.
			if (!mActivity.isFinishing()) {
				mActivity.refreshAccountRows();
			}
		}
	}

	/** One listener for every row and button of the screen. */
	static class SettingClickListener implements View.OnClickListener {
		private final Activity_More mActivity;

		SettingClickListener(Activity_More activity) {
			mActivity = activity;
		}

		/**
		 * Starts the given screen with no extras.
		 */
		private void open(Class<?> screen) {
			mActivity.startActivity(new Intent(mActivity, screen));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			Activity_More more = mActivity;
			switch (v.getId()) {
			case R.id.setting_login_btn:
				LoginHelper.startLogin(more);
				break;
			case R.id.setting_login_register_btn:
				open(ActivityRegister.class);
				break;
			case R.id.setting_logout_btn:
				// Uploads still running are named in their own dialog; otherwise one account gets
				// the plain question and several accounts the one that says all are signed out.
				if (UploadManager.getInstance().isUploading()) {
					more.showDialog(more.dialogConfirmAll);
				} else if (UserSession.getAccounts().size() > 1) {
					more.showDialog(more.dialogNameFirst);
				} else {
					more.showDialog(more.dialogNameSecond);
				}
				break;
			// All three rows open the same user web page.
			case R.id.setting_safe:
			case R.id.setting_reset_password:
			case R.id.setting_blacklist:
				openUserPage(more);
				break;
			case R.id.setting_notifi:
				open(Activity_More_Message.class);
				break;
			case R.id.setting_privacy_login:
				open(Activity_More_Private_Message.class);
				break;
			case R.id.setting_message:
				open(Activity_More_Message_Remind.class);
				break;
			case R.id.setting_help_center: {
				Intent intent = new Intent(more, ActivityHelp.class);
				intent.putExtra("isFromSetting", true);
				more.startActivity(intent);
				break;
			}
			case R.id.setting_feedback:
			case R.id.setting_feedback_touch:
				open(Activity_More_Feedback.class);
				break;
			case R.id.setting_check_new_version:
				Youku.showToast(R.string.more_newest_version);
				break;
			case R.id.setting_clear:
			case R.id.setting_cache_clear:
				more.showDialog(more.dialogClearCache);
				break;
			case R.id.setting_wifi: {
				// The check box is flipped first and the stored auto_play_state follows its new
				// value.
				boolean autoPlay = !more.autoPlayCheck.isChecked();
				more.autoPlayCheck.setChecked(autoPlay);
				com.youku.paike.settings.Preferences.put("auto_play_state", autoPlay);
				break;
			}
			case R.id.setting_bright: {
				// Cycles through the display names; example: with 3 names, index 2 wraps to 0,
				// which is then saved and shown.
				more.displayIndex = (more.displayIndex + 1) % AreaData.displayNames.length;
				com.youku.paike.settings.Preferences.save(Preferences.KEY_DISPLAY_INDEX, more.displayIndex);
				more.displayText.setText(AreaData.displayNames[more.displayIndex]);
				break;
			}
			case R.id.setting_quality:
				open(Activity_More_Quality.class);
				break;
			case R.id.setting_tab_bar: {
				// Flips the flag, stores it and updates the row text in one step.
				more.tabBottomHidden = !more.tabBottomHidden;
				com.youku.paike.settings.Preferences.put("tabmain_bottom_hide", more.tabBottomHidden);
				more.tabBarText.setText(more.tabBottomHidden ? R.string.tab_bar_hide : R.string.tab_bar_show);
				break;
			}
			case R.id.setting_more_setting:
				open(Activity_More_Upload.class);
				break;
			case R.id.setting_more_share:
				open(Activity_More_Share.class);
				break;
			case R.id.setting_to_device_one:
				open(Activity_More_Account.class);
				break;
			case R.id.setting_more_version:
				open(Activity_More_About.class);
				break;
			case R.id.setting_give_score:
				// Opens this app's store listing, found by package name, through the same loader
				// used for web pages.
				DimenUtils.loadUrl(more, "market://details?id=" + more.getPackageName(), more.handler);
				break;
			default:
				break;
			}
		}
	}

	/** Signs the current account out; the list of added accounts stays. */
	static class LogoutConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More mActivity;

		LogoutConfirmListener(Activity_More activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// After logout the rows are refreshed at once, and the posted PrivacyTypes also
			// reaches this activity's onEvent, which refreshes them again through the handler.
			UserSession.logout();
			mActivity.refreshAccountRows();
			EventBus.getDefault().post(new PrivacyTypes());
		}
	}

	static class LogoutCancelListener implements DialogInterface.OnClickListener {
		LogoutCancelListener(Activity_More activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Signs out while uploads run: the account's unfinished uploads are dropped first. */
	static class LogoutAllConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More mActivity;

		LogoutAllConfirmListener(Activity_More activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Uploads for the current id are removed before logout, while UserSession still
			// returns that id.
			UploadManager.getInstance().removeUser(UserSession.getUserId());
			UserSession.logout();
			mActivity.refreshAccountRows();
			EventBus.getDefault().post(new PrivacyTypes());
		}
	}

	static class LogoutAllCancelListener implements DialogInterface.OnClickListener {
		LogoutAllCancelListener(Activity_More activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Empties the app's cache folders off the main thread, then tells the user. */
	static class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More mActivity;

		ClearCacheConfirmListener(Activity_More activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The directories and the handler are read on the main thread; the worker only deletes
			// files and posts the message.
			final File cacheDir = mActivity.getCacheDir();
			// getExternalCacheDir can return null when external storage is unavailable, which
			// deleteContents treats as nothing to delete.
			final File externalCacheDir = mActivity.getExternalCacheDir();
			final Handler handler = mActivity.handler;
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteContents(cacheDir);
					deleteContents(externalCacheDir);
					// The toast is shown on the main thread through SettingHandler.
					handler.sendEmptyMessage(MSG_CACHE_CLEARED);
				}
			}).start();
		}
	}

	static class ClearCacheCancelListener implements DialogInterface.OnClickListener {
		ClearCacheCancelListener(Activity_More activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
