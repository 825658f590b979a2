package com.youku.paike.xauth;

/**
 * Stand-in for the XAuth client's error (the real sign-in service can't be had here), with the
 * HTTP status code the service answered (403: wrong password) or -1 when there was no answer.
 */
public class WeiboException extends Exception {
	private final int mStatusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
