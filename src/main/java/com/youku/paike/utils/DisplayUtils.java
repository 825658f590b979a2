/*
 * Converts dp through DimenUtils and shortens large counts into units of 万.
 */
package com.youku.paike.utils;

/**
 * 显示用的小工具：dp 换算和数量的简写。
 */
public class DisplayUtils {

	public static int dip2px(float dp) {
		return DimenUtils.dpToPx(dp);
	}

	/** 数量：一万以上显示为“1.2万” */
	public static String formatCount(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// Truncates to tenths of 万: 12345 gives 1.2万, 12999 also gives 1.2万, and 20000 gives 2万.
		int tenths = count / 1000;
		return tenths % 10 == 0 ? tenths / 10 + "万" : tenths / 10 + "." + tenths % 10 + "万";
	}
}
