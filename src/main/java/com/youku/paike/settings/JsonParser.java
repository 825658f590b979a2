package com.youku.paike.settings;

import org.json.JSONObject;

import com.youku.paike.api.JsonUtils;

/**
 * 从 JSON 里取值，没有这一项或类型不对时返回默认值（0、""、null）。
 */
public class JsonParser {

	public static int getInt(JSONObject json, String key) {
		return JsonUtils.getInt(json, key);
	}

	public static String getString(JSONObject json, String key) {
		return JsonUtils.getString(json, key);
	}

	public static JSONObject getJsonObject(JSONObject json, String key) {
		return JsonUtils.getObject(json, key);
	}

	/** 把接口路径变成文件名（"/" 换成 "_"），空时为 "" */
	public static String normalize(String name) {
		return name == null ? "" : name.trim().replace('/', '_');
	}
}
