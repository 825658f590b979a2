/*
 * Called after each status poll of a Device; the status is null when the poll failed.
 */
package com.yk.heplus.device;

public interface DeviceStautsChangeListener {

	public void onDeviceStautsChanged(Device device, DeviceStauts newStauts);
}
