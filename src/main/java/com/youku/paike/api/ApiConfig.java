/*
 * Holds the API base address, read once from the system property api.url when the class loads.
 */
package com.youku.paike.api;

/**
 * 接口服务器地址（系统属性 api.url，可指向本机的测试服务器）。
 */
public class ApiConfig {

	public static final String BASE_URL = System.getProperty("api.url", "http://api.example/");

	public static final String baseUrl = BASE_URL;
}
