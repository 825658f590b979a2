/*
 * Holds the process-wide login session in static fields with no persistence; each setter
 * overwrites a value and each getter reads it back.
 */
package com.youku.upload;

public class User {

	private static String userId;

	private static String accessToken;

	private static String refreshToken;

	private static boolean userLogin;

	private static String userName;

	public static String getUserId() {
		// Falls back to "default" while no id has been set, so callers never get null here.
		return userId == null ? "default" : userId;
	}

	/**
	 * Reads the same field as getUserAccessToken.
	 */
	public static String getAccessToken() {
		return accessToken;
	}

	public static boolean isUserLogin() {
		return userLogin;
	}

	public static String getUserName(){
		// Null until setUserName is called; autoVideoTitle and generalVideoTitle put this value
		// into titles.
		return userName;
	}

	public static String getUserRefreshToken() {
		return refreshToken;
	}

	public static String getUserAccessToken() {
		return accessToken;
	}

	public static void refreshToken(RefreshTokenCallback mRefreshTokenCallback) {

	}

    public static void setUserAccessToken(String userAccessToken) {
		accessToken = userAccessToken;
	}

	public static void setUserExpires_in(String userExpires_in) {

	}

	public static void setUserRefreshToken(String userRefreshToken) {
		refreshToken = userRefreshToken;
	}

	public static void setUserId(String userId) {
		User.userId = userId;
	}

	public static void setUserLogin(boolean isLogin) {
		User.userLogin = isLogin;
	}

	public static void setUserName(String userName){
		User.userName = userName;
	}

    public interface RefreshTokenCallback {
        void onFinish(boolean isSuccess);
    }
}
