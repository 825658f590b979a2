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
 * 定位：start()/startLocating() 向网络和 GPS 定位请求位置，每得到一个新位置就发出 LocationEvent
 * （EventBus）；stopLocating() 停止请求，reset() 还忘掉已得到的位置，release() 放掉整个定位器。
 */
public class LocationTracker {

	/** 两次位置更新之间至少隔多久（毫秒） */
	private static final long MIN_TIME = 10 * 1000;

	private static LocationTracker sInstance;

	private LocationManager mLocationManager;
	private Location mLocation;
	private boolean mLocating = false;

	private final LocationListener mListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			mLocation = location;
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
	};

	private LocationTracker() {
		if (Youku.appContext != null) {
			mLocationManager = (LocationManager) Youku.appContext.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	public static synchronized LocationTracker getInstance() {
		if (sInstance == null) {
			sInstance = new LocationTracker();
		}
		return sInstance;
	}

	/** 开始定位（已在定位时不重复请求） */
	public static void start() {
		getInstance().requestUpdates();
	}

	public static void startLocating() {
		start();
	}

	public static void stopLocating() {
		if (sInstance != null) {
			sInstance.removeUpdates();
		}
	}

	/** 停止定位并忘掉已得到的位置 */
	public static void reset() {
		if (sInstance != null) {
			sInstance.removeUpdates();
			sInstance.mLocation = null;
		}
	}

	/** 停止定位并放掉定位器，下次 getInstance() 重新建 */
	public static synchronized void release() {
		stopLocating();
		sInstance = null;
	}

	/** 最近得到的位置，还没有定位到时为 null */
	public Location getLocation() {
		return mLocation;
	}

	/** 正在定位、还在等位置 */
	public boolean isLocationAvailable() {
		return mLocating && mLocation == null;
	}

	private void requestUpdates() {
		if (mLocating || mLocationManager == null) {
			return;
		}
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mListener, Looper.getMainLooper());
					mLocating = true;
					if (mLocation == null) {
						mLocation = mLocationManager.getLastKnownLocation(provider);
					}
				}
			} catch (SecurityException e) {
				// 没有定位权限时不定位
			} catch (IllegalArgumentException e) {
				// 设备没有这种定位
			}
		}
	}

	private void removeUpdates() {
		if (mLocating && mLocationManager != null) {
			mLocationManager.removeUpdates(mListener);
		}
		mLocating = false;
	}
}
