/*
 * Null-tolerant readers over org.json objects, so parsing code never has to check for a missing
 * key or a null object.
 */
package com.youku.paike.api;

import org.json.JSONObject;

/**
 * 从 JSON 里取值，没有这一项或类型不对时返回默认值（""、0、false、null）。
 */
public class JsonUtils {

	public static String getString(JSONObject json, String key) {
		// isNull covers both a missing key and a JSON null, so a null field gives "" rather than
		// the text "null".
		return json == null || json.isNull(key) ? "" : json.optString(key, "");
	}

	public static int getInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return json != null && json.optBoolean(key, false);
	}

	/** 标志位：接口里写作 true/false 或 1/0 */
	public static boolean getFlag(JSONObject json, String key) {
		if (json == null || json.isNull(key)) {
			return false;
		}
		Object value = json.opt(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return json.optInt(key, 0) != 0;
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}
}
