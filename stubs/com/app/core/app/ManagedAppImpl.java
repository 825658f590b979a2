// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs onBackgroundInit on the main thread inside onCreate, then reports "ready" from the main
 * looper (after onCreate and the subclass's own onCreate work have returned) and runs the
 * runnables queued through runWhenReady in FIFO order.
 */
public abstract class ManagedAppImpl extends ManagedApp {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<Runnable> mReadyQueue = new LinkedList<Runnable>();
	private boolean mReady = false;

	@Override
	public void onCreate() {
		super.onCreate();
		onBackgroundInit();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mReady = true;
				while (!mReadyQueue.isEmpty()) {
					mReadyQueue.removeFirst().run();
				}
			}
		});
	}

	public abstract Class<? extends Activity> getMainActivityClass();

	protected void onBackgroundInit() {
	}

	public void runWhenReady(final Runnable runnable) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					runWhenReady(runnable);
				}
			});
		} else if (mReady) {
			runnable.run();
		} else {
			mReadyQueue.add(runnable);
		}
	}
}
