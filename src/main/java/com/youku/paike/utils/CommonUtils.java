/*
 * Thin helpers for the editing screens: dp conversion and duration text forward to DimenUtils, and
 * createFileName stamps the current time.
 */
package com.youku.paike.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 剪辑界面用的小工具：dp 换算、时长显示和录音文件名。
 */
public class CommonUtils {

	public static int dip2px(float dp) {
		return DimenUtils.dpToPx(dp);
	}

	/** 秒数显示为 mm:ss */
	public static String formatTime(long seconds) {
		return DimenUtils.formatDuration(seconds);
	}

	/** 以当前时间命名的录音文件名 */
	public static String createFileName() {
		// Locale.US keeps the digits ASCII on any device; two names made within the same second
		// are identical.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".aac";
	}
}
