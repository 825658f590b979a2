/*
 * Recycles a bitmap only if it is non-null and not yet recycled, so repeat calls are harmless;
 * recycleBitmap just forwards to recycle.
 */
package com.youku.paike.utils;

import android.graphics.Bitmap;

/**
 * 释放不再用的图片。
 */
public class BitmapUtils {

	/** 回收图片；null 或已回收的不处理 */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		recycle(bitmap);
	}
}
