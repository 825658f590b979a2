/*
 * Read once when the class loads, so setting the property later has no effect.
 */
package com.youku.paike.settings;

/**
 * 账号绑定等接口所在的服务器（系统属性 server.base.url，默认与接口服务器相同）。
 */
public class ServerConfig {

	public static final String baseUrl = System.getProperty("server.base.url", ApiConfig.BASE_URL);
}
