// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.sys;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import com.app.ui.gesture.IdleRunnable;

/**
 * Idle work on the calling thread's looper.
 */
public final class CurrentThread {

	private CurrentThread() {
	}

	public static void runOnIdle(final IdleRunnable runnable) {
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				return runnable.idleRun();
			}
		});
	}

	/**
	 * Registers the idle work once the delay has passed.
	 */
	public static void runOnIdle(final IdleRunnable runnable, long delayMs) {
		new Handler(Looper.myLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnIdle(runnable);
			}
		}, delayMs);
	}
}
