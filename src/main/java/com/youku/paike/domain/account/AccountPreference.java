/*
 * Reads and writes account values such as user name, id, tokens, cookie and user detail as
 * key-value pairs in one SharedPreferences file, with the key names kept here as constants. Each
 * helper reopens the file through PaiKeApp, writes with commit before returning, and gives back a
 * fixed default when a key is absent.
 */
package com.youku.paike.domain.account;

import com.youku.paike.PaiKeApp;

/**
*  AccountPreference --> 存储个人相关信息，如用户名，密码，个人id等信息的存，取类。
*/
public class AccountPreference {
    /** 用户名信息 */
    static final String USER_NAME = "userName";
    /** 用户ID */
    static final String USER_ID = "uid";
    /** 用户是否登录*/
    static final String USER_IS_LOGINED = "isLogined";
    /**不显示自动登录全局记录*/
    static final String USER_IS_NOT_LOGIN = "isNotAutoLogin";
    /**用户登录名称 */
    static final String USER_LOGIN_ACCOUNT = "loginAccount";
    /**用户登录密码*/
    static final String USER_LOGIN_PASSWD = "loginPassword";
    /**
     * user token
     */
    static final String USER_ACCESS_TOKEN = "user_access_token";
    /**
     * access token refresh token
     */
    static final String USER_REFRESH_TOKEN = "user_refresh_token";

    static final String USER_EXPIRES_IN = "user_expires_in";

    /** cookie 信息 */
    static final String USER_COOKIE= "cookie";

    /** 用户详细信息（/v3/users/info 的内容） */
    static final String USER_DETAIL = "user_detail";

    /**
     * Set when the class is first loaded, so PaiKeApp.get() must already return the application by
     * then; for a package a.b the file name is a.b_preferences.
     */
    static final String preferenceName = PaiKeApp.get().getPackageName() + "_" + "preferences";

    /**
     * SharedPreferences存取用户信息
     */
    static void savePreferenceString(String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE; commit writes before returning, and its success flag is
        // not checked.
        PaiKeApp.get().getSharedPreferences(preferenceName, 0).edit().putString(key, value).commit();
    }

    static void savePreferenceBoolean(String key, Boolean value) {
        PaiKeApp.get().getSharedPreferences(preferenceName, 0).edit().putBoolean(key, value).commit();
    }

    static void savePreferenceInteger(String key, Integer value) {
        PaiKeApp.get().getSharedPreferences(preferenceName, 0).edit().putInt(key, value).commit();
    }

    public static String getPreferenceString(String key) {
        // A missing key gives an empty string, so an absent value and a stored empty string look
        // the same; the boolean and int readers likewise give false and 0.
        return PaiKeApp.get().getSharedPreferences(preferenceName, 0).getString(key, "");
    }

    static boolean getPreferenceBoolean(String key) {
        return PaiKeApp.get().getSharedPreferences(preferenceName, 0).getBoolean(key, false);
    }

    static int getPreferenceInteger(String key) {
        return PaiKeApp.get().getSharedPreferences(preferenceName, 0).getInt(key, 0);
    }

    /**
     * remove drops the key whatever type was stored under it, not only strings.
     */
    static void removePreferenceString(String key) {
        PaiKeApp.get().getSharedPreferences(preferenceName, 0).edit().remove(key).commit();
    }
}
