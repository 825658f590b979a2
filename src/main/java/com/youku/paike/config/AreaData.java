/*
 * Preferences uses these arrays' lengths to reject out-of-range saved option indexes.
 */
package com.youku.paike.config;

/**
 * 设置里“显示”和“画质”两项的选项名，下标就是 Preferences 里保存的序号。
 */
public class AreaData {

	public static final String[] displayNames = { "自动", "标准", "高清" };

	public static final String[] qualityNames = { "标清", "高清", "超清" };
}
