package com.youku.paike.po;

/**
 * 赞我的
 * 
 */
public class PraiseInfoPo{

	/**
	 * 赞的ID
	 */
	public  String admire_id;

	/**
	 * 发布视频的标题
	 */
	public  String title;

	/**
	 * 视频时长
	 */
	public String duration;

	/**
	 * 视频Id
	 */
	public String vid;

	/**
	 * 图片路径
	 */
	public String img;

	/**
	 * 赞的时间
	 */
	public String ctime;

	/**
	 * 点赞用户avatar
	 */
	public String avatar;

	/**
	 * 点赞用户的nickname
	 */
	public String nickname;

	/**
	 * 点赞用户的性别
	 */
	public String gender;

	/**
	 * 点赞用户的uid
	 */
	public String uid;
}
