package com.youku.upload.statics;

/**
 * 上传相关地址。主机可用系统属性指向别的服务器。
 */
public class YoukuURL {
	// API 服务器（与 WebConfig.SERVER_URL 同一设置）
	public static final String HOST = System.getProperty("server.url", "https://service.example");
	// 上传开放接口：oauth2 与 uploads/*.json
	public static final String UPLOAD_API = System.getProperty("upload.api.url", "https://openapi.paike.example");
	// 分片服务器端口，地址为 create 返回的 upload_server_uri 解析出的 IP
	public static final int UPLOAD_SERVER_PORT = Integer.getInteger("upload.server.port", 80);

	// 上传统计：开始 / 取消
	public static final String UPLOAD_TASK_START = "/v3/upload/start";
	// 上传完成后登记视频信息
	public static final String UPLOAD_TASK_ADD = "/v3/upload/add";
}
