/*
 * Forwards the system screen-on and screen-off broadcasts to a single listener.
 * startScreenStateObserver stores the listener and registers a receiver on the given context;
 * stopScreenStateObserver clears the listener and unregisters. Each start should be matched by a
 * stop, because a registered receiver stays attached to the context until it is unregistered.
 */
package com.youku.paike.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕点亮和熄灭。
 */
public class ScreenObserver {
	private Context mContext;
	private ScreenStateListener mScreenStateListener;

	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mScreenStateListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mScreenStateListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void startScreenStateObserver(ScreenStateListener listener) {
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateObserver() {
		// A non-null listener marks the receiver as registered, so a second stop does nothing
		// instead of unregistering twice.
		if (mScreenStateListener != null) {
			mScreenStateListener = null;
			mContext.unregisterReceiver(mScreenReceiver);
		}
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}
}
