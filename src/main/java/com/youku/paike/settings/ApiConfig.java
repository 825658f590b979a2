/*
 * Exposes the api package's base address under three names that all hold the same string.
 */
package com.youku.paike.settings;

/**
 * 接口服务器地址（系统属性 api.url，与 api.ApiConfig 相同）。
 */
public class ApiConfig {

	public static final String BASE_URL = com.youku.paike.api.ApiConfig.BASE_URL;

	public static final String baseUrl = BASE_URL;

	public static final String apiDomain = BASE_URL;
}
