package com.youku.paike.po;

import java.util.List;

/**
 * A recommended user with follow state and sample videos. The three booleans are independent
 * values set by the caller; this class does not derive one from another.
 */
public class RecommendInfo {
	
	/** 用户ID */
	private String userid;
	/** 用户名称 */
	private String username;
	/** 用户头像 */
	private String avatarUrl;
	/** 两个用户双向关注 */
	private boolean isFriend;
	/** 是否我已关注他 */
	private boolean isFollower;
	/** 用户作品数 */
	private int videoCount;
	/** 是否已添加关注 */
	private boolean isAdd_Attention = true;
	/** 用户推荐的视频 */
	private List<ThumbsInfo> list_thumb_info;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	/**
	 * Null until setList_thumb_info is called; the list is stored as passed, not copied, so
	 * changes the caller makes later show through.
	 */
	public List<ThumbsInfo> getList_thumb_info() {
		return list_thumb_info;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public int getVideoCount() {
		return videoCount;
	}

	/**
	 * Starts true, unlike isFriend and isFollower, which start false.
	 */
	public boolean isAdd_Attention() {
		return isAdd_Attention;
	}

	public boolean isFollower() {
		return isFollower;
	}

	public boolean isFriend() {
		return isFriend;
	}

	public void setAdd_Attention(boolean isAdd_Attention) {
		this.isAdd_Attention = isAdd_Attention;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setFollower(boolean isFollower) {
		this.isFollower = isFollower;
	}

	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}

	public void setList_thumb_info(List<ThumbsInfo> list_thumb_info) {
		this.list_thumb_info = list_thumb_info;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

}
