/*
 * Carries one Location from the locator to subscribers. The location may be null and cannot be
 * changed after construction.
 */
package com.youku.paike.upload;

import android.location.Location;

/**
 * 定位得到新位置时发出的事件（EventBus），订阅的界面用 getLocation() 取位置；没有定位到时为 null。
 */
public class LocationEvent {

	private final Location mLocation;

	public LocationEvent(Location location) {
		mLocation = location;
	}

	public Location getLocation() {
		return mLocation;
	}
}
