/*
 * Public-field record of one user in a category list: avatar, nickname, id and work count.
 */
package com.youku.paike.po;

public class CategoryStar {

		/** 达人头像 */
	public String avatar;

	/**
	 * 达人昵称
	 */
	public String nickname;

	/**
	 * 用户ID
	 */
	public String uid;

	/**
	 * 达人作品数
	 */
	public int videos_count;
}
