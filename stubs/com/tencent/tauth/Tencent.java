package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's entry point (the real SDK can't be had here; no network). A share
 * to QQ or Qzone hands the Bundle to QQ, which the stand-in keeps (see getLastShareParams and
 * getLastShareTarget). QQ's answer comes back only through the activity result, which the app
 * never passes on, so the listener is not called. A sign-in (login) needs QQ or its sign-in page,
 * neither of which is here, so it tells the listener at once that it failed.
 */
public class Tencent {
	public static final String TARGET_QQ = "QQ";
	public static final String TARGET_QZONE = "QZone";

	private static Tencent sInstance;
	private static volatile Bundle sLastParams;
	private static volatile String sLastTarget;

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	/** One instance per app id, as the SDK keeps it. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !sInstance.mAppId.equals(appId)) {
			sInstance = new Tencent(appId);
		}
		return sInstance;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(TARGET_QQ, params);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(TARGET_QZONE, params);
	}

	/** Signs in with the given scope; the stand-in reports an error to the listener at once. */
	public int login(Activity activity, String scope, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
		return 0;
	}

	private static synchronized void share(String target, Bundle params) {
		sLastParams = new Bundle(params);
		sLastTarget = target;
	}

	/** The Bundle of the last share, or null. */
	public static Bundle getLastShareParams() {
		return sLastParams;
	}

	/** Where the last share went: TARGET_QQ or TARGET_QZONE, or null. */
	public static String getLastShareTarget() {
		return sLastTarget;
	}
}
