/*
 * Static facade over the application's default SharedPreferences. init stores the application
 * context, and every read or write before it throws IllegalStateException. Writes use commit, so
 * each put or save is on disk when it returns. Typed getters take a default for keys never saved,
 * and the named getters supply their own.
 */
package com.youku.paike.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.youku.paike.users.UserSession;

/**
 * 应用的设置项，存在默认的 SharedPreferences 里。init() 由应用启动时调用。
 */
public class Preferences {

	/** 消息提醒（拉取）的间隔，分钟；-1 为不提醒 */
	public static final String KEY_REMIND_INTERVAL = "remind_interval";
	/** 上传方式：0 仅在 WiFi 下上传，1 任何网络 */
	public static final String KEY_UPLOAD_MODE = "upload_mode";
	/** 播放画质：1、2、3 */
	public static final String KEY_VIDEO_QUALITY = "video_quality";

	private static final int DEFAULT_REMIND_INTERVAL = 30;
	private static final int DEFAULT_VIDEO_QUALITY = 1;

	private static Context mContext;

	public static void init(Context context) {
		// Holding the application context rather than the caller's keeps this static field from
		// holding on to an Activity.
		mContext = context.getApplicationContext();
	}

	private static SharedPreferences prefs() {
		if (mContext == null) {
			throw new IllegalStateException("Preferences.init() has not been called");
		}
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static boolean contains(String key) {
		return prefs().contains(key);
	}

	public static String getString(String key) {
		// A missing key reads as "", the same as a saved empty string; use contains to tell them
		// apart.
		return prefs().getString(key, "");
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void put(String key, String value) {
		putString(key, value);
	}

	public static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	/** 保存一个值：Integer、Boolean、Long 按原类型，其它按字符串 */
	public static void save(String key, Object value) {
		SharedPreferences.Editor editor = prefs().edit();
		// Integer, Boolean and Long keep their type, and null removes the key. Anything else, such
		// as a Float 1.5f, is stored as the string "1.5" and must be read back with getString.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}

	public static int getRemindInterval() {
		return getInt(KEY_REMIND_INTERVAL, DEFAULT_REMIND_INTERVAL);
	}

	/** 后台拉取消息的间隔，与提醒间隔是同一项 */
	public static int getPullInterval() {
		// Changing the remind interval changes this too, since both read remind_interval with its
		// default of 30.
		return getRemindInterval();
	}

	public static int getUploadMode() {
		return getInt(KEY_UPLOAD_MODE, 0);
	}

	public static int getVideoQuality() {
		return getInt(KEY_VIDEO_QUALITY, DEFAULT_VIDEO_QUALITY);
	}

	/** 当前用户是否有接口 token */
	public static boolean hasToken() {
		return !TextUtils.isEmpty(UserSession.getAccessToken());
	}
}
