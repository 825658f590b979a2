package com.youku.stats;

import android.content.Context;

import com.youku.analytics.Analytics;

import java.util.Map;

/**
 * Stand-in for the statistics SDK (the real SDK can't be had here). It sends nothing: its calls
 * are recorded in the analytics stand-in's list (Analytics.getCalls()).
 */
public class StatsTracker {

	public static void pageStart(Context context, String page, String userId) {
		Analytics.trackPageStart(context, page, userId);
	}

	public static void pageEnd(Context context, String userId) {
		Analytics.trackPageEnd(context, userId);
	}

	public static void track(Context context, String eventId, String page, String userId,
			Map<String, String> params) {
		Analytics.trackEvent(context, eventId, page, userId, params);
	}
}
