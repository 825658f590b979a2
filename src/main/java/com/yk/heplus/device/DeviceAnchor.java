/*
 * Holds the address, port, MAC and SSID of a device before authorization; subclasses give the
 * authorization URI and build the Device from the authorization string.
 */
package com.yk.heplus.device;

public abstract class DeviceAnchor {

	protected String mHost;
	protected int mPort;
	protected String mMac;
	protected String mSSID;

	public DeviceAnchor(String deviceIp, int devicePort, String deviceMac,
			String ssid) {
		mHost = deviceIp;
		mPort = devicePort;
		mMac = deviceMac;
		mSSID = ssid;
	}

	/**
	 * 获取设备授权链接
	 * 
	 * @return
	 */
	public abstract String getAuthenUri();

	/**
	 * 解析并生成设备
	 * 
	 * @param authenInfo
	 * @return
	 */
	public abstract Device genDevice(String authenInfo) throws Exception;
}
