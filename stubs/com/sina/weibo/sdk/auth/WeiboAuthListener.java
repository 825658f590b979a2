package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's sign-in listener (the real SDK can't be had here).
 */
public interface WeiboAuthListener {
	/** values holds access_token, expires_in, uid and the like. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
