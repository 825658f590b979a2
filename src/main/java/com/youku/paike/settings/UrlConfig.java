/*
 * Appends "user/connection" to ServerConfig.baseUrl with no slash added between them.
 */
package com.youku.paike.settings;

/**
 * 拼接账号绑定相关的地址。
 */
public class UrlConfig {

	/** 查询第三方账号绑定（POST type） */
	public static String getConnectionUrl() {
		return ServerConfig.baseUrl + "user/connection";
	}
}
