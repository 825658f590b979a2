/*
 * Two string maps hold device and setting status by key. The base constructor ignores its JSON, so
 * both maps stay empty unless a subclass fills them.
 */
package com.yk.heplus.device;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceStauts {

	protected Map<String, String> mDevStatusMap = new HashMap<String, String>();
	
	/**
	 * 设置的项的状态
	 */
	protected Map<String, String> mSettingStatusMap = new HashMap<String, String>();

	public DeviceStauts(JSONObject rawData) {
	}

	/**
	 * 获得设备状态字段对照表
	 * 
	 * @param mKey
	 * @return
	 */
	public String getDevStatusValue(String mKey) {
		// A missing key gives an empty string, but a key mapped to null returns null.
		return mDevStatusMap.containsKey(mKey) ? mDevStatusMap.get(mKey) : "";
	}

	/**
	 * 获得设置项状态字段对照表
	 * 
	 * @param mKey
	 * @return
	 */
	public String getSettingStatusValue(String mKey) {
		return mSettingStatusMap.containsKey(mKey) ? mSettingStatusMap
				.get(mKey) : "";
	}
}
