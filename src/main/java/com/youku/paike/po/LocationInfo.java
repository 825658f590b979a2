/*
 * Wraps a single address string that is fixed at construction.
 */
package com.youku.paike.po;

/**
 * 一个地点：由经纬度反查得到的地名（lbs.GeocodeTask 生成）。
 */
public class LocationInfo {

	private final String mAddress;

	public LocationInfo(String address) {
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
