/*
 * Holds the server root, the values CustomHttpClient adds to requests and signs with, and the
 * relative API paths.
 */
package com.youku.paike.web;

/**
 * 外网接口路径配置
 * 
 * <pre>
 * 对接口进行集中管理
 * </pre>
 * 
 */
public class WebConfig {

	/**
	 * The server.url system property, when set, overrides the default root.
	 */
	public static final String SERVER_URL = System.getProperty("server.url", "https://service.example");

	public static final String SERVER_URL_HTTPS = "https://service.example/";

	/* 通用接口配置信息 */
	public static final String API_KEY = "YOUR_API_KEY"; // [api_key]

	/**
	 * Added as ptf only when a request does not already carry one.
	 */
	public static final String API_PTF = "android"; // [ptf]

	public static final String API_PID = "YOUR_API_PID"; // [pid]

	/**
	 * Appended as token to the string being signed; it is not itself sent as a request parameter.
	 */
	public static final String API_TOKEN = "YOUR_API_TOKEN"; // [token]

	// 账号相关
	public static final String ACCOUNT_USER_INFO = "/v3/users/info"; // 用户相关信息
	public static final String ACCOUNT_USER_LOGIN = "/v3/users/login"; // 登录接口
	public static final String ACCOUNT_USER_REGISTER = "/v3/users/register"; // 注册接口
	public static final String ACCOUNT_IMAGE_VERIFYCODE = "/v3/captcha/new"; // 获取图片验证码
	public static final String ACCOUNT_TEXT_VERIFYCODE = "/v3/smscode/new"; // 获取文本验证码
	
	public static final String HOME_CATEGORYS = "/v3/categories"; // 首页频道
		
	public static final String MYSPACE_GET_UPLOAD_VIDEO = "/v3/users/upload"; // 我的录制视频
	 public static final String MYSPACE_GET_COLLECTION_VIDEO =
	 "/v3/favorite/get"; // 我的收藏视频

}
