/*
 * Hosts the bottom tab bar and shows each tab's screen inside one FrameLayout. A tab click starts
 * that tab's child activity through the LocalActivityManager and swaps its decor view into the
 * frame. The camera tab instead starts a separate activity, and the attention, profile and
 * settings tabs send a signed-out user to Activity_Login with the wanted tab. The static
 * currentTab, jumpToTab and refreshTab are shared through static accessors: init defaults
 * jumpToTab to the first tab, and onResume opens the requested tab and then clears the request.
 * Startup also installs a launcher shortcut once per version and offers to resume pending uploads.
 */
package com.youku.paike;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.youku.paike.po.UploadInfo;
import com.youku.paike.utils.YoukuUtil;

import java.util.List;

/**
 * 
 * @Description: 底部导航栏Activity
 */
public class TabMain extends ActivityGroup {

	/**
	 * Tab indices used by currentTab, jumpToTab and the JumpToTab extra passed to Activity_Login.
	 */
	public static final int TAB_PIAZZA = 0;
	public static final int TAB_ATTENTION = 1;
	public static final int TAB_CAMERA = 2;
	public static final int TAB_PROFILE = 3;
	public static final int TAB_SET = 4;

	private ImageButton tab_piazza, tab_attention, tab_set, tab_profile;
	private FrameLayout layout;

	/**
	 * Static, so the values outlive any one TabMain instance and can be read or set from other
	 * classes; -1 means no tab.
	 */
	private static int currentTab = -1;
	private static int refreshTab = -1;
	private static int jumpToTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 设置底部导航栏
		 */
		setContentView(R.layout.tab);

		init();
		// 第一次启动创建快捷方式
		if (!Youku.getPreferenceBoolean("is" + Youku.versionName + "NotFirstStartup")) {
			createShorcut();
			Youku.savePreference("is" + Youku.versionName + "NotFirstStartup", true);
			Youku.showTips(getString(R.string.first_startup_shortcut).replace("#", Youku.versionName));
		}
		// Pending uploads are offered only when online, logged in and with no upload already
		// running.
		if (Youku.isConnectInternet() && Youku.isLogined
				&& UploadProcessor.getUploadingTaskCount() == 0) {
			checkUploadTask();
		}
		F.out("FLAG::" + getIntent().getFlags());
		// 进行快捷方式的相关重启
		if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
				|| getIntent().getFlags() == 269484032) {
			ActivityWelcome.autoLogin();
			if (YoukuUtil.hasInternet(this)) {
				ActivityWelcome.excuteUpdateTask();
			}
		}
	}

	private void init() {
		F.out("TabMain::INIT");
		// 找到底部导航栏的几个按钮
		tab_piazza = (ImageButton) findViewById(R.id.tab_piazza);
		tab_profile = (ImageButton) findViewById(R.id.tab_profile);
		tab_attention = (ImageButton) findViewById(R.id.tab_attention);
		tab_set = (ImageButton) findViewById(R.id.tab_set);

		layout = (FrameLayout) this.findViewById(R.id.frameLayout);
		// A new instance has an empty frame, so no tab is shown yet.
		currentTab = -1;
		// With no pending request, the first resume opens TAB_PIAZZA.
		if (getJumpToTab() < 0) {
			setJumpToTab(0);
		}
		F.out("TabMain::Create>>JumpTab::" + getJumpToTab());
	}

	@Override
	protected void onResume() {
		super.onResume();
		F.out("TabMain::Resume>>JumpTab::" + getJumpToTab());
		// A view of null is passed because the click handlers never read their view argument.
		if (getJumpToTab() == TAB_PIAZZA) {
			onPiazzaClick(null);
		} else if (getJumpToTab() == TAB_CAMERA) {
			onCameraClick(null);
		} else if (getJumpToTab() == TAB_ATTENTION) {
			onAttentionClick(null);
		} else if (getJumpToTab() == TAB_SET) {
			onSetClick(null);
		} else if (getJumpToTab() == TAB_PROFILE) {
			onProfileClick(null);
		}
		// Clearing the request means later resumes, such as a return from the camera, keep
		// whatever the frame already shows.
		jumpToTab = -1;
	}

	public void onPiazzaClick(View view) {
		// Clicking the tab that is already current does nothing. Otherwise the button states are
		// updated and the frame is emptied before the new decor view is added; without the
		// removal, the FrameLayout would stack both screens.
		if (getCurrentTab() != TAB_PIAZZA) {
			setCurrentTab(TAB_PIAZZA);
			tab_piazza.setSelected(true);
			tab_profile.setSelected(false);
			tab_attention.setSelected(false);
			tab_set.setSelected(false);
			F.out("CurrentTab::" + getCurrentTab());
			layout.removeAllViews();
			// Each tab uses its own id with the LocalActivityManager: Module0, Module1, Module3
			// and Module4.
			View decorView = getLocalActivityManager().startActivity(
					"Module0",
					new Intent(this, Activity_Hot.class)
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			layout.addView(decorView);
		}
	}

	public void onAttentionClick(View view) {
		// must have login,otherwise will be go to login interface!
		if (!Youku.isLogined) {
			// The extras name TabMain as the target and carry TAB_ATTENTION as JumpToTab.
			final Intent intent = new Intent(this, Activity_Login.class);
			intent.putExtra("targetActivity", "com.youku.paike.TabMain");
			intent.putExtra("IsFromTabMain", true);
			intent.putExtra("JumpToTab", TAB_ATTENTION);
			startActivity(intent);
		} else if (getCurrentTab() != TAB_ATTENTION) {
			setCurrentTab(TAB_ATTENTION);
			tab_attention.setSelected(true);
			tab_profile.setSelected(false);
			tab_piazza.setSelected(false);
			tab_set.setSelected(false);
			F.out("CurrentTab::" + getCurrentTab());
			layout.removeAllViews();
			View decorView = getLocalActivityManager()
					.startActivity(
							"Module1",
							new Intent(this, Activity_AttentionVideo.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			layout.addView(decorView);
		}
	}

	public void onCameraClick(View view) {
		// Only currentTab changes and the frame keeps the previous tab's view. After returning, a
		// click on that previous tab rebuilds it because currentTab no longer matches.
		setCurrentTab(TAB_CAMERA);
		F.out("CurrentTab::" + getCurrentTab());
		Intent intent = new Intent(this, ActivityCamera.class);
		startActivity(intent);
	}

	public void onProfileClick(View view) {
		// Login is required only when the user is not logged in and no loginAccount preference is
		// saved; a saved account alone opens the profile.
		if (!Youku.isLogined
				&& Youku.getPreference("loginAccount").equals("")) {
			final Intent intent = new Intent(this, Activity_Login.class);
			intent.putExtra("targetActivity", "com.youku.paike.TabMain");
			intent.putExtra("IsFromTabMain", true);
			intent.putExtra("JumpToTab", TAB_PROFILE);
			startActivity(intent);
		} else if (getCurrentTab() != TAB_PROFILE) {
			setCurrentTab(TAB_PROFILE);
			tab_piazza.setSelected(false);
			tab_profile.setSelected(true);
			tab_attention.setSelected(false);
			tab_set.setSelected(false);
			F.out("CurrentTab::" + getCurrentTab());
			layout.removeAllViews();
			Intent intent = new Intent(this, UC_Home_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			View decorView = getLocalActivityManager().startActivity("Module3",
					intent).getDecorView();
			layout.addView(decorView);
		}
	}

	public void onSetClick(View view) {
		// must have login,otherwise will be go to login interface!
		if (!Youku.isLogined) {
			final Intent intent = new Intent(this, Activity_Login.class);
			intent.putExtra("targetActivity", "com.youku.paike.TabMain");
			intent.putExtra("IsFromTabMain", true);
			intent.putExtra("JumpToTab", TAB_SET);
			startActivity(intent);
		} else if (getCurrentTab() != TAB_SET) {
			setCurrentTab(TAB_SET);
			tab_set.setSelected(true);
			tab_profile.setSelected(false);
			tab_piazza.setSelected(false);
			tab_attention.setSelected(false);
			F.out("CurrentTab::" + getCurrentTab());

			layout.removeAllViews();
			Intent intent = new Intent(this, UC_Setting_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			View decorView = getLocalActivityManager().startActivity("Module4",
					intent).getDecorView();
			layout.addView(decorView);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key events are reported as handled; only back-key down opens the exit dialog.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.tab_exit)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									NotificationManager notificationManager = (NotificationManager) Youku.mContext
											.getSystemService(Context.NOTIFICATION_SERVICE);
									// cancelAll removes this app's notifications before Youku.exit
									// runs.
									notificationManager.cancelAll();
									Youku.exit();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).setCancelable(true);
			// With uploads running, the dialog gets a warning icon and message; the same Yes
			// button still exits.
			if (UploadProcessor.getUploadingTaskCount() > 0) {
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setMessage(R.string.tab_exit_info);
			}
			dialog.create().show();
		}
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| super.dispatchKeyEvent(event);
	}

	/**
	 * 程序启动时自动检查是否有上传任务未完成
	 */
	private void checkUploadTask() {
		final List<UploadInfo> infos = UploadProcessor.getUploadTasks();
		if (infos.size() > 0) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.mode_setup_title)
					.setMessage(R.string.tab_auto_upload)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Only the last task in the list is resumed; with three
									// pending tasks, index 2 is started and the others are not
									// touched here.
									new UploadProcessor(infos.get(infos.size() - 1))
											.start();
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).setCancelable(true).create().show();
		}
	}

	public static void refreshTabReset() {
		refreshTab = -1;
	}

	public static int getRefreshTab() {
		return refreshTab;
	}

	public static void setRefreshTab(int refreshTab) {
		TabMain.refreshTab = refreshTab;
	}

	public static int getJumpToTab() {
		return jumpToTab;
	}

	public static void setJumpToTab(int jumpToTab) {
		TabMain.jumpToTab = jumpToTab;
	}

	public static int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Although it is an instance method, it writes the static field, so every caller of
	 * getCurrentTab sees the value.
	 */
	public void setCurrentTab(int currentTab) {
		TabMain.currentTab = currentTab;
	}

	@Override
	protected void onDestroy() {
		/**
		 * 当应用主组件销毁的时候，重置 UC_Store
		 */
		UC_Store.resetUC();
		super.onDestroy();
	}

	/**
	 * 创建应用的快捷方式
	 */
	private void createShorcut() {
		Intent shortcutIntent = new Intent("android.intent.action.MAIN");
		shortcutIntent.addCategory("android.intent.category.LAUNCHER");
		// The shortcut launches ActivityWelcome in this package rather than TabMain.
		shortcutIntent.setComponent(new ComponentName(getPackageName(),
				getPackageName() + ".ActivityWelcome"));

		Intent addShortcut = new Intent();
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		Parcelable iconRsrc = Intent.ShortcutIconResource.fromContext(
				TabMain.this, R.drawable.icon);
		addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRsrc);

		// The "duplicate" extra set to false goes with the INSTALL_SHORTCUT broadcast; whether a
		// second shortcut is refused is up to the receiving launcher.
		addShortcut.putExtra("duplicate", false);
		addShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		sendBroadcast(addShortcut);
	}

}
