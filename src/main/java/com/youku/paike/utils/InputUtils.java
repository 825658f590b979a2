/*
 * Hides the keyboard through DimenUtils and checks nicknames against a character pattern.
 */
package com.youku.paike.utils;

import android.app.Activity;

import java.util.regex.Pattern;

/**
 * 输入相关：收起键盘、检查昵称。
 */
public class InputUtils {

	/** 昵称只能有中文、字母、数字、下划线和减号 */
	private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");

	public static void hideSoftInput(Activity activity) {
		DimenUtils.hideKeyboard(activity);
	}

	public static boolean isValidNickName(String nickName) {
		// Null and the empty string both fail, because the pattern needs at least one character.
		return nickName != null && NICK_NAME.matcher(nickName).matches();
	}
}
