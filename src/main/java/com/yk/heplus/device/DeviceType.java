/*
 * The kinds of device a Device can be constructed as.
 */
package com.yk.heplus.device;

public enum DeviceType {
	GOPRO, HPDEVICE
}
