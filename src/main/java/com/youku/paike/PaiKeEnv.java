/*
 * Process-wide singleton, created by startup, that supplies storage directories, one private
 * preferences file, and app and device identity strings. Every directory getter builds its path
 * under a named folder at the root of external storage and creates any missing folders on each
 * call. The folders nest as app/cache, app/download, app/download/device and app/download/dev_ota.
 * All preference reads and writes use the one file named env. getGuid computes an ID from device
 * identifiers once, saves it, and after that reuses the value held in memory or the stored one.
 */
package com.youku.paike;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.youku.androidlib.utils.YkUtils;

import java.io.File;

public class PaiKeEnv {

	public static String[] systemPlayerClassInfo = null;
	public static String[] systemPlayerClassInfo_Local = null;
	
	public static final String WEIXIN_INSTALL_URL = "http://weixin.qq.com";
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String SHARE_VIDEO_URL = "http://m.youku.com/oap/paike?vid=";
	public static final String SHARE_URL = "http://v.youku.com/v_show/id_%s.html";
	
	private static PaiKeEnv mSingleton = null;

	private final String mCacheDir = "cache";
	private final String mDeviceDir = "device";
	private final String mDownLoadDir = "download";
	private final String mDevOtaDir = "dev_ota";
	private final String PAIKE_ENV_File = "env";

	private Context mContext;
	private String mAppDir;
	private String mGuid;

	public PaiKeEnv(Context context, String app) {
		mAppDir = app;
		mContext = context;
	}

	/**
	 * Returns null until startup runs; each later call to startup replaces the instance.
	 */
	public static PaiKeEnv get() {
		return mSingleton;
	}

	public static void startup(Context context, String app) {
		mSingleton = new PaiKeEnv(context, app);
	}

	/**
	 * Example: with the app name "PaiKe" used at startup, this is the PaiKe folder at the root of
	 * external storage.
	 */
	public File getAppDir() {
		File appdir = new File(Environment.getExternalStorageDirectory(),
				mAppDir);
		enSureDirExists(appdir);
		return appdir;
	}

	public File getCacheDir() {
		File cacheDir = new File(getAppDir(), mCacheDir);
		enSureDirExists(cacheDir);
		return cacheDir;
	}

	public File getDownloadDir() {
		File dlDir = new File(getAppDir(), mDownLoadDir);
		enSureDirExists(dlDir);
		return dlDir;
	}

	public File getDownloadForDeviceDir() {
		File dlDir = new File(getDownloadDir(), mDeviceDir);
		enSureDirExists(dlDir);
		return dlDir;
	}

	public File getDeviceOtaDir() {
		File dlDir = new File(getDownloadDir(), mDevOtaDir);
		enSureDirExists(dlDir);
		return dlDir;
	}

	/**
	 * Looks in the field first, then the stored preference, then computes and saves a new hash; an
	 * empty string counts as missing at each step.
	 */
	public String getGuid() {
		if (!TextUtils.isEmpty(mGuid)) {
			return mGuid;
		}
		mGuid = getStringPref("GUID", "");

		if (TextUtils.isEmpty(mGuid)) {
			mGuid = calcGuid();
			saveStringPref("GUID", mGuid);
		}
		return mGuid;
	}

	public String getStringPref(String key, String defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	public void saveStringPref(String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	public int getIntPref(String key, int defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public void saveIntPref(String key, int value) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public boolean getBooleanPref(String key, boolean defaultValue) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	public void saveBooleanPref(String key, boolean value) {
		SharedPreferences sp = mContext.getSharedPreferences(PAIKE_ENV_File,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);

		editor.commit();
	}

	public String getAppVersion() {
		PackageManager manager = mContext.getPackageManager();
		// Stays "1.0.0" only if the lookup of this package's info fails.
		String version = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	public String getAgent() {
		// Format: Paike;version;Android;OS release;model, with the model URL-encoded because it
		// can contain spaces or other special characters.
		return "Paike;" + getAppVersion() + ";Android;" + Build.VERSION.RELEASE
				+ ";" + YkUtils.URLEncoder(Build.MODEL);
	}

	private void enSureDirExists(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * MD5 of the MAC address and IMEI joined with separators, so the same ID is computed again
	 * after preferences are cleared, as long as both identifiers read the same.
	 */
	private String calcGuid() {
		return YkUtils
				.md5(YkUtils.getMacAddr(mContext) + "&"
						+ YkUtils.getIMEI(mContext) + "&&");
	}

}
