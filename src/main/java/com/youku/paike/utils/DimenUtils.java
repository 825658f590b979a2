/*
 * Collects static helpers for dp-to-pixel conversion, screen size, a few device tasks, time text
 * and input checks. Every dp alias funnels into dpToPx(float), which uses the system display
 * density. Screen width and height are read once from an Activity and kept in two static fields,
 * and the 16:9 control-area methods build on them. The cached size stays until refreshScreenSize,
 * refreshMetrics or reset runs, so callers refresh it after rotation or a full-screen change.
 */
package com.youku.paike.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 尺寸换算、屏幕大小、时间格式和输入检查等小工具。
 */
public class DimenUtils {

	/**
	 * Input is trimmed first; after the @ the pattern needs at least one dot-separated part.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Eleven digits beginning with 1, checked after trimming.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/** 密码允许的字符：字母、数字和常用符号 */
	private static final Pattern ALLOWED = Pattern.compile("^[\\x21-\\x7e]*$");

	/**
	 * Zero means not read yet; the first getScreenWidth or getScreenHeight call fills both from
	 * the Activity.
	 */
	private static int mScreenWidth;
	private static int mScreenHeight;

	// ---- dp 与像素 ----

	public static int dpToPx(float dp) {
		// Adds 0.5 before truncating, so a positive result rounds to the nearest pixel: 3dp at
		// density 1.5 is 4.5, which gives 5px. It reads the system resources and so needs no
		// Context.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(int dp) {
		return dpToPx((float) dp);
	}

	public static int dp2px(float dp) {
		return dpToPx(dp);
	}

	public static int dp2px(int dp) {
		return dpToPx((float) dp);
	}

	public static int dip2px(float dp) {
		return dpToPx(dp);
	}

	public static int dipToPx(float dp) {
		return dpToPx(dp);
	}

	public static int dp(int dp) {
		return dpToPx((float) dp);
	}

	// ---- 屏幕 ----

	/** 重新读取屏幕的宽高（转屏、全屏之后） */
	public static void refreshScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	public static void refreshMetrics(Activity activity) {
		if (activity != null) {
			refreshScreenSize(activity);
		}
	}

	/** 清掉记下的屏幕宽高，下次用时重新读取 */
	public static void reset(Activity activity) {
		mScreenWidth = 0;
		mScreenHeight = 0;
	}

	public static int getScreenWidth(Activity activity) {
		// A cached zero triggers a read, so after reset the next call reads both sizes again.
		if (mScreenWidth == 0) {
			refreshScreenSize(activity);
		}
		return mScreenWidth;
	}

	public static int getScreenHeight(Activity activity) {
		if (mScreenHeight == 0) {
			refreshScreenSize(activity);
		}
		return mScreenHeight;
	}

	/** 全屏播放时控制区（屏幕里最大的 16:9 区域）的宽 */
	public static int getControlWidth(Activity activity) {
		// On a 1080x1920 portrait screen this is min(1080, 1920*16/9 = 3413) = 1080; on a
		// 1920x1080 landscape screen it is min(1920, 1920) = 1920.
		return Math.min(getScreenWidth(activity), getScreenHeight(activity) * 16 / 9);
	}

	/** 全屏播放时控制区（屏幕里最大的 16:9 区域）的高 */
	public static int getControlHeight(Activity activity) {
		// On the same 1080x1920 portrait screen this is min(1920, 1080*9/16 = 607) = 607; on
		// 1920x1080 landscape it is 1080.
		return Math.min(getScreenHeight(activity), getScreenWidth(activity) * 9 / 16);
	}

	/** 后置摄像头的编号，没有时为 0 */
	public static int getCameraId() {
		// Returns the index of the first back-facing camera; with no back camera, or no camera at
		// all, it falls back to 0.
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return 0;
	}

	public static boolean isStorageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding the keyboard needs the focused view's window token, so nothing happens when no
		// view has focus.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** 在浏览器里打开网页（在 handler 所在线程里打开） */
	public static void loadUrl(final Activity activity, final String url, Handler handler) {
		// Runs on the handler's thread; when no app can open the URL, the
		// ActivityNotFoundException is only logged.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void openPage(Activity activity, String url, Handler handler) {
		loadUrl(activity, url, handler);
	}

	// ---- 时间 ----

	/** 秒数显示为 mm:ss，满一小时为 h:mm:ss */
	public static String formatDuration(long seconds) {
		// Negative input shows as 00:00. For example, 3725 gives 1:02:05 and 65 gives 01:05.
		if (seconds < 0) {
			seconds = 0;
		}
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		long s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%02d:%02d", m, s);
	}

	public static String formatTime(int seconds) {
		return formatDuration(seconds);
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 的时间显示为多久以前：刚刚、N分钟前、N小时前、N天前，超过一个月显示日期。
	 */
	public static String formatTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
		} catch (ParseException e) {
			return time;
		}
		// The text is parsed in the device's default time zone; a time in the future gives a
		// negative count and shows as 刚刚, and unparseable text comes back as given.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		} else if (seconds < 3600) {
			return seconds / 60 + "分钟前";
		} else if (seconds < 86400) {
			return seconds / 3600 + "小时前";
		} else if (seconds < 30 * 86400L) {
			return seconds / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	/** 以当前时间命名的文件名，如 20140102_030405 */
	public static String getTimestampName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	// ---- 文字与输入检查 ----

	/** 字符串里全角（非 ASCII）字符的个数 */
	public static int countWideChars(String text) {
		int count = 0;
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				// Counts UTF-16 units above 0x7F, so a character outside the Basic Multilingual
				// Plane counts twice.
				if (text.charAt(i) > 0x7f) {
					count++;
				}
			}
		}
		return count;
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	public static boolean isPhoneNumber(String text) {
		return text != null && PHONE.matcher(text.trim()).matches();
	}

	/** 密码长度 6 到 16 位 */
	public static boolean isValidFormat(String password) {
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	/** 密码不能全是数字或全是字母 */
	public static boolean isMixedFormat(String password) {
		if (password == null) {
			return false;
		}
		boolean letter = false;
		boolean other = false;
		for (int i = 0; i < password.length(); i++) {
			// Anything that is not a letter, such as a digit or a symbol, counts as the other
			// kind, and Character.isLetter also accepts CJK letters. So abc123 and abc!!! pass,
			// while abcdef, 123456 and the empty string fail.
			if (Character.isLetter(password.charAt(i))) {
				letter = true;
			} else {
				other = true;
			}
		}
		return letter && other;
	}

	/** 密码只能有字母、数字和常用符号（不能有空格和中文） */
	public static boolean isAllowedFormat(String password) {
		// Only printable ASCII 0x21 to 0x7E is allowed, so spaces fail; the empty string passes,
		// since length is isValidFormat's check.
		return password != null && ALLOWED.matcher(password).matches();
	}
}
