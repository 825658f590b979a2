/*
 * Thin wrappers over JsonUtils, plus normalize, which keeps the part of a path after its last
 * slash.
 */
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

	/** 路径里的文件名（最后一个 "/" 之后的部分），空时为 "" */
	public static String normalize(String name) {
		String path = name == null ? "" : name.trim();
		// lastIndexOf gives -1 when there is no slash, so the whole trimmed text remains. "
		// /a/b/c.mp4 " gives "c.mp4", "c.mp4" stays as it is, "dir/" gives "", and null gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
