/*
 * Reads values from an org.json object or array and treats a null container like a missing key, so
 * chained calls such as getObject then getString tolerate gaps.
 */
package com.youku.paike.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从 JSON 里取值，没有这一项或类型不对时返回给定的默认值（对象和数组为 null）。
 */
public class JsonUtils {

	public static String getString(JSONObject json, String key, String defaultValue) {
		// isNull is true for a missing key or a JSON null, so both give defaultValue rather than
		// the text null.
		return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		return json == null ? defaultValue : json.optInt(key, defaultValue);
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	public static JSONObject getArrayItem(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}
}
