/*
 * Response holding a video's totals as int counters: plays, admirations, comments, reshares,
 * collections and likes, with no logic attached.
 */
package com.youku.paike.po.video;

import com.youku.framework.BaseResponse;

public class VideoBaseStatisticsPo extends BaseResponse {

	/**
	 * 总播放数
	 */
	public int total_played;
	/**
	 * 总点赞数
	 */
	public int total_admired;
	/**
	 * 总评论数
	 */
	public int total_commented;
	/**
	 * 总分享数
	 */
	public int total_reshared;
	/**
	 * 总收藏数
	 */
	public int total_collected;

	/**
	 * 喜欢总数
	 */
	public int total_liked;

}
