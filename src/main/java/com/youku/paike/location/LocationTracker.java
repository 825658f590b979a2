/*
 * A lazily created singleton registers itself with the system LocationManager for the network and
 * GPS providers, and receives its callbacks on the main looper. mLocating prevents registering
 * twice and is cleared by removeUpdates(). mLocation is shared under the instance lock, while the
 * EventBus post happens outside it. The static helpers all go through getInstance(), except
 * reset() and release(), which act only on an instance that already exists.
 */
package com.youku.paike.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.youku.paike.Youku;
import com.youku.paike.upload.LocationEvent;

import de.greenrobot.event.EventBus;

/**
 * 定位：startLocating() 之后系统的网络和 GPS 定位每得到一个位置，就记下它并发出 LocationEvent
 * （EventBus），直到 stopLocating() 或 release()。getLocation() 是最近一次的位置，还没有时为 null；
 * isLocationAvailable() 表示正在定位、还没有得到位置。
 */
public class LocationTracker implements LocationListener {

	/** 两次位置之间至少隔这么久、这么远（米） */
	private static final long MIN_TIME_MILLIS = 5000L;
	private static final float MIN_DISTANCE = 10f;

	/**
	 * Dropped by release(); the next getInstance() builds a new tracker with no location.
	 */
	private static LocationTracker sInstance;

	private Location mLocation;
	/**
	 * True once at least one provider is registered, even if no location has arrived yet.
	 */
	private boolean mLocating;

	public static synchronized LocationTracker getInstance() {
		if (sInstance == null) {
			sInstance = new LocationTracker();
		}
		return sInstance;
	}

	/** 开始定位，同 startLocating() */
	public static void start() {
		startLocating();
	}

	public static void startLocating() {
		getInstance().requestUpdates();
	}

	public static void stopLocating() {
		getInstance().removeUpdates();
	}

	/** 忘掉已经得到的位置，之后的位置从头来 */
	public static synchronized void reset() {
		if (sInstance != null) {
			sInstance.mLocation = null;
		}
	}

	/** 停止定位并丢掉这个实例 */
	public static synchronized void release() {
		if (sInstance != null) {
			sInstance.removeUpdates();
			sInstance = null;
		}
	}

	public synchronized Location getLocation() {
		return mLocation;
	}

	public synchronized boolean isLocationAvailable() {
		return mLocating && mLocation == null;
	}

	private LocationManager manager() {
		return Youku.context == null ? null
				: (LocationManager) Youku.context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void requestUpdates() {
		Location known = null;
		synchronized (this) {
			LocationManager manager = manager();
			// A second start while locating returns at once, so the listener is not registered
			// twice.
			if (manager == null || mLocating) {
				return;
			}
			// Network is tried before GPS, so when both have a last known location the network one
			// is delivered, whichever is newer.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				try {
					if (manager.isProviderEnabled(provider)) {
						manager.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE, this,
								Looper.getMainLooper());
						mLocating = true;
						// Looked up only while no location is held and only until one provider
						// yields one.
						if (mLocation == null && known == null) {
							known = manager.getLastKnownLocation(provider);
						}
					}
				} catch (SecurityException e) {
					// 没有定位权限时这个来源不可用
				} catch (IllegalArgumentException e) {
					// 设备没有这个来源
				}
			}
		}
		// 上次知道的位置先用上，不必等第一次更新
		if (known != null) {
			// Called after leaving the synchronized block, so the EventBus post runs without the
			// tracker's lock held.
			onLocationChanged(known);
		}
	}

	private synchronized void removeUpdates() {
		LocationManager manager = manager();
		if (manager != null && mLocating) {
			try {
				manager.removeUpdates(this);
			} catch (SecurityException e) {
				// 没有权限时也没有注册过
			}
		}
		// Cleared even when there is no manager, so a later start can try again.
		mLocating = false;
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			mLocation = location;
		}
		// Posted for every update, including the last known location delivered at start.
		EventBus.getDefault().post(new LocationEvent(location));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
