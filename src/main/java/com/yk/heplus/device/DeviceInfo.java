/*
 * Keeps platform and hardware strings from the device's JSON, and returns placeholder values for
 * name, brand and the other fields that subclasses may override.
 */
package com.yk.heplus.device;

import org.json.JSONObject;

public class DeviceInfo {

	protected String mPlatformInfo;
	protected String mHardWareInfo;

	public DeviceInfo(JSONObject data) {
		// optString yields an empty string when a key is missing.
		setPlatformInfo(data.optString("pt_info"));
		setHardWareInfo(data.optString("hardware_info"));
	}

	public DeviceInfo() {

	}

	public void setPlatformInfo(String platformInfo) {
		mPlatformInfo = platformInfo;
	}

	public void setHardWareInfo(String hardWareInfo) {
		mHardWareInfo = hardWareInfo;
	}

	public String getName() {
		return "unknow";
	}

	public String getBrandName() {
		return "";
	}

	public String getPreViewUri() {
		return "";
	}

	public String getPlatformId() {
		return "";
	}

	public String getFmVersion() {
		return "";
	}

	/**
	 * Writes the same two keys the JSON constructor reads, so the output can rebuild an equal
	 * object; on a JSON error it returns an empty string.
	 */
	public String toString() {
		try {
			JSONObject data = new JSONObject();
			data.put("pt_info", mPlatformInfo);
			data.put("hardware_info", mHardWareInfo);
			return data.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
