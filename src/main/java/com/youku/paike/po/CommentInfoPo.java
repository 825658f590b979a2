/*
 * One comment on a video, filled through public fields on top of BaseResponse. ctype separates
 * text comments (0) from voice comments (1), and cover is empty for text comments.
 */
package com.youku.paike.po;

import com.youku.framework.BaseResponse;

public class CommentInfoPo extends BaseResponse {

	/**
	 *评论Id
	 */
	public String id;
	/**
	 * 评论时间
	 */
	public int ctime;

	/**
	 * 评论内容
	 */
	public String content;

	/**
	 * 评论来至于那个平台ios==1;android==2
	 */
	public int post_from;

	/**
	 * 用户ID
	 */
	public String uid;

	/**
	 * 用户昵称
	 */
	public String nickname;
	/**
	 *用户头像
	 */
	public String avatar;

	/**
	 * 视频ID
	 */
	public String vid;

	/**
	 * 评论类型(ctype为0表示普通的文字评论，ctype为1表示是语音评论)
	 */
	public int ctype;

	/**
	 * 是否能删除
	 */
	public boolean deletable;

	/**
	 * 封面，语音评论用到，如果ctype为0则为空
	 */
	public String cover;

	/**
	 * 评论的来源   1 正常的排版 2弹幕时才有
	 */
	public int post_source;

	/**
	 * 语音时长
	 */
	public String duration;

	/**
	 * Lists each field in declaration order, except duration.
	 */
	@Override
	public String toString() {
		return "CommentInfoPo [id=" + id + ", ctime=" + ctime + ", content="
				+ content + ", post_from=" + post_from + ", uid=" + uid
				+ ", nickname=" + nickname + ", avatar=" + avatar + ", vid="
				+ vid + ", ctype=" + ctype + ", deletable=" + deletable
				+ ", cover=" + cover + ", post_source=" + post_source + "]";
	}

}
