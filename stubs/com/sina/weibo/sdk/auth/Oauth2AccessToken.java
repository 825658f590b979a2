package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK's access token (the real SDK can't be had here): the token, the
 * user id and the time it expires, read from a sign-in result.
 */
public class Oauth2AccessToken {
	private String mToken = "";
	private String mUid = "";
	private long mExpiresTime;

	/** Reads access_token, uid and expires_in (seconds from now) from a sign-in result. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (values != null) {
			token.mToken = values.getString("access_token", "");
			token.mUid = values.getString("uid", "");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
				} catch (NumberFormatException e) {
					token.mExpiresTime = 0;
				}
			}
		}
		return token;
	}

	/** A token is usable while it is set and not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}
}
