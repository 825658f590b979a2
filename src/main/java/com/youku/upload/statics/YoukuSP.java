/*
 * Reads and writes the upload library's two stored settings in the default SharedPreferences of
 * Youku.mContext, so Youku.init must have run before any call. Each setter uses commit, which
 * writes synchronously, so the value is stored by the time it returns.
 */
package com.youku.upload.statics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.youku.upload.User;
import com.youku.upload.Youku;

/**
 * 上传库的本地设置，保存在应用默认的 SharedPreferences 中
 */
public class YoukuSP {
	// 上传网络：0 任意网络，1 仅 Wi-Fi
	private static final String UPLOAD_MODE_STATE = "uploadModeState";
	// 最近一次上传使用的标题
	private static final String UPLOAD_TITLE_HISTORY = "uploadTitleHistory";

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(Youku.mContext);
	}

	public static int getUploadModeState() {
		// Defaults to 0, any network, when never set.
		return getPreferences().getInt(UPLOAD_MODE_STATE, 0);
	}

	public static void setUploadModeState(int state) {
		getPreferences().edit().putInt(UPLOAD_MODE_STATE, state).commit();
	}

	/**
	 * 没有记录时为 ""
	 */
	public static String getUploadTitleHistory() {
		return getPreferences().getString(UPLOAD_TITLE_HISTORY, "");
	}

	public static void setUploadTitleHistory(String title) {
		getPreferences().edit().putString(UPLOAD_TITLE_HISTORY, title).commit();
	}

	/**
	 * 是否有登录用户
	 */
	public static boolean isUser() {
		return User.isUserLogin();
	}
}
