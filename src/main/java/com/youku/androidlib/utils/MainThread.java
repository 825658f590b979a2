package com.youku.androidlib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs work on the main thread.
 */
public class MainThread {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static boolean isCurrent() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread, else posts.
     */
    public static void run(Runnable runnable) {
        run(runnable, false);
    }

    /**
     * Runs at once on the main thread, else posts; with wait, the calling thread blocks until it
     * has run.
     */
    public static void run(final Runnable runnable, boolean wait) {
        if (isCurrent()) {
            runnable.run();
            return;
        }
        if (!wait) {
            sHandler.post(runnable);
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void runLater(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void runLater(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void cancel(Runnable runnable) {
        sHandler.removeCallbacks(runnable);
    }
}
