package com.youku.upload.core;

/**
 * 上传库配置
 */
public class Config {
	/**
	 * 为 true 时输出上传日志（Uploader.setDebug）
	 */
	public static boolean DEBUG = false;
}
