/*
 * User profile holder with a cached avatar Drawable. The getters return uid and name as stored,
 * and the setters change only the is_friend and fetching flags.
 */
package com.youku.paike.po;

import android.graphics.drawable.Drawable;

public class UserInfo {
	public String uid;
	public String name;
	public String avatarUrl;
	public Drawable avatar;
	public int genderCode;
	public int videoCount;
	public int fansCount;
	public int foucsCount;
	public int areaCode;
	public boolean is_follower;
	public boolean is_friend;
	public boolean fetching; // 关注请求进行中

	public String getUserid() {
		return uid;
	}

	public String getUsername() {
		return name;
	}

	public void setFriend(boolean isFriend) {
		is_friend = isFriend;
	}

	public void setFetching(boolean fetching) {
		this.fetching = fetching;
	}
}
