package com.youku.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK (the real SDK can't be had here). It sends nothing: each call is
 * recorded as one line "name|page or event|arguments" in the order it came, so that a test can
 * read back what a screen reported. Only the calls the app makes are here.
 */
public class Analytics {

	private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());

	/** The calls recorded so far, oldest first (a copy). */
	public static List<String> getCalls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}

	public static void clear() {
		sCalls.clear();
	}

	static void record(String name, Context context, String... args) {
		StringBuilder sb = new StringBuilder(name);
		sb.append('|').append(context == null ? "" : context.getClass().getSimpleName());
		for (String arg : args) {
			sb.append('|').append(arg);
		}
		sCalls.add(sb.toString());
	}

	private static String join(Map<String, String> params) {
		return params == null ? "{}" : params.toString();
	}

	// 页面开始/结束
	public static void onPageStart(Context context, String page, String userId) {
		record("pageStart", context, page, userId);
	}

	public static void onPageEnd(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	public static void pageStart(Context context, String page, String userId) {
		record("pageStart", context, page, userId);
	}

	public static void pageEnd(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	public static void trackPageStart(Context context, String page, String userId) {
		record("pageStart", context, page, userId);
	}

	public static void trackPageEnd(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	public static void onPageResume(Context context, String page, String userId) {
		record("pageStart", context, page, userId);
	}

	public static void onPagePause(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	public static void trackResume(Context context, String page, String userId) {
		record("pageStart", context, page, userId);
	}

	public static void trackPause(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	public static void onPause(Context context, String userId) {
		record("pageEnd", context, userId);
	}

	// 事件
	public static void trackEvent(Context context, String eventId, String page, String userId) {
		record("event", context, eventId, page, userId);
	}

	public static void trackEvent(Context context, String eventId, String page, String userId,
			Map<String, String> params) {
		record("event", context, eventId, page, userId, join(params));
	}

	public static void event(Context context, String eventId, String page, String userId) {
		record("event", context, eventId, page, userId);
	}

	public static void onEvent(Context context, String eventId, String page, String userId) {
		record("event", context, eventId, page, userId);
	}

	public static void onEvent(Context context, String eventId, String userId) {
		record("event", context, eventId, userId);
	}
}
