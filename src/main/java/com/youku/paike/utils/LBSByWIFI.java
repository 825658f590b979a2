/*
 * Returns the network provider's last known location, but only when a Wi-Fi scan has returned at
 * least one access point and that provider is enabled. The scan results only gate the call and are
 * not passed on. It looks up the location service through a static context field, and a missing
 * permission gives null.
 */
package com.youku.paike.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.youku.paike.Youku;

import java.util.List;

/**
 * WIFI定位：扫描到热点时，取系统网络定位（按WIFI热点定位）最近一次的位置.
 */
public class LBSByWIFI {

	/** 没有扫描到热点、网络定位未开启或没有权限时返回null */
	public static Location getLocation(WifiManager wifiManager) {
		if (wifiManager == null || Youku.mContext == null)
			return null;
		try {
			List<ScanResult> results = wifiManager.getScanResults();
			if (results == null || results.isEmpty())
				return null;
			LocationManager locationManager = (LocationManager) Youku.mContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
				return null;
			return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
