package com.youku.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's page tracker (the real SDK can't be had here). Its calls are
 * recorded in Analytics' list like Analytics' own page calls.
 */
public class Tracker {

	public static void onPageResume(Context context, String page, String userId) {
		Analytics.record("pageStart", context, page, userId);
	}

	public static void onPagePause(Context context, String userId) {
		Analytics.record("pageEnd", context, userId);
	}
}
