package com.youku.upload;

import android.content.Context;

import com.youku.androidlib.utils.NetWorkUtils;

/**
 * The upload library's hold on the application: init sets the context its classes read.
 */
public class Youku {
	public static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static boolean hasInternet(Context context) {
		return NetWorkUtils.isNetworkConnected(context);
	}

	public static boolean isWifi(Context context) {
		return NetWorkUtils.isWifiConnected(context);
	}
}
