/*
 * Thin layer over settings.Preferences: boolean reads with a false or true default, and option
 * indexes checked against AreaData.
 */
package com.youku.paike.config;

/**
 * 设置页用到的开关和选项序号，与 settings.Preferences 存在同一处。
 */
public class Preferences {

	/** “显示”选项的序号，对应 AreaData.displayNames */
	public static final String KEY_DISPLAY_INDEX = "display_index";
	/** “画质”选项的序号，对应 AreaData.qualityNames */
	public static final String KEY_QUALITY_INDEX = "quality_index";

	public static boolean getBoolean(String key) {
		return com.youku.paike.settings.Preferences.getBoolean(key, false);
	}

	public static boolean getBooleanDefaultTrue(String key) {
		return com.youku.paike.settings.Preferences.getBoolean(key, true);
	}

	public static int getDisplayIndex() {
		return index(KEY_DISPLAY_INDEX, AreaData.displayNames.length);
	}

	public static int getQualityIndex() {
		return index(KEY_QUALITY_INDEX, AreaData.qualityNames.length);
	}

	// 保存的序号超出选项范围时用 0
	private static int index(String key, int count) {
		int index = com.youku.paike.settings.Preferences.getInt(key, 0);
		// Example: with three quality names, a saved 3 returns 0 and a saved 2 returns 2.
		return index >= 0 && index < count ? index : 0;
	}
}
