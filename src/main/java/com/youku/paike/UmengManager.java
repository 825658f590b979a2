/*
 * Wraps the Umeng update agent behind one process-wide instance that startup creates and get
 * returns. The enabled flag captured at startup gates both update checks, and when it is false
 * they do nothing. The automatic check lets the agent show its own prompt on Wi-Fi only. The
 * manual check first requires Wi-Fi and then reports each result itself through a listener.
 */
package com.youku.paike;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.youku.androidlib.utils.NetWorkUtils;

public class UmengManager {
	private static UmengManager mSingleton = null;

	private final boolean mEnabled;

	private UmengManager(PaiKeApp app, boolean enabled) {

		mEnabled = enabled;
	}

	public static UmengManager get() {
		assert mSingleton != null;
		return mSingleton;

	}

	/**
	 * With assertions off, a second call is ignored and the first instance keeps its flag.
	 */
	public static void startup(PaiKeApp app, boolean enabled) {
		assert (mSingleton == null);
		if (mSingleton == null) {
			mSingleton = new UmengManager(app, enabled);
		}
	}

	public void checkUpdateAuto(Context cUIContext) {
		if (mEnabled) {
			try {
				// The agent's settings are static, so each check resets all three before calling
				// update; clearing the listener here drops one left behind by a manual check.
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				UmengUpdateAgent.setUpdateAutoPopup(true);
				UmengUpdateAgent.setUpdateListener(null);
				UmengUpdateAgent.update(cUIContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void checkUpdateManual(final Context cUIContext) {
		if (mEnabled) {
			try {
				if (!NetWorkUtils.isWifiConnected(cUIContext)) {
					Toast.makeText(cUIContext, R.string.umeng_common_network_break_alert, Toast.LENGTH_SHORT).show();
					return;
				}

				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						// Statuses 0 and 2 both open the dialog, and any status outside 0 to 3 is
						// ignored without feedback.
						switch (updateStatus) {
						case 2:
						case 0: // 有更新，弹出提示框
							UmengUpdateAgent.showUpdateDialog(cUIContext, updateInfo);
							break;
						case 1:
							Toast.makeText(cUIContext, R.string.general__share__islastest_version, Toast.LENGTH_SHORT)
									.show();
							break;
						case 3:
							Toast.makeText(cUIContext, R.string.general__share__connect_timeout, Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				});
				UmengUpdateAgent.update(cUIContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
