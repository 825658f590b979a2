package com.tencent.connect.auth;

import android.content.Context;

/**
 * Stand-in for the QQ open SDK's app authority (the real SDK can't be had here): one instance per
 * app id, as the SDK keeps it.
 */
public class QQAuth {
	private static QQAuth sInstance;

	private final String mAppId;

	private QQAuth(String appId) {
		mAppId = appId;
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		if (appId == null) {
			return null;
		}
		if (sInstance == null || !sInstance.mAppId.equals(appId)) {
			sInstance = new QQAuth(appId);
		}
		return sInstance;
	}
}
