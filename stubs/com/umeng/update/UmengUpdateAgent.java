package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng update SDK's agent (the real SDK can't be had here; no network). A check
 * always answers "no update" (status 1): later on the main thread, to the listener set when the
 * check started. With no listener nothing is shown, as the SDK's own popup shows only updates.
 */
public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** The stand-in reaches no network, so the Wi-Fi-only rule changes nothing. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** The popup shows only updates, and the stand-in never has one. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	/** Shows the dialog for an update; the stand-in never has one to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
