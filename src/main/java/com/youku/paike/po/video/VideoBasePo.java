/*
 * Base response fields for one video, shared through inheritance by VideoHomePo, which adds
 * creator and statistics; all fields are public with no checks.
 */
package com.youku.paike.po.video;

import com.youku.framework.BaseResponse;

public class VideoBasePo extends BaseResponse {

	public String vid;
	public String title;

	public int duration;
	public String cover;
	/**
	 * 视频链接类型
	 */
	public String play_type;

	/**
	 * 上传时间
	 */
	public int upload_time;
	public int access_type;
	/**
	 * 状态码
	 */
	public int state;
	public boolean has_location;
}
