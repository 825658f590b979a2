/*
 * Static helpers for the camera screens: external storage state and size, a timestamp string for
 * file names, dialog builders, and hit testing and traversal over an activity's views.
 */
package com.youku.paike.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相机模块的工具方法：SD 卡、文件名时间、对话框、View 查找。
 */
public class YoukuUtil {
	/**
	 * SimpleDateFormat keeps internal state and is not thread-safe, so this shared instance is
	 * used only inside the synchronized getDateTime.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat("yyMMdd_HHmmss_SSS", Locale.SIMPLIFIED_CHINESE);

	/** @return true 为 SD 卡已挂载 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** @return [0] 总大小，[1] 可用大小（字节）；未挂载时为 null */
	public static long[] getSDCardMemory() {
		long[] sdCardInfo = null;
		if (checkSDCard()) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// Sizes are block size times block count, kept as long so that large cards do not
			// overflow int.
			long bSize = sf.getBlockSizeLong();
			sdCardInfo = new long[2];
			sdCardInfo[0] = bSize * sf.getBlockCountLong();
			sdCardInfo[1] = bSize * sf.getAvailableBlocksLong();
		}
		return sdCardInfo;
	}

	/** 当前时间，用作录像文件名，如 "140512_203015_123" */
	public static synchronized String getDateTime() {
		return SDF.format(new Date());
	}

	public static AlertDialog.Builder getHoloAlertDialog(Context context) {
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	/** 屏幕坐标的点是否落在 view 的屏幕范围内 */
	public static boolean isPointInsideViewBoundsOnScreen(Point point, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Bounds are half-open: a 50-pixel-wide view at screen x 100 contains x 100 through 149,
		// but not 150.
		return point.x >= location[0] && point.x < location[0] + view.getWidth()
				&& point.y >= location[1] && point.y < location[1] + view.getHeight();
	}

	/** 当前 Activity 窗口里的所有 View */
	public static List<View> getAllView(Activity activity) {
		List<View> views = new ArrayList<View>();
		// Starts at the decor view, so the list also includes the window's own frame views, not
		// only the content layout.
		addViews(activity.getWindow().getDecorView(), views);
		return views;
	}

	private static void addViews(View view, List<View> views) {
		// Pre-order depth-first walk: each parent is added before its children, and children
		// follow in index order.
		views.add(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addViews(group.getChildAt(i), views);
			}
		}
	}
}
