// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.sys;

import android.os.Handler;
import android.os.Looper;

public final class MainThread {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private MainThread() {
	}

	/**
	 * Runs at once on the main thread, else posts it there.
	 */
	public static void run(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sHandler.post(runnable);
		}
	}

	public static void runLater(Runnable runnable, long delayMs) {
		sHandler.postDelayed(runnable, delayMs);
	}
}
