/*
 * Process-wide flag set through setFromShare(); it starts false in each new process.
 */
package com.youku.paike.launcher;

/**
 * 启动方式：应用是不是由别的应用分享视频进来启动的。
 */
public class LauncherHelper {

	private static boolean sFromShare = false;

	public static void setFromShare(boolean fromShare) {
		sFromShare = fromShare;
	}
}
