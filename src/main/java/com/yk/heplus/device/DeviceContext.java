/*
 * Lets a device's assistant and URI builder reach back to the device's other parts.
 */
package com.yk.heplus.device;

public interface DeviceContext {

	public DeviceInfo getDeviceInfo();

	public DeviceUries getUries();
	
	public DeviceAssistant getAssistant();
	
	public DeviceAuthen getAuthInfo();
}
