/*
 * Holds process-wide app state in public static fields and builds the request URLs that the
 * screens send. On startup, onCreate runs setupStatics first (screen sizes, persisted ids, storage
 * folder, network flags, login callback). It then fills the older device-profile fields through
 * getProfile and builds StatisticsParameter, the "&key=value" tail that most URL builders append.
 * Many helpers read mContext, context, GUID or StatisticsParameter, so they give correct results
 * only after onCreate has run. Preferences go through the default SharedPreferences, and tips and
 * toasts reach the main thread through Handlers.
 */
package com.youku.paike;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.paike.po.UploadInfo;
import com.youku.paike.utils.YoukuUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

public class Youku extends Application {
	/**
	 * These are the codes getBrand returns, and -1 means that none of the listed brand substrings
	 * matched.
	 */
	public static final int BRAND_UNKNOW = -1;
	public static final int BRAND_HTC = 0;
	public static final int BRAND_SAMSUNG = 1;
	public static final int BRAND_MOTOROLA = 2;
	public static final int BRAND_SONY_ERICSSON = 3;

	public static final int SOURCE_ID = 15;
	public static final String DBNAME = "paike.db";
	public static final int DBVERSION = 1;
	public static boolean isAlreadyAccess = false;
	public static boolean isHighEnd = false;
	public static boolean isCpuSupportNEON = false;
	public static boolean isCpuFreqFit = false;
	public static String CONSUMER_KEY = "";
	public static String CONSUMER_SECRET = "";
	/**
	 * Holds a query-string tail such as "&ver=1.0.2&network=WIFI", built by
	 * getStatisticsParameter. onCreate sets it, and the connectivity receiver rebuilds it once
	 * when the network first comes up.
	 */
	public static String StatisticsParameter;
	public static boolean isBind = false;
	public static boolean isAlertNetWork = false;
	public static boolean isAlertGPS = false;
	/**
	 * logout and logout_sina both put this back to 3.
	 */
	public static int share = 3;
	/**
	 * This is in milliseconds, 20 * 1000 = 20000.
	 */
	public final static int TIMEOUT = 20 * 1000;
	/**
	 * Holds six unit suffixes from R.array.time_array. convertTime indexes them 0..5 for year,
	 * 30-day month, day, hour, minute and second.
	 */
	public static String[] timeFormat;
	public static String oauth_token;
	public static String oauth_token_secret;
	public static int share_sina;
	public static String UID;
	
	/**
	 * onCreate sets this application context. Every static helper that reads resources,
	 * preferences or system services dereferences it, so calling one before onCreate throws a
	 * NullPointerException.
	 */
	public static Context mContext;
	/**
	 * The builders append paths such as "openapi-wireless/..." with no leading slash, so this
	 * base, whether from the property or the default, must end with '/'.
	 */
	public static String URL = System.getProperty("old.api.url", "http://api.example/");
	/**
	 * The upload paths appended to this base start with '/', so it carries no trailing slash.
	 */
	public static final String UPLOAD_URL = System.getProperty("old.upload.url", "http://upload.example");
	public static final String PARTNER_URL = System.getProperty("old.partner.url", "http://partner-api.example");
	public static final String WIRELESS_PID = "YOUR_WIRELESS_PID";

	public final static int _3gp = 2;
	public final static int _3gphd = 4;
	public final static int _m3u8 = 6;

	public static String loginAccount = null;
	public static String loginPassword = null;

	public static String loginAccount_sina = null;
	public static String loginPassword_sina = null;

	public static String user_id;

	public static Boolean isLogined = false;
	public static String userName = null;
	public static String versionName;
	public static String cookieSid = null;
	public static String cookieV = null;
	public static String cookieString = null;

	/**
	 * getProfile fills these device-profile fields, and getUrlFeedback and getUrlInit send them as
	 * query values.
	 */
	public static String BRAND = "";
	public static String BTYPE = "";
	public static String OS = "Android";
	public static int WT = 0;
	public static int HT = 0;
	public static String IMEI = "";
	public static String IMSI = "";
	public static String OPERATOR = "";
	public static String MAC = "";
	public static String UUID = "";
	public static String ACTIVE_TIME = "";
	public static String MOBILE = "";
	/**
	 * toMD5 mixes PID and AUTH into every digest, so changing either one changes every digest.
	 */
	public static final String PID = "XMjE4OA==";
	public static final String AUTH = "ZThiMGNhM2M3ZDVmNTAxM2Y5ZDQxNzMyZDQzZTkxMDI=";
	public static final int API_LEVEL = android.os.Build.VERSION.SDK_INT;
	public static String GUID = "";

	public static String User_Agent;
	public static Location USER_LOCATION = null;

	public static boolean isFlash = false;
	public static String[] SystemPlayerClassInfo = null;

	/**
	 * Lowercase digits, so byteToHexString output is lowercase hex.
	 */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private TelephonyManager tMgr;

	public static boolean haveInternetFirstLaunch = false;
	public static boolean isFirstLaunch = false;

	/**
	 * The steps run in a fixed order. mContext is set before the helpers that use it, tMgr before
	 * getProfile, and versionName before getProfile because User_Agent embeds it. getProfile runs
	 * before getStatisticsParameter, which reads OPERATOR.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		setupStatics(this);
		mContext = getApplicationContext();

		F.readCPUInfo();

		tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA).versionName;
		} catch (NameNotFoundException e) {
			// This fallback is used only when the package manager cannot find this package.
			versionName = "1.0.2";
			e.printStackTrace();
		}

		getProfile();

		// Built once here, the value holds the network seen at startup, and URLs built later reuse
		// it.
		StatisticsParameter = getStatisticsParameter();

		F.print("StatisticsParameter" + StatisticsParameter);

		// Copies the string arrays into UC_Store statics for screens that read them there.
		UC_Store.provinces = getResources().getStringArray(
				R.array.provinces_array);
		UC_Store.genders = getResources()
				.getStringArray(R.array.genders_array);
		UC_Store.status = getResources().getStringArray(R.array.status_array);
		
		timeFormat = getResources().getStringArray(R.array.time_array);

		// With a connection already up, no receiver is registered and the deferred-startup path
		// below never runs.
		if (YoukuUtil.hasInternet(this)) {
			haveInternetFirstLaunch = true;
		} else {
			// Set so that the receiver can skip the broadcast that is delivered when it is
			// registered.
			isFirstLaunch = true;

			internet_Receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The first broadcast arrives on registration; only a later
					// connectivity change runs the deferred startup work.
					if (!haveInternetFirstLaunch && !isFirstLaunch
							&& YoukuUtil.hasInternet(context)) {
						F.print("执行Guid");
						haveInternetFirstLaunch = true;
						ActivityWelcome.excuteUpdateTask();
						StatisticsParameter = getStatisticsParameter();
					}
					// This is cleared on every broadcast, so only the first delivery is skipped.
					// haveInternetFirstLaunch keeps the update task to a single run.
					isFirstLaunch = false;
					// The method is empty here and is called on every connectivity broadcast,
					// whether or not the network is up.
					onInternetChange();
				}
			};

			registerReceiver(internet_Receiver, new IntentFilter(netACTION));
		}
		// Fills the player fields off the main thread, so readers see null and false until this
		// thread finishes.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemPlayerClassInfo = YoukuUtil
						.getSystemPlayerClassName(mContext);
				isFlash = YoukuUtil.isFlash(mContext);
			}
		}).start();

	}

	public BroadcastReceiver internet_Receiver;
	/**
	 * This string is the value of ConnectivityManager.CONNECTIVITY_ACTION.
	 */
	public final static String netACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	public void onInternetChange() {

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Clears the in-memory login and binding state, then blanks the saved credentials and sets
	 * isNotAutoLogin so that the next start does not sign in automatically. Preferences are
	 * written with commit, one key at a time.
	 */
	public static void logout() {
		loginAccount = null;
		loginPassword = null;
		isLogined = false;
		userName = null;
		cookieSid = null;
		cookieV = null;
		cookieString = null;
		share = 3;
		isBind = false;
		Youku.savePreference("loginAccount", "");
		Youku.savePreference("loginPassword", "");
		Youku.savePreference("username", "");
		Youku.savePreference("isNotAutoLogin", true);
		Youku.savePreference("uid", "");

		loginAccount_sina = null;
		loginPassword_sina = null;
		savePreference("loginAccount_sina", "");
		savePreference("loginPassword_sina", "");

		// Looks up the task at the queue's current position. The null check skips this step when
		// there is no such task, and otherwise its status is set to 8.
		UploadInfo uploadInfo = UploadProcessor.getQUEUE().get(
				UploadProcessor.getCURRENT_TASK());
		if (uploadInfo != null)
			uploadInfo.setStatus(8);
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted, including any upload progress.
		notificationManager.cancelAll();
	}

	/**
	 * Clears only the _sina credentials and the binding state, and leaves the main login
	 * untouched.
	 */
	public static void logout_sina() {
		loginAccount_sina = null;
		loginPassword_sina = null;
		isBind = false;
		share = 3;
		savePreference("loginAccount_sina", "");
		savePreference("loginPassword_sina", "");
	}

	/**
	 * Returns false when no network is active, and true only when the active one reports
	 * connected.
	 */
	public static boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		return networkInfo != null ? networkInfo.isConnected() : false;
	}

	/**
	 * This static method has the same name as the isWifi field that updateNetworkState sets. It
	 * queries the system on each call, while the field holds the last broadcast value.
	 */
	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Reads exactly the first 16 bytes, the length of an MD5 digest, and returns 32 characters. A
	 * shorter array throws ArrayIndexOutOfBoundsException. Example: byte 0xAB (-85) gives 'a' from
	 * the high nibble after the mask and 'b' from the low nibble.
	 */
	private static String byteToHexString(byte[] tmp) {
		char str[] = new char[16 * 2];
		int k = 0; // 表示转换结果中对应的字符位置
		for (int i = 0; i < 16; i++) { // 从第一个字节开始，对MD5的每一个字节
			// 转换成16进制字符的转换
			byte byte0 = tmp[i]; // 取第 i 个字节

			// 取字节中高 4 位的数字转换 >>>为逻辑右移，将符号位一起右移
			str[k++] = hexDigits[byte0 >>> 4 & 0xf];

			// 取字节中低 4 位的数字转换
			str[k++] = hexDigits[byte0 & 0xf];
		}
		return new String(str);
	}

	/**
	 * Kills this process at once, with no activity finishing or lifecycle callbacks.
	 */
	public static void exit() {
		Process.killProcess(Process.myPid());
	}

	/**
	 * Hashes the UTF-8 bytes of "<ctime> <PID> <AUTH>", for example "1000 " followed by PID, a
	 * space and AUTH when ctime is 1000. The result is a 32-char lowercase hex string. It is null
	 * if MD5 or UTF-8 is unavailable.
	 */
	public static String toMD5(long ctime) {
		StringBuffer sb = new StringBuffer();
		sb.append(ctime);
		sb.append(" ");
		sb.append(PID);
		sb.append(" ");
		sb.append(AUTH);

		MessageDigest md;
		String result = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(sb.toString().getBytes("UTF-8"));
			byte[] res = md.digest();
			result = byteToHexString(res);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Rounds to the nearest pixel. At density 2.0, 44 dip gives 44 * 2.0 + 0.5 = 88.5, which
	 * truncates to 88.
	 */
	public static int dip2px(float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The inverse, with the same rounding. At density 1.5, 100 px gives 66.67 + 0.5, which
	 * truncates to 67.
	 */
	public static int px2dip(float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the disk write ends. Each
	 * call opens its own editor.
	 */
	public static void savePreference(String keyName, String keyValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		android.content.SharedPreferences.Editor editor = settings.edit();
		editor.putString(keyName, keyValue);
		editor.commit();
	}

	/**
	 * keyValue is unboxed for putBoolean, so a null Boolean throws NullPointerException.
	 */
	public static void savePreference(String keyName, Boolean keyValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		android.content.SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(keyName, keyValue);
		editor.commit();
	}

	public static void savePreference(String keyName, Integer keyValue) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		android.content.SharedPreferences.Editor editor = settings.edit();
		editor.putInt(keyName, keyValue);
		editor.commit();
	}

	/**
	 * Missing keys read as false here, 0 in getPreferenceInteger, 1 in getPreferenceInteger_1 and
	 * "" in getPreference.
	 */
	public static boolean getPreferenceBoolean(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return settings.getBoolean(key, false);
	}

	public static Integer getPreferenceInteger(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return settings.getInt(key, 0);
	}

	public static Integer getPreferenceInteger_1(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return settings.getInt(key, 1);
	}

	public static String getPreference(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return settings.getString(key, "");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that initializes this class. Tips
	 * are therefore built and shown on that thread, whichever thread posts them.
	 */
	@SuppressLint("ShowToast")
	public static Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast t = new Toast(mContext);
			t.setGravity(Gravity.TOP, 0, 0);
			// showTips never puts tipsDuration, so its messages read 0 and fall back to
			// LENGTH_SHORT.
			int duration = msg.getData().getInt("tipsDuration", 0);
			if (duration == 0) {
				t.setDuration(Toast.LENGTH_SHORT);
			} else {
				t.setDuration(duration);
			}
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.youku_tips, null);
			TextView text = (TextView) v.findViewById(R.id.tips_text);
			text.setText(msg.getData().getString("tipsString"));

			// 'minimumWidth' limits the minimum bounds of the background
			// drawable.
			v.setMinimumWidth(1280);
			// The height is 44 dip, converted through dip2px for the current density.
			v.setMinimumHeight(dip2px(44));
			t.setView(v);
			t.show();
		}
	};

	/**
	 * Can be called from any thread, because only the Message is built here and the view and Toast
	 * are made in msgHandler.
	 */
	public static void showTips(String tipsString) {
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putString("tipsString", tipsString);
		msg.setData(bundle);
		msgHandler.sendMessage(msg);
	}

	/**
	 * The string is resolved on the caller's thread before it is handed to the handler.
	 */
	public static void showTips(int stringId) {
		String s = mContext.getString(stringId);
		showTips(s);
	}

	public static void dialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.done,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).setCancelable(true).create().show();
	}

	/**
	 * Reads tMgr and versionName, so onCreate must set both before calling this.
	 */
	private void getProfile() {
		getWidthNHeight();
		ACTIVE_TIME = getPreference("active_time");
		MOBILE = F.URLEncoder(tMgr.getLine1Number());
		IMEI = F.URLEncoder(tMgr.getDeviceId());
		IMSI = F.URLEncoder(tMgr.getSimSerialNumber());
		// OPERATOR is "name_code". String.valueOf turns a null name into the text "null" when only
		// the operator code is valid.
		if (F.isStringValid(tMgr.getSimOperatorName())
				|| F.isStringValid(tMgr.getSimOperator()))
			OPERATOR = F.URLEncoder(new StringBuilder(String.valueOf(tMgr.getSimOperatorName()))
					.append("_").append(tMgr.getSimOperator()).toString());
		else
			OPERATOR = "";
		BRAND = F.URLEncoder(Build.BRAND);
		BTYPE = F.URLEncoder(Build.MODEL);
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// MAC stays "" when the Wi-Fi manager reports no address.
		if (wifi.getConnectionInfo().getMacAddress() != null) {
			MAC = wifi.getConnectionInfo().getMacAddress();
		}
		// The generated UUID is used only when both IMEI and MAC are blank, and otherwise UUID
		// stays "".
		if (IMEI.trim().equals("") && MAC.trim().equals(""))
			UUID = getMyUUID();
		// Stays "" until the guid preference has been saved, and setupStatics reads the same key.
		GUID = getPreference("guid");
		// Gives "Paike;<versionName>;Android;<release>;<model>".
		User_Agent = new StringBuilder().append("Paike;").append(versionName)
				.append(";").append("Android").append(";")
				.append(Build.VERSION.RELEASE).append(";")
				.append(F.URLEncoder(Build.MODEL)).toString();
	}

	/**
	 * The checks run in order and the first matching substring wins. For example, BRAND "SEMC"
	 * lowercases to "semc" and returns 3. The literals match the BRAND_* constants.
	 */
	public static int getBrand() {
		int result = -1;

		if (BRAND.toLowerCase().indexOf("htc") != -1) {
			result = 0;
		} else if (BRAND.toLowerCase().indexOf("samsung") != -1) {
			result = 1;
		} else if (BRAND.toLowerCase().indexOf("moto") != -1) {
			result = 2;
		} else if (BRAND.toLowerCase().indexOf("semc") != -1) {
			result = 3;
		}

		return result;
	}

	/**
	 * The new DisplayMetrics is replaced at once by the resources' own instance.
	 */
	private void getWidthNHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		WT = dm.widthPixels;
		HT = dm.heightPixels;
	}

	/**
	 * String concatenation turns a null device id, serial or Android id into the text "null",
	 * which is then hashed.
	 */
	private String getMyUUID() {

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tMgr.getDeviceId();
		tmSerial = "" + tMgr.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The Android-id hash forms the upper 64 bits. The device-id hash, shifted 32 bits, OR'd
		// with the serial hash, forms the lower 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}

	/**
	 * The upload endpoints below hang off UPLOAD_URL, and each returns a fixed URL with no query.
	 */
	public static String getUrlUploadStep1_GetAddr() {
		return UPLOAD_URL + "/QUpload/~ajax/init";
	}

	public static String getUrlUploadStep2_AddInfo() {
		return UPLOAD_URL + "/QUpload/~ajax/addInfo";
	}

	public static String getUrlUploadStep3_GenFileId() {
		return UPLOAD_URL + "/QUpload/~ajax/genFileID";
	}

	public static String getUrlUploadStep4_CheckMD5() {
		return UPLOAD_URL + "/QUpload/~ajax/checkmd5";
	}

	public static String getUrlUploadFinish() {
		return UPLOAD_URL + "/QUpload/~ajax/finish";
	}

	public static String getUrlUploadCancel() {
		return UPLOAD_URL + "/QUpload/~ajax/cancel";
	}

	/**
	 * Fixed category URL on PARTNER_URL, and its path embeds its own parameters.
	 */
	public static String getUrlUploadCategory() {
		return PARTNER_URL + "/api_ptcategory/pid_XOA==_catpid_0_tp_0.html";
	}

	public static String getUrlUploadMaxSize() {
		return UPLOAD_URL + "/QUpload/~ajax/getQuota";
	}

	public static String getUrlUploadAuthUser() {
		return PARTNER_URL + "/api_ptuser/action_verifyuser";
	}

	/**
	 * pg is the page number and pz the page size, both appended as given.
	 */
	public static String getUrlListComment(String videoId, int pg, int pz) {
		return new StringBuilder().append(URL)
				.append("openapi-wireless/videos/").append(videoId)
				.append("/comments?pid=").append(WIRELESS_PID).append("&guid=")
				.append(GUID).append("&pg=").append(pg).append("&pz=")
				.append(pz).toString();
	}

	/**
	 * StatisticsParameter starts with '&', so it is appended straight after the guid value.
	 */
	public static String getUrlAddComment(String videoId) {
		return new StringBuilder().append(URL)
				.append("openapi-wireless/videos/").append(videoId)
				.append("/comments/add?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID).append(StatisticsParameter)
				.toString();
	}

	/**
	 * This URL has no query, so any parameters must go in the request body or be appended by the
	 * caller.
	 */
	public static String getUrlAddComment_share() {
		return new StringBuilder().append(URL).append("user/connection/share")
				.toString();
	}

	/**
	 * Ends with "&pg=", so the caller appends the page number.
	 */
	public static String getUrlUploaded(String pz) {
		return new StringBuilder().append(URL).append("openapi-wireless/user/uploads?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&fields=").append("titl|img|dura|repu|vid")
				.append("&pz=").append(pz).append("&pg=").toString();
	}

	public static String getUrlLogin() {
		return new StringBuilder().append(URL)
				.append("openapi-wireless/user/login?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID)
				.append(StatisticsParameter).toString();
	}

	public static String getUrlRegist() {
		return new StringBuilder().append(URL)
				.append("openapi-wireless/user/register?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append(StatisticsParameter).toString();
	}

	public static String getUrlCheckRegisterName() {
		return new StringBuilder().append(URL)
				.append("openapi-wireless/user/verify?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID)
				.append(StatisticsParameter).toString();
	}

	/**
	 * Every value, including both feedback arguments, is appended unchanged, so any URL encoding
	 * is up to the caller.
	 */
	public static String getUrlFeedback(String feedback_items,
			String feedbackString) {
		
		return new StringBuilder().append(URL)
				.append("openapi-wireless/feedback?pid=")
				.append(WIRELESS_PID).append("&brand=").append(BRAND)
				.append("&btype=").append(BTYPE).append("&os=").append(OS)
				.append("&wt=").append(WT).append("&ht=").append(HT)
				.append("&imei=").append(IMEI).append("&imsi=").append(IMSI)
				.append("&mobile=").append(MOBILE).append("&mac=").append(MAC)
				.append("&uuid=").append(UUID).append("&ver=")
				.append(versionName).append("&guid=").append(GUID)
				.append("&client_activate_time=").append(ACTIVE_TIME)
				.append("&feedback_items=").append(feedback_items)
				.append("&feedback_other=").append(feedbackString)
				.append(StatisticsParameter).toString();
	}

	/**
	 * Null and empty values are left out. HashMap iteration order is unspecified, so parameter
	 * order after pid may vary between runs.
	 */
	public static String getUrlInit() {
		StringBuffer sb = new StringBuffer("");
		Map<String, String> map = new HashMap<String, String>();
		map.put("ver", versionName);
		map.put("operator", OPERATOR);
		map.put("network", getNetwork());
		map.put("os", OS);
		map.put("os_ver", Build.VERSION.RELEASE);
		map.put("brand", BRAND);
		map.put("btype", BTYPE);
		map.put("imei", IMEI);
		map.put("mac", MAC);
		map.put("uuid", UUID);
		for (Entry<String, String> item : map.entrySet()) {
			if (map.get(item.getKey()) != null
					&& !map.get(item.getKey()).equals(""))
				sb.append("&" + item.getKey() + "=" + map.get(item.getKey()));
		}
		F.print("=======url init=========" + URL
				+ "openapi-wireless/initial?pid=" + WIRELESS_PID + sb.toString());
		return new StringBuilder().append(URL)
				.append("openapi-wireless/initial?pid=").append(WIRELESS_PID)
				.append(sb.toString()).toString();
	}

	/**
	 * A pair is added only when its value is valid. With operator empty, the result is like
	 * "&ver=1.0.2&network=WIFI". getNetwork is queried twice, once to test and once to append.
	 */
	public static String getStatisticsParameter() {
		StringBuilder sb = new StringBuilder();
		if (F.isStringValid(versionName))
			sb.append("&ver=" + versionName);
		if (F.isStringValid(OPERATOR))
			sb.append("&operator=" + OPERATOR);
		if (F.isStringValid(getNetwork()))
			sb.append("&network=" + getNetwork());
		return sb.toString();
	}

	/**
	 * Prefers the active network's extra info and otherwise uses its type name, such as "WIFI" or
	 * "MOBILE". With no active network it returns "".
	 */
	public static String getNetwork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		String network = "";
		if (activeNetInfo != null && !activeNetInfo.equals("")) {
			if (F.isStringValid(activeNetInfo.getExtraInfo()))
				network = activeNetInfo.getExtraInfo();
			else
				network = activeNetInfo.getTypeName();
		}
		return network;
	}

	/**
	 * type is "begin" when begin is true and "end" otherwise, for the same sessionid and vid.
	 */
	public static String getUrlVV(boolean begin, String sessionid, String vid) {
		return new StringBuilder().append(URL).append("openapi-wireless/statis/vv?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&type=").append((begin) ? "begin" : "end")
				.append("&sessionid=").append(sessionid).append("&vid=")
				.append(vid).append(StatisticsParameter).toString();
	}

	/**
	 * Without a uid this asks for the current user's profile, and the overload below takes another
	 * user's id.
	 */
	public static String getUrlUserInfo() {
		return new StringBuilder().append(URL).append("user/profile?pid=")
				.append(WIRELESS_PID).append("&guid=")
				.append(GUID).append(StatisticsParameter)
				.toString();
	}

	public static String getUrlUserInfo(String uid) {
		return new StringBuilder().append(URL).append("user/").append(uid)
				.append("/profile?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID).append(StatisticsParameter)
				.toString();
	}

	public static String getUrlUserVideoInfo() {
		return new StringBuilder().append(URL).append("openapi-wireless/user/uploads?pid=")
				.append(WIRELESS_PID).append("&guid=")
				.append(GUID).append(StatisticsParameter)
				.toString();
	}

	public static String getUrlUserVideoInfo(String uid) {
		return new StringBuilder().append(URL).append("openapi-wireless/user/").append(uid)
				.append("/").append("uploads?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID).append(StatisticsParameter)
				.toString();
	}

	/**
	 * format is passed through as a number.
	 */
	public static String getUrlPlayVideo(String vid, int format) {
		return new StringBuilder().append(URL).append("openapi-wireless/videos/")
				.append(vid).append("/playurl?pid=").append(WIRELESS_PID)
				.append("&format=").append(format).append("&guid=")
				.append(GUID).append(StatisticsParameter).toString();
	}

	/**
	 * Only username is URL-encoded here, using the platform default encoding, because it becomes a
	 * path segment.
	 */
	public static String getUrlSearch(String username) {
		return new StringBuilder().append(URL).append("user/search/")
				.append(URLEncoder.encode(username)).append("?pid=")
				.append(WIRELESS_PID).append("&guid=")
				.append(GUID).append(StatisticsParameter).toString();
	}

	/**
	 * Like the friend and connection add/del URLs, this has no query part.
	 */
	public static String getUrlUpdateUserInfo() {
		return new StringBuilder().append(URL).append("user/profile/update")
				.toString();
	}

	/**
	 * type is appended as given, and the same pattern is used by getUrlUnbindConnection and
	 * checkBindURL.
	 */
	public static String getUrlConfigConnection(int type) {
		return new StringBuilder().append(URL).append("user/connection/config?pid=")
				.append(WIRELESS_PID).append("&type=").append(type)
				.append("&guid=").append(GUID).append(StatisticsParameter).toString();
	}

	public static String getUrlUnbindConnection(int type) {
		return new StringBuilder().append(URL).append("user/connection/del?pid=")
				.append(WIRELESS_PID).append("&type=").append(type)
				.append("&guid=").append(GUID).append(StatisticsParameter).toString();
	}

	public static String getUrlDelUploaded(String vid) {
		return new StringBuilder().append(URL).append("user/uploads/del?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&vid=").append(vid).append(StatisticsParameter)
				.toString();
	}

	public static String getUrlVideoPrivacy(String vid) {
		return new StringBuilder().append(URL).append("openapi-wireless/user/uploads/edit?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&vid=").append(vid).append(StatisticsParameter)
				.toString();
	}

	/**
	 * The location pair is added only when longitude is non-null. latitude is not checked
	 * separately and appears as "null" if only it is missing.
	 */
	public static String getUrlUploadTaskAdd(int vid, String md5,
			String longitude, String latitude) {
		return new StringBuilder().append(URL).append("openapi-wireless/user/uploads/add?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&vid=").append(vid).append("&md5=").append(md5)
				.append(StatisticsParameter)
				.append((longitude != null) ? "&longitude=" + longitude + "&latitude=" + latitude : "")
				.toString();
	}

	/**
	 * Page size 40, and the URL ends with "&pg=" for the caller's page number.
	 */
	public static String getHotVideo() {
		return new StringBuilder().append(URL).append("layout/paike1/videos/hot?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&fields=")
				.append("titl|img|dura|repu|vid|user|pdat|tcomm|vup|userid")
				.append(StatisticsParameter).append("&pz=").append("40")
				.append("&pg=").toString();
	}

	/**
	 * Page size 20, and the URL ends with "&pg=".
	 */
	public static String getAttentionVideo() {
		return new StringBuilder().append(URL).append("user/friends/videos?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append("&fields=")
				.append("titl|img|dura|repu|vid|user|pdat|tcomm|vup|userid")
				.append(StatisticsParameter).append("&pz=").append("20")
				.append("&pg=").toString();
	}

	public static String getVideoInfoURL(String vid) {
		return new StringBuilder().append(URL).append("openapi-wireless/videos/").append(vid)
				.append("?pid=").append(WIRELESS_PID)
				.append("&guid=").append(GUID).append(StatisticsParameter)
				.append("&fields=")
				.append("vid|imghd|titl|pdat|cats|comm|vup|vdown|pv|tcomm|fav|dura|user|repu|ptype|avatar|userid")
				.toString();
	}

	/**
	 * Page size 30, and the URL ends with "&pg=".
	 */
	public static String getCommentList(String vid) {
		return new StringBuilder().append(URL).append("openapi-wireless/videos/").append(vid)
				.append("/comments?pid=").append(WIRELESS_PID)
				.append(StatisticsParameter).append("&guid=").append(GUID)
				.append("&pz=").append(30).append("&pg=").toString();
	}

	public static String getAddattention() {
		return new StringBuilder().append(URL).append("user/friends/add").toString();
	}

	public static String getDelattention() {
		return new StringBuilder().append(URL).append("user/friends/del").toString();
	}

	public static String getUpURL(String vid) {
		return new StringBuilder().append(URL).append("openapi-wireless/videos/").append(vid)
				.append("/evaluation/").append("up").append("?pid=")
				.append(WIRELESS_PID).append("&guid=").append(GUID)
				.append(StatisticsParameter).toString();
	}

	/**
	 * The follow and fan lists below all use page size 50 and end with "&pg=".
	 */
	public static String getMyAtt() {
		return new StringBuilder().append(URL).append("user/friends?pid=")
				.append(WIRELESS_PID).append(StatisticsParameter).append("&guid=")
				.append(GUID).append("&pz=").append("50").append("&pg=").toString();
	}

	public static String getMyFans() {
		return new StringBuilder().append(URL).append("user/followers?pid=")
				.append(WIRELESS_PID).append(StatisticsParameter).append("&guid=")
				.append(GUID).append("&pz=").append("50").append("&pg=").toString();
	}

	public static String getOtherAtt(String uid) {
		return new StringBuilder().append(URL).append("user/")
				.append(uid).append("/friends?pid=")
				.append(WIRELESS_PID).append(StatisticsParameter).append("&guid=")
				.append(GUID).append("&pz=").append("50").append("&pg=").toString();
	}

	public static String getOtherFans(String uid) {
		return new StringBuilder().append(URL).append("user/")
				.append(uid).append("/followers?pid=")
				.append(WIRELESS_PID).append(StatisticsParameter).append("&guid=")
				.append(GUID).append("&pz=").append("50").append("&pg=").toString();
	}

	public static String getSinaLogin() {
		return new StringBuilder().append(URL).append("user/connection/login")
				.toString();
	}

	public static String getSinaBindURL() {
		return new StringBuilder().append(URL).append("user/connection/add").toString();

	}

	public static String checkBindURL(int type) {
		return new StringBuilder().append(URL).append("user/connection?pid=")
				.append(WIRELESS_PID).append("&type=").append(type)
				.append("&guid=").append(GUID).append(StatisticsParameter).toString();
	}

	/**
	 * Returns 0 when the key has never been saved.
	 */
	public static int getModeState() {

		return getPreferenceInteger("modeState");
	}

	public static int getUploadModeState() {

		return getPreferenceInteger("uploadModeState");
	}

	/**
	 * Returns false when the key has never been saved.
	 */
	public static boolean getLBShareState() {
		return getPreferenceBoolean("LBShare");

	}

	public static void setLBShareState(boolean val) {

		savePreference("LBShare", val);
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" by fixed positions and parses it in the device's default time
	 * zone. A shorter string throws StringIndexOutOfBoundsException. Example: two hours ago gives
	 * range 7200, so 7200 / 3600 = 2 followed by timeFormat[3].
	 */
	public static String convertTime(String timeString) {
		int year = Integer.parseInt(timeString.substring(0, 4));
		int month = Integer.parseInt(timeString.substring(5, 7));
		int day = Integer.parseInt(timeString.substring(8, 10));
		int hour = Integer.parseInt(timeString.substring(11, 13));
		int minute = Integer.parseInt(timeString.substring(14, 16));
		int second = Integer.parseInt(timeString.substring(17, 19));

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hour, minute, second);
		Date pastDate = calendar.getTime();

		long pastTime = pastDate.getTime() / 1000;
		long nowTime = System.currentTimeMillis() / 1000;
		long range = (nowTime - pastTime);

		// A future time gives a negative range and returns the input unchanged.
		if (range >= 0) {
			if ((range / 31536000) >= 1) {
				timeString = (int) (range / 31536000) + timeFormat[0];
			} else if ((range / 2592000) >= 1) {
				timeString = (int) ((range) / 2592000) + timeFormat[1];
			} else if ((range / 86400) >= 1) {
				timeString = (int) ((range) / 86400) + timeFormat[2];
			} else if ((range / 3600) >= 1) {
				timeString = (int) ((range) / 3600) + timeFormat[3];
			} else if ((range / 60) >= 1) {
				timeString = (int) ((range) / 60) + timeFormat[4];
			} else if ((range / 1) >= 1) {
				timeString = (int) ((range) / 1) + timeFormat[5];
			} else if ((range / 1) == 0) {
				timeString = (int) ((range) / 1) + timeFormat[5];
			}
		}
		return timeString;
	}

	/**
	 * time is a count of seconds since the epoch, and a non-numeric value throws
	 * NumberFormatException. Unlike convertTime, a range of 0 returns the input unchanged.
	 */
	public static String convertTime_comment(String time) {

		long pastTime = Long.valueOf(time);
		long nowTime = System.currentTimeMillis() / 1000;
		long range = (nowTime - pastTime);

		if (range >= 0) {
			if ((range / 31536000) >= 1) {
				time = (int) (range / 31536000) + timeFormat[0];
			} else if ((range / 2592000) >= 1) {
				time = (int) ((range) / 2592000) + timeFormat[1];
			} else if ((range / 86400) >= 1) {
				time = (int) ((range) / 86400) + timeFormat[2];
			} else if ((range / 3600) >= 1) {
				time = (int) ((range) / 3600) + timeFormat[3];
			} else if ((range / 60) >= 1) {
				time = (int) ((range) / 60) + timeFormat[4];
			} else if ((range / 1) >= 1) {
				time = (int) ((range) / 1) + timeFormat[5];
			}
		}
		return time;
	}

	/**
	 * Resets the cached profile fields on UC_Store.mMyUserInfo. Saved preferences are left as they
	 * are.
	 */
	public static void clearLocaleUserInfo() {
		UC_Store.mMyUserInfo.avatar = null;
		UC_Store.mMyUserInfo.avatarUrl = null;
		UC_Store.mMyUserInfo.name = null;
		UC_Store.mMyUserInfo.uid = null;
		UC_Store.mMyUserInfo.fansCount = 0;
		UC_Store.mMyUserInfo.foucsCount = 0;
		UC_Store.mMyUserInfo.videoCount = 0;
		UC_Store.mMyUserInfo.areaCode = 0;
		UC_Store.mMyUserInfo.genderCode = 0;
	}

	// ---- 新版界面共用的状态与工具（由 onCreate 里的 setupStatics 设置） ----
	public static Youku app;
	public static Context context;
	public static Context appContext;
	public static boolean appInitialized = false;
	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int screenWidth;
	public static int screenHeight;
	public static int statusBarHeight;
	/**
	 * uuid is persisted under "device_uuid". guid comes from the "guid" preference, or from uuid
	 * when that preference is empty.
	 */
	public static String uuid = "";
	public static String guid = "";
	public static String pid = WIRELESS_PID;
	public static String deviceId = "";
	public static String userAgent = "";
	public static String channelId = "";
	public static String storageDir = "";
	public static String sdcardPath = "";
	public static int cameraId = 0;
	/** 外部播放器的包名和类名；为 null 时用自己的播放界面 */
	public static String[] externalPlayer = null;
	/**
	 * updateNetworkState sets these aliases to the same connected value. isWifi and
	 * isWifiConnected are true only while connected on Wi-Fi.
	 */
	public static boolean isNetworkAvailable;
	public static boolean networkAvailable;
	public static boolean isNetworkReady;
	public static boolean hasNetwork;
	public static boolean isOnline;
	public static boolean isWifi;
	public static boolean isWifiConnected;
	public static boolean isLoggedIn;
	public static boolean shareMode = false;
	public static boolean skipTabMain = false;
	public static boolean bottomBarEnabled = true;
	public static boolean canPlayLive = true;
	public static boolean inlinePlayEnabled = Build.VERSION.SDK_INT >= 14;
	public static boolean streamingEnabled = true;
	public static boolean supportsCamera8s = Build.VERSION.SDK_INT >= 14;
	public static boolean useFlvFormat = false;
	/**
	 * setupStatics creates this handler on the main looper. showToast uses it when called off the
	 * main thread.
	 */
	private static Handler sMainHandler;

	/**
	 * Sets the statics the newer screens read: the app and its context, the screen sizes, the
	 * device's ids, the network state (kept current by a connectivity receiver), the storage
	 * directory and the logged-in flag.
	 */
	static void setupStatics(Youku application) {
		app = application;
		context = application.getApplicationContext();
		appContext = context;
		// Bound to the main looper so that toasts posted from any thread run on the UI thread.
		sMainHandler = new Handler(android.os.Looper.getMainLooper());
		DisplayMetrics dm = application.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Uses the system dimension when it exists and otherwise 25 dp. At density 3.0 that is 25
		// * 3.0 + 0.5 = 75.5, truncated to 75.
		int statusBarId = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBarId > 0 ? application.getResources().getDimensionPixelSize(statusBarId)
				: (int) (25 * dm.density + 0.5f);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A random UUID is created once and committed, so later starts reuse the same value.
		uuid = prefs.getString("device_uuid", "");
		if (uuid.length() == 0) {
			uuid = java.util.UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).commit();
		}
		guid = prefs.getString("guid", "");
		if (guid.length() == 0) {
			// Without a saved guid, the 36-character uuid minus its four hyphens gives 32 hex
			// characters. This value is not saved back.
			guid = uuid.replace("-", "");
		}
		String androidId = android.provider.Settings.Secure.getString(application.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// Uses the Android id when it is non-empty and otherwise the persisted uuid.
		deviceId = androidId != null && androidId.length() > 0 ? androidId : uuid;
		String version = "";
		try {
			version = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
			Bundle meta = application.getPackageManager().getApplicationInfo(application.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// channelId is set only when the manifest meta-data carries this key, and otherwise
			// stays "".
			if (meta != null && meta.get("UMENG_CHANNEL") != null) {
				channelId = String.valueOf(meta.get("UMENG_CHANNEL"));
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Gives "Android;<version>;<release>;<model>". version stays "" when the package lookup
		// fails.
		userAgent = "Android;" + version + ";" + Build.VERSION.RELEASE + ";" + Build.MODEL;
		cameraId = 0;
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		// Picks the first back-facing camera. With none, cameraId stays 0.
		for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
			android.hardware.Camera.getCameraInfo(i, info);
			if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		// These initializations run before the network receiver and the session callback below.
		com.youku.paike.settings.Preferences.init(context);
		// 其他界面用的图片加载器（用之前必须初始化）
		com.youku.framework.ImageOptions.initImageLoader(context);
		if (com.youku.upload.Youku.mContext == null) {
			// 上传队列（com.youku.upload）用的应用上下文
			com.youku.upload.Youku.init(context);
		}
		// Needs context, which is set above, and sets storageDir and sdcardPath.
		initApp(R.string.app_name_path);
		// Reads the state once now, because the receiver below only updates it on later
		// broadcasts.
		updateNetworkState(context);
		application.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				updateNetworkState(c);
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The callback copies the session's login state into isLoggedIn and the upload library's
		// user fields. When logged out, the user id is null, while name and tokens are copied as
		// the session returns them.
		com.youku.paike.users.UserSession.init(context, new Runnable() {
			@Override
			public void run() {
				isLoggedIn = com.youku.paike.users.UserSession.isLoggedIn();
				// 上传库（com.youku.upload）以当前用户和他的 token 上传
				com.youku.upload.User.setUserLogin(isLoggedIn);
				com.youku.upload.User.setUserId(isLoggedIn ? com.youku.paike.users.UserSession.getUserId() : null);
				com.youku.upload.User.setUserName(com.youku.paike.users.UserSession.getUserName());
				com.youku.upload.User.setUserAccessToken(com.youku.paike.users.UserSession.getAccessToken());
				com.youku.upload.User.setUserRefreshToken(com.youku.paike.users.UserSession.getRefreshToken());
			}
		});
	}

	/** 重新读取当前网络状态 */
	static void updateNetworkState(Context c) {
		// A missing ConnectivityManager or no active network both count as disconnected.
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
		boolean connected = active != null && active.isConnected();
		isNetworkAvailable = connected;
		networkAvailable = connected;
		isNetworkReady = connected;
		hasNetwork = connected;
		isOnline = connected;
		isWifi = connected && active.getType() == ConnectivityManager.TYPE_WIFI;
		isWifiConnected = isWifi;
	}

	/**
	 * Creates the app's folder on external storage, named by the string resource nameResId, and
	 * points storageDir/sdcardPath at it; without external storage (or the name) the app's own
	 * files folder is used.
	 */
	public static void initApp(int nameResId) {
		// dir stays null when storage is not mounted or the name resource is missing, which leads
		// to the fallback below.
		java.io.File dir = null;
		try {
			String name = context.getString(nameResId);
			if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
				dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), name);
			}
		} catch (android.content.res.Resources.NotFoundException e) {
			dir = null;
		}
		// Falls back to the app's private files folder when no external folder is chosen, or when
		// the path is not a directory and mkdirs fails.
		if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
			dir = context.getFilesDir();
		}
		storageDir = dir.getAbsolutePath();
		// The trailing '/' lets callers append file names directly.
		sdcardPath = storageDir + "/";
		appInitialized = true;
	}

	/**
	 * Kills the process through exit, with no cleanup first.
	 */
	public static void exitApp() {
		exit();
	}

	public static String getDeviceModel() {
		return com.youku.paike.camera.Youku.getDeviceModel();
	}

	/**
	 * Does nothing when context or text is null. Off the main thread the toast is posted to
	 * sMainHandler, which setupStatics must already have created.
	 */
	public static void showToast(final String text) {
		if (context == null || text == null) {
			return;
		}
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The string is resolved on the caller's thread, then passed to the String overload.
	 */
	public static void showToast(int resId) {
		if (context != null) {
			showToast(context.getString(resId));
		}
	}

	public static void showToastMessage(String text) {
		showToast(text);
	}

	public static void showToastRes(int resId) {
		showToast(resId);
	}
}
