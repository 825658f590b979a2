/*
 * Holds only intent extra key names and cannot be instantiated.
 */
package com.youku.paike.videoinfo;

/**
 * 视频详情页（ActivityVideoInfo、ActivityMusicVideo）启动参数的键名
 */
public final class ExtraKeys {
	/** 视频 id，必填 */
	public static final String VIDEO_ID = "video_id";
	/** 视频标题 */
	public static final String TITLE = "title";
	/** 进入详情页的来源 */
	public static final String SOURCE = "source";
	/** 追加到详情请求地址后的查询参数，如 "a=1&b=2" */
	public static final String QUERY_PARAMS = "query_params";

	/**
	 * Private, so no instance is ever created.
	 */
	private ExtraKeys() {
	}
}
