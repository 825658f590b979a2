/*
 * Holds the MAC and Wi-Fi SSID of an authorized device and leaves the action, status and setting
 * maps to subclasses; the base constructor ignores its JSON argument. Device.isOnline compares the
 * stored SSID with the current connection.
 */
package com.yk.heplus.device;

import com.yk.heplus.device.authen.ActionMap;
import com.yk.heplus.device.authen.SettingMap;
import com.yk.heplus.device.authen.StatusMap;

import org.json.JSONObject;

public abstract class DeviceAuthen {

	protected String mDevMac;
	protected String mSSID;

	public DeviceAuthen(JSONObject authenInfo, String mac, String ssid) throws Exception {
		mDevMac = mac;
		mSSID = ssid;
	}

	public void print() {

	}

	public String getDevMac() {
		return mDevMac;
	}
	
	public String getDevSSID() {
		return mSSID;
	}
	
	public abstract ActionMap getActionMap();

	public abstract StatusMap getStatusMap();

	public abstract SettingMap getSettingMap();

}
