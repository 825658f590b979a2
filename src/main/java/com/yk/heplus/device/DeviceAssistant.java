/*
 * Runs a background heartbeat loop gated by a one-permit semaphore and an enable flag. The thread
 * takes the permit, calls sendHeartBeatPackage, sleeps five seconds, and gives the permit back
 * only while sending is enabled. Disabling therefore parks the thread at its next acquire until
 * setSendHBPackageEnable(true) releases a permit.
 */
package com.yk.heplus.device;

import com.yk.heplus.domain.Media;
import com.youku.androidlib.net.ApiQueryResult;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public abstract class DeviceAssistant {

	private DeviceContext mContext;
	private volatile boolean mSendHBPackageEnable;
	private Semaphore mHbSemphore;

	public DeviceAssistant(DeviceContext context) {
		mSendHBPackageEnable = false;
		// Starting with one permit means one heartbeat goes out right away, while sending is still
		// disabled and possibly before a subclass constructor has run.
		mHbSemphore = new Semaphore(1);
		mContext = context;
		asyncSendHeartBeatPackage();
	}

	public synchronized void setSendHBPackageEnable(boolean enable) {
		// A permit is released only when sending switches from off to on and none is pending.
		if (mSendHBPackageEnable != enable) {
			mSendHBPackageEnable = enable;
			if (mSendHBPackageEnable && mHbSemphore.availablePermits() == 0) {
				mHbSemphore.release();
			}
		}
	}

	protected abstract void sendHeartBeatPackage();

	public abstract ApiQueryResult<Map<String, List<Media>>> parseMediaList(
			String data) throws Exception;

	public abstract DeviceStauts parseStatus(String data) throws Exception;

	protected DeviceContext getContext() {
		return mContext;
	}

	private void asyncSendHeartBeatPackage() {
		new Thread() {

			@Override
			public void run() {
				while (true) {
					mHbSemphore.acquireUninterruptibly();
					sendHeartBeatPackage();
					try {
						sleep(5 * 1000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Holding the same lock as the setter keeps the check-and-release atomic, so
					// at most one permit ever exists.
					synchronized (DeviceAssistant.this) {
						if (mSendHBPackageEnable && mHbSemphore.availablePermits() == 0) {
							mHbSemphore.release();
						}
					}
				}
			}
		}.start();
	}
}
