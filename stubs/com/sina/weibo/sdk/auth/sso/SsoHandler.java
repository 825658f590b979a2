package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (the real SDK can't be had here). The real one
 * asks the Weibo client, or the Weibo sign-in page, for a token. Neither is here, so authorize
 * tells the listener at once that the sign-in failed. A result that does come back through the
 * activity (authorizeCallBack with the sign-on request code) is handed on as the real one does.
 */
public class SsoHandler {
	/** The request code the Weibo client answers. */
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private final Activity mActivity;
	private final WeiboAuth mAuth;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		if (listener != null) {
			listener.onWeiboException(new WeiboException("Weibo sign-in is not available for "
					+ mAuth.getAppKey() + " in " + mActivity.getClass().getSimpleName()));
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
				&& data.getStringExtra("error") == null) {
			mListener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mListener.onCancel();
		} else {
			mListener.onWeiboException(new WeiboException(data == null ? "no result"
					: String.valueOf(data.getStringExtra("error"))));
		}
	}
}
