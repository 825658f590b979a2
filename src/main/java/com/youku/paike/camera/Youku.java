/*
 * Device facts computed once at class load from android.os.Build, plus screen size helpers that
 * delegate to camera.utils.YoukuUtil.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.os.Build;

import com.youku.androidlib.utils.YkUtils;

/**
 * 相机模块用到的设备信息：系统版本、品牌、机型、屏幕尺寸。
 */
public class Youku {
	public static final int API_LEVEL = Build.VERSION.SDK_INT;

	/** 品牌：-1 未知，0 HTC，1 三星，2 摩托罗拉，3 索尼爱立信 */
	public static final int BRAND_ID = getBrandId(Build.BRAND);

	private static int getBrandId(String brand) {
		// Case-insensitive substring match checked in the listed order, and the first match wins;
		// a null brand becomes "" and yields -1.
		String b = brand == null ? "" : brand.toLowerCase();
		if (b.indexOf("htc") != -1) {
			return 0;
		} else if (b.indexOf("samsung") != -1) {
			return 1;
		} else if (b.indexOf("moto") != -1) {
			return 2;
		} else if (b.indexOf("semc") != -1) {
			return 3;
		}
		return -1;
	}

	/** 机型，如 "samsung-GT-I9300"、"google-Nexus+4"（品牌-型号，URL 编码） */
	public static String getDeviceModel() {
		// Brand and model are encoded separately, then joined with "-".
		return YkUtils.URLEncoder(Build.BRAND) + "-" + YkUtils.URLEncoder(Build.MODEL);
	}

	public static int getScreenWidth(Context context) {
		return com.youku.paike.camera.utils.YoukuUtil.getScreenWidth(context);
	}

	public static int getScreenHeight(Context context) {
		return com.youku.paike.camera.utils.YoukuUtil.getScreenHeight(context);
	}
}
