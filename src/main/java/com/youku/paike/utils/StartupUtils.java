/*
 * Keeps a single flag in private shared preferences to tell whether the app has run before.
 */
package com.youku.paike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 启动相关：是不是第一次运行。
 */
public class StartupUtils {

	private static final String PREFS_NAME = "startup";
	private static final String KEY_FIRST_RUN = "first_run";

	/** 第一次调用时返回 true，之后都返回 false */
	public static boolean isFirstRun(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean firstRun = prefs.getBoolean(KEY_FIRST_RUN, true);
		if (firstRun) {
			// commit writes synchronously, so the false flag is stored before this returns and
			// later calls, even after a restart, see it.
			prefs.edit().putBoolean(KEY_FIRST_RUN, false).commit();
		}
		return firstRun;
	}
}
