/*
 * Writes developer log lines to Android's info log under the tag "Debugger".
 */
package com.youku.androidlib.debugger;

import android.util.Log;

public class Debugger {
	/**
	 * 开发者平台日志打印
	 */
	public static void print(String log) {
		Log.i("Debugger", log);
	}
}
