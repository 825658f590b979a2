/*
 * Keeps the current session as static fields that mirror keys in the "user_session" preferences
 * file. init stores the context and change hook, then loads. Getters call ensureLoaded, so the
 * first read loads lazily, and setters write through put. login clears profile fields when the uid
 * changes, saves the credentials and moves the account to the front of a JSON account list. logout
 * wipes the file except that list and reloads. Binding, sync and share flags are stored per
 * account under keys ending in "@" plus the uid.
 */
package com.youku.paike.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.youku.paike.po.AccountPo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前登录用户：用户id、用户名、token、资料和第三方绑定状态，保存在 SharedPreferences 里。
 * load() 把保存的值读进内存；读方法都读内存里的值，写方法同时写回。
 */
public class UserSession {

	private static final String PREFS_NAME = "user_session";

	private static final String KEY_UID = "uid";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_NICK_NAME = "nick_name";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_AREA = "area";
	private static final String KEY_AREA_NAME = "area_name";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_WEB_TOKEN = "web_token";
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_ACCOUNTS = "accounts";
	/**
	 * These three are prefixes completed by a platform number and then by userKey. Platform 3 for
	 * uid "42" gives "bound_3@42".
	 */
	private static final String KEY_BOUND = "bound_";
	private static final String KEY_LEVEL = "level_";
	private static final String KEY_SYNCED = "synced_";

	/** 分享平台的序号：1 合作视频网站、2 人人、3 新浪微博、4 腾讯(QQ)、5 QQ空间 */
	public static final int BIND_TUDOU = 1;
	public static final int BIND_RENREN = 2;
	public static final int BIND_SINA = 3;
	public static final int BIND_QQ = 4;
	public static final int BIND_QZONE = 5;

	/**
	 * The empty-string defaults make getters return "" rather than null before anything is loaded.
	 * The cookie is the exception and defaults to null.
	 */
	private static String mUid = "";
	private static String mUserName = "";
	private static String mNickName = "";
	private static int mGender;
	private static int mArea;
	private static String mAreaName = "";
	private static String mSignature = "";
	private static String mAccessToken = "";
	private static String mRefreshToken = "";
	private static String mWebToken = "";
	private static String mCookie;
	/**
	 * True once load found a preferences file. While it is false, each getter retries the load.
	 */
	private static boolean mLoaded;
	private static Context mContext;
	private static Runnable mOnChanged;

	/**
	 * Called once by the application: the context whose preferences hold the session, and what to
	 * run after each login, logout or load (the application keeps its logged-in flag with it).
	 */
	public static synchronized void init(Context context, Runnable onChanged) {
		// The application context is kept rather than the one passed in, so a static field does
		// not hold on to an activity.
		mContext = context.getApplicationContext();
		mOnChanged = onChanged;
		// Forces a fresh read even if a previous load succeeded.
		mLoaded = false;
		load();
	}

	private static SharedPreferences prefs() {
		return mContext == null ? null : mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void notifyChanged() {
		if (mOnChanged != null) {
			mOnChanged.run();
		}
	}

	/** 从保存的值重新读取会话 */
	public static synchronized void load() {
		SharedPreferences p = prefs();
		// Without a context, mLoaded stays false and the fields keep their values, so every later
		// getter tries again.
		mLoaded = p != null;
		if (p == null) {
			return;
		}
		mUid = p.getString(KEY_UID, "");
		mUserName = p.getString(KEY_USER_NAME, "");
		mNickName = p.getString(KEY_NICK_NAME, "");
		mGender = p.getInt(KEY_GENDER, 0);
		mArea = p.getInt(KEY_AREA, 0);
		mAreaName = p.getString(KEY_AREA_NAME, "");
		mSignature = p.getString(KEY_SIGNATURE, "");
		mAccessToken = p.getString(KEY_ACCESS_TOKEN, "");
		mRefreshToken = p.getString(KEY_REFRESH_TOKEN, "");
		mWebToken = p.getString(KEY_WEB_TOKEN, "");
		mCookie = p.getString(KEY_COOKIE, null);
		// The hook fires on every successful load, including lazy ones started by getters and the
		// reload inside logout.
		notifyChanged();
	}

	private static void ensureLoaded() {
		if (!mLoaded) {
			load();
		}
	}

	private static void put(String key, Object value) {
		SharedPreferences p = prefs();
		if (p == null) {
			return;
		}
		SharedPreferences.Editor editor = p.edit();
		// A null value removes the key, so put(KEY_COOKIE, null) clears the stored cookie. Types
		// other than Boolean and Integer are stored as their toString text.
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value.toString());
		}
		// Every put is its own synchronous commit, so login performs several separate writes.
		editor.commit();
	}

	/**
	 * 登录成功后保存会话（登录界面调用），并把这个账号记进账号列表。
	 */
	public static synchronized void login(String uid, String userName, String accessToken,
			String refreshToken, String cookie) {
		ensureLoaded();
		String newUid = uid == null ? "" : uid;
		// Only when switching from one non-empty uid to a different one are the old user's profile
		// fields and web token wiped, from memory and from storage. Logging in again with the same
		// uid keeps them.
		if (!TextUtils.isEmpty(mUid) && !mUid.equals(newUid)) {
			SharedPreferences p = prefs();
			if (p != null) {
				p.edit().remove(KEY_NICK_NAME).remove(KEY_GENDER).remove(KEY_AREA).remove(KEY_AREA_NAME)
						.remove(KEY_SIGNATURE).remove(KEY_WEB_TOKEN).commit();
			}
			mNickName = "";
			mGender = 0;
			mArea = 0;
			mAreaName = "";
			mSignature = "";
			mWebToken = "";
		}
		mUid = newUid;
		mUserName = userName == null ? "" : userName;
		mAccessToken = accessToken == null ? "" : accessToken;
		mRefreshToken = refreshToken == null ? "" : refreshToken;
		// The cookie is kept as given. When it is null, put removes the stored key.
		mCookie = cookie;
		put(KEY_UID, mUid);
		put(KEY_USER_NAME, mUserName);
		put(KEY_ACCESS_TOKEN, mAccessToken);
		put(KEY_REFRESH_TOKEN, mRefreshToken);
		put(KEY_COOKIE, mCookie);
		rememberAccount(mUid, mUserName);
		// Runs the hook only after every value has been written.
		notifyChanged();
	}

	/** 退出登录：清掉当前用户的会话，账号列表保留 */
	public static synchronized void logout() {
		SharedPreferences p = prefs();
		if (p != null) {
			// The account list is read before clear and written back, so it is the only key to
			// survive. The per-account "@uid" flags are wiped along with everything else.
			String accounts = p.getString(KEY_ACCOUNTS, null);
			p.edit().clear().putString(KEY_ACCOUNTS, accounts).commit();
		}
		// Resetting the flag makes load re-read the emptied file, restoring every field to its
		// default and firing the hook.
		mLoaded = false;
		load();
	}

	// ---- 用户id和用户名 ----

	public static String getUid() {
		ensureLoaded();
		return mUid;
	}

	public static String getUserId() {
		return getUid();
	}

	public static String getCurrentUserId() {
		return getUid();
	}

	public static String getUserName() {
		ensureLoaded();
		return mUserName;
	}

	public static String getUsername() {
		return getUserName();
	}

	public static String getCurrentUsername() {
		return getUserName();
	}

	public static boolean isLoggedIn() {
		ensureLoaded();
		// Logged in just means a non-empty uid; the tokens are not checked.
		return !TextUtils.isEmpty(mUid);
	}

	public static boolean isLogin() {
		return isLoggedIn();
	}

	/** 当前用户保存的资料；未登录时为空 */
	public static Map<String, String> getUserInfo() {
		// A new map is built on each call. It is empty when logged out, and its keys are the
		// preference key strings such as "uid" and "nick_name".
		Map<String, String> info = new HashMap<String, String>();
		if (isLoggedIn()) {
			info.put(KEY_UID, mUid);
			info.put(KEY_USER_NAME, mUserName);
			info.put(KEY_NICK_NAME, mNickName);
			info.put(KEY_SIGNATURE, mSignature);
		}
		return info;
	}

	/** 关注和上传要求登录的是有用户名的账号（只用第三方授权、还没有用户名的不行） */
	public static boolean canFollow() {
		// A session with a uid but an empty user name returns false here and in canUpload.
		return isLoggedIn() && !TextUtils.isEmpty(getUserName());
	}

	public static boolean canUpload() {
		return isLoggedIn() && !TextUtils.isEmpty(getUserName());
	}

	// ---- token ----

	public static String getAccessToken() {
		ensureLoaded();
		return mAccessToken;
	}

	public static String getRefreshToken() {
		ensureLoaded();
		return mRefreshToken;
	}

	public static String getWebToken() {
		ensureLoaded();
		return mWebToken;
	}

	public static String getCookie() {
		ensureLoaded();
		// An empty stored cookie is returned as null, so callers see either null or a non-empty
		// value.
		return TextUtils.isEmpty(mCookie) ? null : mCookie;
	}

	// ---- 资料 ----

	public static String getNickName() {
		ensureLoaded();
		return mNickName;
	}

	public static void setNickName(String nickName) {
		ensureLoaded();
		// Null is stored as "" rather than removing the key, and the same holds for the other
		// string setters.
		mNickName = nickName == null ? "" : nickName;
		put(KEY_NICK_NAME, mNickName);
	}

	public static int getGender() {
		ensureLoaded();
		return mGender;
	}

	public static void setGender(int gender) {
		ensureLoaded();
		mGender = gender;
		put(KEY_GENDER, gender);
	}

	public static int getArea() {
		ensureLoaded();
		return mArea;
	}

	public static void setArea(int area) {
		ensureLoaded();
		mArea = area;
		put(KEY_AREA, area);
	}

	public static String getAreaName() {
		ensureLoaded();
		return mAreaName;
	}

	public static void setAreaName(String areaName) {
		ensureLoaded();
		mAreaName = areaName == null ? "" : areaName;
		put(KEY_AREA_NAME, mAreaName);
	}

	public static String getSignature() {
		ensureLoaded();
		return mSignature;
	}

	public static void setSignature(String signature) {
		ensureLoaded();
		mSignature = signature == null ? "" : signature;
		put(KEY_SIGNATURE, mSignature);
	}

	/** 当前用户的头像：保存在应用文件目录下的 avatar_<uid>，没有时为 null */
	public static Drawable getAvatar() {
		if (!isLoggedIn() || mContext == null) {
			return null;
		}
		// The avatar is read from "avatar_" plus the uid in the app's files directory. If no such
		// file exists, the method returns null.
		File file = new File(mContext.getFilesDir(), "avatar_" + mUid);
		return file.isFile() ? Drawable.createFromPath(file.getAbsolutePath()) : null;
	}

	// ---- 第三方绑定 ----

	/** 绑定状态、授权级别、同步和分享选项按账号分开保存：键里带上当前用户id */
	private static String userKey(String key) {
		// For uid "42", userKey("bound_3") gives "bound_3@42". When logged out the uid is "",
		// giving "bound_3@".
		return key + "@" + getUid();
	}

	private static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences p = prefs();
		// This helper applies userKey itself, so callers pass the bare key. Setters apply userKey
		// before calling put, which does not add it.
		return p == null ? defaultValue : p.getBoolean(userKey(key), defaultValue);
	}

	private static Boolean getOption(String key) {
		SharedPreferences p = prefs();
		// The contains check separates "never saved", returned as null, from a saved false.
		return p == null || !p.contains(userKey(key)) ? null : Boolean.valueOf(p.getBoolean(userKey(key), false));
	}

	private static boolean isBound(int which) {
		// Returns false when logged out, whatever flag is stored under the empty-uid key.
		return isLoggedIn() && getBoolean(KEY_BOUND + which, false);
	}

	private static int getLevel(int which) {
		SharedPreferences p = prefs();
		// Unlike isBound this does not check login, and it returns 0 when nothing was saved.
		return p == null ? 0 : p.getInt(userKey(KEY_LEVEL + which), 0);
	}

	/** 保存一个分享平台的绑定状态和授权级别（1 或 2） */
	public static void setBound(int which, boolean bound, int level) {
		// Both values are stored under the current uid's keys, and the level is stored exactly as
		// given.
		put(userKey(KEY_BOUND + which), bound);
		put(userKey(KEY_LEVEL + which), level);
	}

	public static boolean isBoundOne() {
		return isBound(BIND_TUDOU);
	}

	public static boolean isBoundTwo() {
		return isBound(BIND_RENREN);
	}

	public static boolean isBoundThree() {
		return isBound(BIND_SINA);
	}

	public static boolean isBoundFour() {
		return isBound(BIND_QQ);
	}

	public static boolean isBoundFive() {
		return isBound(BIND_QZONE);
	}

	public static int getLevelOne() {
		return getLevel(BIND_TUDOU);
	}

	public static int getLevelTwo() {
		return getLevel(BIND_RENREN);
	}

	public static int getLevelThree() {
		return getLevel(BIND_SINA);
	}

	public static int getLevelFour() {
		return getLevel(BIND_QQ);
	}

	public static int getLevelFive() {
		return getLevel(BIND_QZONE);
	}

	public static boolean isSinaBound() {
		return isBound(BIND_SINA);
	}

	public static boolean isWeiboBound() {
		return isBound(BIND_SINA);
	}

	public static boolean isTencentBound() {
		return isBound(BIND_QQ);
	}

	public static boolean isRenrenBound() {
		return isBound(BIND_RENREN);
	}

	// 上传时是否同步到各平台
	public static boolean isWeiboSynced() {
		// The sync getters do not require login; they read whatever is stored under the current
		// uid key.
		return getBoolean(KEY_SYNCED + BIND_SINA, false);
	}

	public static void setWeiboSynced(boolean synced) {
		put(userKey(KEY_SYNCED + BIND_SINA), synced);
	}

	public static boolean isTencentSynced() {
		return getBoolean(KEY_SYNCED + BIND_QQ, false);
	}

	public static void setTencentSynced(boolean synced) {
		put(userKey(KEY_SYNCED + BIND_QQ), synced);
	}

	public static boolean isRenrenSynced() {
		return getBoolean(KEY_SYNCED + BIND_RENREN, false);
	}

	public static void setRenrenSynced(boolean synced) {
		put(userKey(KEY_SYNCED + BIND_RENREN), synced);
	}

	// 各平台的分享选项：上传、评论、第三方；没保存过时为 null
	public static Boolean getSinaUploadEnabled() {
		// The option names are bare strings; getOption scopes them to the current uid.
		return getOption("sina_upload");
	}

	public static Boolean getSinaCommentEnabled() {
		return getOption("sina_comment");
	}

	public static Boolean getSinaThirdEnabled() {
		return getOption("sina_third");
	}

	public static Boolean getQqUploadEnabled() {
		return getOption("qq_upload");
	}

	public static Boolean getQqCommentEnabled() {
		return getOption("qq_comment");
	}

	public static Boolean getQqThirdEnabled() {
		return getOption("qq_third");
	}

	public static Boolean getRenrenUploadEnabled() {
		return getOption("renren_upload");
	}

	public static Boolean getRenrenCommentEnabled() {
		return getOption("renren_comment");
	}

	public static Boolean getRenrenThirdEnabled() {
		return getOption("renren_third");
	}

	public static void setSinaThirdEnabled(boolean enabled) {
		put(userKey("sina_third"), enabled);
	}

	public static void setQqThirdEnabled(boolean enabled) {
		put(userKey("qq_third"), enabled);
	}

	public static void setRenrenThirdEnabled(boolean enabled) {
		put(userKey("renren_third"), enabled);
	}

	// ---- 登录过的账号 ----

	/** 登录过的账号，最近登录的在前 */
	public static List<AccountPo> getAccounts() {
		// A fresh list is parsed from JSON on each call, so changing it does not change what is
		// stored.
		List<AccountPo> accounts = new ArrayList<AccountPo>();
		SharedPreferences p = prefs();
		if (p == null) {
			return accounts;
		}
		try {
			// A missing key parses as "[]" and yields an empty list. Malformed JSON ends parsing,
			// returning whatever entries were read before the error.
			JSONArray array = new JSONArray(p.getString(KEY_ACCOUNTS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				AccountPo account = new AccountPo();
				account.setUserId(json.optString("uid"));
				account.setUserName(json.optString("name"));
				account.setUserLoginAccount(json.optString("account"));
				// Missing fields come back as "" from optString and 0 from optLong.
				account.setTime(json.optLong("time"));
				accounts.add(account);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accounts;
	}

	private static void rememberAccount(String uid, String userName) {
		// An empty uid is never recorded.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		// The rebuilt list starts with the current account and the current time. The others follow
		// in their old order, minus any entry with the same uid, so the list holds no duplicates
		// and the newest login comes first. The "account" field is set to the user name.
		JSONArray updated = new JSONArray();
		try {
			JSONObject current = new JSONObject();
			current.put("uid", uid);
			current.put("name", userName);
			current.put("account", userName);
			current.put("time", System.currentTimeMillis());
			updated.put(current);
			for (AccountPo account : getAccounts()) {
				if (!uid.equals(account.getUserId())) {
					JSONObject json = new JSONObject();
					json.put("uid", account.getUserId());
					json.put("name", account.getUserName());
					json.put("account", account.getUserLoginAccount());
					json.put("time", account.getTime());
					updated.put(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole list is rewritten as a single string.
		put(KEY_ACCOUNTS, updated.toString());
	}

	/** 从登录过的账号里去掉一个（当前会话不变；切换账号时用） */
	public static synchronized void removeAccount(String uid) {
		// An empty uid leaves the list unchanged.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		// Rebuilds the list without uid, keeping the others in order. It touches neither the
		// in-memory session nor that account's "@uid" flags.
		JSONArray updated = new JSONArray();
		try {
			for (AccountPo account : getAccounts()) {
				if (!uid.equals(account.getUserId())) {
					JSONObject json = new JSONObject();
					json.put("uid", account.getUserId());
					json.put("name", account.getUserName());
					json.put("account", account.getUserLoginAccount());
					json.put("time", account.getTime());
					updated.put(json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		put(KEY_ACCOUNTS, updated.toString());
	}
}
