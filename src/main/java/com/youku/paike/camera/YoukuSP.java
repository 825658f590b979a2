/*
 * Stores and reads app settings in the Android default SharedPreferences for the given context.
 * Each save helper opens an editor, writes one typed value and commits it synchronously. Each
 * getter reads one key and falls back to a fixed value when the key is absent: false, true, 0, 1,
 * 30, -1 or the empty string. The camera-guide flag's key carries the app's versionName, so that
 * flag is kept separately for each app version. The orientation-lock helpers are thin wrappers
 * over the key constants declared at the top, and every call goes straight to the preference store
 * with no cached state.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class YoukuSP {
	/**
	 * The string values, not the field names, are what gets persisted, so changing a string
	 * orphans values already saved under the old key.
	 */
	public static final String WelcomeCoverName = "welcome_cover_name";
	public static final String LoadingCoverName = "has_loading_cover_name";
	public static final String SpaceBGFromWEB = "space_bg_is_from_web";
	public static final String SpaceBGCTime = "space_bg_ctime";
	//横竖屏锁定状态保存
	
	public static final String LandScapeLockStateChanged = "landscape_lock_state_changed";
	public static final String LandRoateStateChanged = "roate_state_changed_path";
	public static final String LandRoateState = "roate_state";
	public static final String LandScapeLockState = "landscape_lock_state";
	
	/**
	 * commit() writes synchronously before returning, and its success flag is ignored here.
	 */
	public static void savePreference(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();
	}
	/**
	 * The boxed parameter is unboxed for putBoolean, so passing null throws NullPointerException;
	 * the Integer and Long overloads behave the same way.
	 */
	public static void savePreference(Context context, String key, Boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}
	
	public static void savePreference(Context context, String key, Integer value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}
	public static void savePreference(Context context, String key, Long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}
	
	/**
	 * A missing key reads as false; use getPreferenceBooleanTrue where a missing key should read
	 * as true.
	 */
	public static boolean getPreferenceBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, false);
	}
	
	public static boolean getPreferenceBooleanTrue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, true);
	}
	
	/**
	 * SharedPreferences throws ClassCastException if the key was saved with a different type.
	 */
	public static Integer getPreferenceInteger(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 0);
	}
	
	public static Long getPreferenceLong(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				key, 0);
	}
	
	/**
	 * The numeric suffix names the fallback returned when the key is absent, here 30.
	 */
	public static Integer getPreferenceInteger_30(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 30);
	}
	
	public static Integer getPreferenceInteger_1(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 1);
	}
	
	public static Integer getPreferenceInteger_0(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, 0);
	}
	
	public static Integer getPreferenceInteger_nagetive1(Context context,
			String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				key, -1);
	}
	
	/**
	 * A missing key reads as the empty string; the overload below lets the caller choose the
	 * fallback.
	 */
	public static String getPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, "");
	}
	public static String getPreference(Context context, String key,
			String defaultvalue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defaultvalue);
	}
	
	/**
	 * The key is the literal prefix plus versionName, for example "isCameraGuideVisited2.1" for
	 * version "2.1", so after a version change the flag reads false again.
	 */
	public static boolean isCameraGuideVisited(Context context) {
		return getPreferenceBoolean(context, "isCameraGuideVisited"
				+ getAppVersion(context));
	}

	/**
	 * This must build exactly the same key as isCameraGuideVisited, or the saved flag will never
	 * be read back.
	 */
	public static void setCameraGuideVisited(Context context, boolean isCameraGuideVisited) {
		savePreference(context, "isCameraGuideVisited"
				+ getAppVersion(context), isCameraGuideVisited);
	}
	
	/**
	 * Once removed, the getters above return their fallback for this key.
	 */
	public static void removePreference(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}
	
	// 横竖屏锁定状态变化
	public static boolean getLandScapeLockStateChanged(Context context) {
		return getPreferenceBoolean(context, LandScapeLockStateChanged);
	}

	public static void setLandScapeLockStateChanged(Context context, boolean isLockStateChanged) {
		savePreference(context, LandScapeLockStateChanged, isLockStateChanged);
	}
	
	public static boolean getRoateStateChanged(Context context) {
		return getPreferenceBoolean(context, LandRoateStateChanged);
	}

	public static void setRoateStateChanged(Context context, boolean lockStateChanged) {
		savePreference(context, LandRoateStateChanged, lockStateChanged);
	}
	// 横竖屏锁定状态
	public static boolean getRoateState(Context context) {
		return getPreferenceBoolean(context, LandRoateState);
	}

	public static void setRoateState(Context context, boolean lockState) {
		savePreference(context, LandRoateState, lockState);
	}
	// 横屏锁定状态
	public static boolean getLandScapeLockState(Context context) {
		return getPreferenceBoolean(context, LandScapeLockState);
	}

	public static void setLandScapeLockState(Context context, boolean lockState) {
		savePreference(context, LandScapeLockState, lockState);
	}
	

	/**
	 * "1.0.0" is used only when the package lookup throws NameNotFoundException; otherwise
	 * versionName is returned as the manifest sets it.
	 */
	private static String getAppVersion(Context context) {
		PackageManager manager = context.getPackageManager();
		String name = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keep the default version
		}
		return name;
	}
}
