/*
 * Judges account-API replies. parse accepts only a JSON object whose error is 0 or absent, and
 * isResponseOk just tests that. isValid also requires an access_token and writes the refreshed
 * tokens into UserSession.
 */
package com.youku.paike.users.login;

import android.text.TextUtils;

import com.youku.paike.users.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析账号接口的返回：json对象，error为0或没有error时表示成功
 */
public class ResponseParser {

	/**
	 * 返回是json对象且没有错误码
	 */
	public static boolean isResponseOk(String response) {
		return parse(response) != null;
	}

	/**
	 * 刷新token的返回：成功且带有新的access_token时有效，并把新的token存入会话
	 */
	public static boolean isValid(String response) {
		JSONObject json = parse(response);
		if (json == null || TextUtils.isEmpty(json.optString("access_token"))) {
			return false;
		}
		// A reply without refresh_token keeps the stored one. The uid, name and cookie are carried
		// over from the current session.
		String refreshToken = json.optString("refresh_token");
		UserSession.login(UserSession.getUid(), UserSession.getUserName(), json.optString("access_token"),
				TextUtils.isEmpty(refreshToken) ? UserSession.getRefreshToken() : refreshToken,
				UserSession.getCookie());
		return true;
	}

	/**
	 * 成功的返回解析为json对象，失败（空、不是json、error不为0）时为null
	 */
	private static JSONObject parse(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			// {"uid":"1"} and {"error":0} pass; {"error":3} gives null.
			return json.optInt("error", 0) == 0 ? json : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
