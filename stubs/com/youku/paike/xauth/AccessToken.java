package com.youku.paike.xauth;

/**
 * Stand-in for the XAuth client's access token (the real sign-in service can't be had here):
 * the token, its secret and the signed-in user id. toString gives the form the callers cut the
 * secret from: tokenSecret='...'.
 */
public class AccessToken {
	private final String mToken;
	private final String mTokenSecret;
	private final long mUserId;

	public AccessToken(String token, String tokenSecret, long userId) {
		mToken = token;
		mTokenSecret = tokenSecret;
		mUserId = userId;
	}

	public String getToken() {
		return mToken;
	}

	public long getUserId() {
		return mUserId;
	}

	@Override
	public String toString() {
		return "AccessToken{token='" + mToken + "', tokenSecret='" + mTokenSecret + "', userId="
				+ mUserId + "}";
	}
}
