/*
 * Reads the GPS provider's cached last fix without asking for new updates; a missing permission or
 * a device without GPS yields null instead of an exception.
 */
package com.youku.paike.utils;

import android.location.Location;
import android.location.LocationManager;

/**
 * GPS定位：取GPS最近一次的位置.
 */
public class LBSByGPS {

	/** GPS最近一次的位置，没有或没有权限时返回null */
	public static Location getLocation(LocationManager locationManager) {
		if (locationManager == null)
			return null;
		try {
			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			// 设备没有GPS
			return null;
		}
	}
}
