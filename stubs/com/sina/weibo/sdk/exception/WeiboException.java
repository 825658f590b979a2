package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK's error (the real SDK can't be had here).
 */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
