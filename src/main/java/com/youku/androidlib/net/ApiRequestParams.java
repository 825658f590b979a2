/*
 * Collects query parameters and renders them as a URL query string, each key and value UTF-8
 * URL-encoded through the shared encoder; add fills the map that toParamsString and toString read.
 */
package com.youku.androidlib.net;

import com.youku.androidlib.utils.YkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口请求参数, 按加入的顺序拼到URL里: ?k1=v1&k2=v2 (值做UTF-8的URL编码).
 */
public class ApiRequestParams {
	/**
	 * LinkedHashMap keeps the order of first insertion, and re-adding a key replaces its value in
	 * its original slot.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	/**
	 * 空值不加入, 同名参数后加的覆盖先加的.
	 */
	public void add(String key, String value) {
		if (key != null && value != null) {
			mParams.put(key, value);
		}
	}

	public boolean containsKey(String key) {
		return mParams.containsKey(key);
	}

	/**
	 * 带分隔符"?"的参数串, 没有参数时为空串.
	 */
	public String toParamsString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> each : mParams.entrySet()) {
			// The builder is empty only before the first pair, so it gets "?" once and "&" after
			// that; for example a=1, b=2 gives ?a=1&b=2.
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(YkUtils.URLEncoder(each.getKey())).append("=").append(YkUtils.URLEncoder(each.getValue()));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toParamsString();
	}
}
