/*
 * Stateless helpers: screen size from display metrics, phone and nickname validation, launching
 * mail or SMS composers, and mm:ss or hh:mm:ss formatting.
 */
package com.youku.paike.camera.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具方法：屏幕尺寸、注册输入检查、打开邮件和短信、时长格式化。
 */
public class YoukuUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkPhoneNumber(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/** 昵称只能由数字、字母和汉字组成 */
	public static boolean checkUserNickName(String line) {
		// find looks for any disallowed character, so one symbol anywhere fails the check; an
		// empty string has none and passes.
		Matcher m = Pattern.compile("[^0-9a-zA-Z\u4E00-\u9FA5]+").matcher(line);
		return !m.find();
	}

	/** 昵称长度 4~16 字节，一个汉字算 2 个 */
	public static boolean checkNameLength(String str) {
		int length = getNameLength(str);
		return length >= 4 && length <= 16;
	}

	/** 昵称不短于 4 字节，一个汉字算 2 个 */
	public static boolean checkNameLengthShort(String str) {
		return getNameLength(str) >= 4;
	}

	private static int getNameLength(String str) {
		Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(str);
		int count = 0;
		while (m.find()) {
			count++;
		}
		// Each ideograph in U+4E00..U+9FA5 adds one extra to the length. For example, "ab" plus
		// two ideographs gives 4 + 2 = 6.
		return str.length() + count;
	}

	/**
	 * 打开邮件应用写信。
	 * @return false 为没有可用的邮件应用
	 */
	public static boolean openEmail(String content, String subject, Context context) {
		// SENDTO with a bare mailto: URI limits the choice to mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		return startActivity(context, intent);
	}

	/** 打开短信应用，正文为 content */
	public static boolean openSms(String content, Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		return startActivity(context, intent);
	}

	private static boolean startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
			// Android throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 秒数格式化为 "02:05"，满一小时为 "01:02:05" */
	public static String formatTime(int second) {
		int hour = second / 3600;
		// Example: 3725 seconds gives hour 1, minute 125 / 60 = 2 and second 5, so "01:02:05"; 125
		// seconds gives "02:05".
		int minute = second % 3600 / 60;
		int sec = second % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, sec);
		}
		return String.format("%02d:%02d", minute, sec);
	}
}
