package com.youku.paike.config;

/**
 * 接口服务器地址（系统属性 api.url，与 api.ApiConfig 相同）。
 */
public class ApiConfig {

	public static final String baseUrl = com.youku.paike.api.ApiConfig.BASE_URL;
}
