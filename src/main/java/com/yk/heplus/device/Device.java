/*
 * Base class for a network device. Its constructor builds the assistant, URI builder and info
 * through subclass hooks, then polls status on the main thread through mStatusRunnable and
 * fetchStatus. Each poll result is stored in mStatus and pushed to every registered listener. A
 * counter of consecutive failures decides when the device counts as offline, which stops its
 * heartbeat and its polling, and isOnline combines that counter with the phone's current Wi-Fi
 * SSID.
 */
package com.yk.heplus.device;

import android.content.Context;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.MainThread;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class Device implements DeviceContext {

	private DeviceType mType;
	protected DeviceUries mDeviceUries;
	protected DeviceInfo mDeviceInfo;
	protected DeviceAssistant mAssistant;
	protected DeviceAuthen mAuthenInfo;
	
	protected DeviceStauts mStatus;
	protected Runnable mStatusRunnable;
	/**
	 * Delay in milliseconds between successful polls; setFetchStatusFrequency switches it between
	 * 850 and 5000.
	 */
	protected int STATUS_INTERVAL = 5 * 1000;
	protected List<DeviceStautsChangeListener> mStautsChangeListeners;

	/* 连续三次访问失败 认定为设备离线 */
	private int mCheckOutlineNum;

	public Device(DeviceAuthen authenInfo, String deviceIp, int devicePort,
			DeviceType type) {
		mType = type;
		mAuthenInfo = authenInfo;
		mCheckOutlineNum = 0;

		// These hooks run inside the super constructor, before any subclass field is initialized.
		// The assistant is built first, so a URI builder can reach it through the context, but
		// getDeviceInfo still returns null for both.
		mAssistant = genAssistant(this);
		mDeviceUries = genDeviceUries(this, deviceIp, devicePort);

		mStatusRunnable = new Runnable() {

			@Override
			public void run() {
				fetchStatus();
			}
		};

		mDeviceInfo = genDeviceInfo();
		// The first poll runs one second after construction; the heartbeat is switched on and time
		// sync is sent after two seconds.
		MainThread.runLater(mStatusRunnable, 1000);
		mStautsChangeListeners = new LinkedList<DeviceStautsChangeListener>();

		MainThread.runLater(new Runnable() {

			@Override
			public void run() {
				getAssistant().setSendHBPackageEnable(true);
				syncTime(new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryOk(String object, boolean isCache) {
						Debugger.print("sync time ok.............");

					}

					@Override
					public void onWebQueryError(String error) {

						Debugger.print("sync time error.............");
					}
				});
			}
		}, 2000);
	}

	public DeviceStauts getStatus() {
		return mStatus;
	}

	public DeviceType getType() {
		return mType;
	}

	public boolean isOnline(Context context) {
		// Two failed polls in a row still count as online; the third makes the counter 3 and the
		// device offline.
		return (mCheckOutlineNum <= 2 && NetWorkUtils.isConnectedSSID(context,
				mAuthenInfo.getDevSSID()));
	}

	protected void fetchStatus() {
		HePlusStore.get().fetchDeviceStatus(this,
				new ApiWebQueryHandler<DeviceStauts>() {

					@Override
					public void onWebQueryError(String error) {
						// Listeners receive a null status for a failed poll.
						mStatus = null;
						mCheckOutlineNum++;
						// After the third failure the poll is not rescheduled, so polling stops
						// until setFetchStatusFrequency schedules it again; after fewer failures
						// it retries at once, with no delay.
						if (mCheckOutlineNum >= 3) {
							getAssistant().setSendHBPackageEnable(false);
							DeviceManager.get().forceCheckConnDeviceState(
									Device.this);
							notifyStatusChanged();
						} else {
							notifyStatusChanged();
							MainThread.runLater(mStatusRunnable);
						}
					}

					@Override
					public void onWebQueryOk(DeviceStauts object,
							boolean isCache) {
						mStatus = object;

						// Reached only when a poll succeeds after the device was judged offline:
						// the heartbeat resumes and DeviceManager rechecks the connection.
						if (mCheckOutlineNum >= 3) {
							mCheckOutlineNum = 0;
							getAssistant().setSendHBPackageEnable(true);
							DeviceManager.get().forceCheckConnDeviceState(
									Device.this);
						}
						mCheckOutlineNum = 0;
						notifyStatusChanged();
						MainThread.runLater(mStatusRunnable, STATUS_INTERVAL);
					}
				});
	}

	public void setFetchStatusFrequency(boolean isFast) {
		STATUS_INTERVAL = isFast ? 850 : 5 * 1000;
		// Removes the already scheduled poll so that the new delay applies to the next one.
		MainThread.cancel(mStatusRunnable);
		MainThread.runLater(mStatusRunnable, STATUS_INTERVAL);
	}

	public void setSettingOption(String optionId, String value,
			ApiWebQueryHandler<String> handler) {
		HePlusStore.get().setSettingOption(this, optionId, value, handler);
	}

	public void addDeviceStautsChangeListener(DeviceStautsChangeListener l) {
		if (!mStautsChangeListeners.contains(l)) {
			mStautsChangeListeners.add(l);
		}
	}

	public void removeDeviceStautsChangeListener(DeviceStautsChangeListener l) {
		if (mStautsChangeListeners.contains(l)) {
			mStautsChangeListeners.remove(l);
		}
	}

	protected abstract DeviceInfo genDeviceInfo();

	protected abstract DeviceUries genDeviceUries(DeviceContext device,
			String deviceIp, int devicePort);

	protected abstract DeviceAssistant genAssistant(DeviceContext device);

	public DeviceInfo getDeviceInfo() {
		return mDeviceInfo;
	}

	public DeviceUries getUries() {
		return mDeviceUries;
	}

	public DeviceAssistant getAssistant() {
		return mAssistant;
	}

	public DeviceAuthen getAuthInfo() {
		return mAuthenInfo;
	}

	// 设备原始ID
	public String getDevStatusId(String mId) {
		return "";
	}

	/**
	 * The base does nothing and never calls the handler, so the constructor's sync logs nothing
	 * unless a subclass overrides this.
	 */
	public void syncTime(ApiWebQueryHandler<String> handler) {

	};

	private void notifyStatusChanged() {
		for (DeviceStautsChangeListener each : mStautsChangeListeners) {
			each.onDeviceStautsChanged(this, mStatus);
		}
	}
}
