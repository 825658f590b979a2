package com.youku.paike;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the paused main looper, 20 ms of its clock at a time, until a condition holds, so delayed
 * work and what other threads post back (HTTP answers, stand-in devices) can finish.
 */
public final class Await {
	private static final long TIMEOUT_MS = 20000;

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting until " + what);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	private Await() {
	}
}
