/*
 * Holds one user's profile data: an avatar object, location strings, nickname, signature,
 * verification and follow flags, and follower, following, like, reshare and video counts. Every
 * field is private and reached through a getter and setter whose names add get, is or set to the
 * field name, underscores kept, except isLoading, whose accessors are isLoading() and
 * setLoading(). Nothing is computed or checked: setters store what they are given, so null strings
 * and negative counts pass through unchanged. UserListInfo keeps a list of these and SpaceUserInfo
 * wraps a single one.
 */
package com.youku.paike.po;

public class SpaceUserEntity {
	/**
	 * Null until setAvatar is called, so reading anything through getAvatar() needs a null check
	 * first.
	 */
	private SpaceUserAvatar avatar;
	private String city;
	private String country;
	private String cover;
	private String ctime;
	/**
	 * Stored as a bare int with no range check; this class attaches no meaning to the numbers.
	 */
	private int gender;
	private boolean is_follower;
	private boolean is_following;
	private boolean is_verified;
	private String nickname;
	private String paike_register_time;
	private String province;
	private int province_code;
	private String signature;
	private int total_followers;
	private int total_following;
	private int total_likes;
	private int total_reshared;
	private int total_videos;
	private String uid;
	
	/**
	 * Unlike the other fields, isLoading uses camelCase and its accessors are
	 * isLoading()/setLoading(), so under JavaBeans naming it appears as a property called loading,
	 * not isLoading.
	 */
	private boolean isLoading;
	
	public SpaceUserAvatar getAvatar() {
		return avatar;
	}
	public String getCity() {
		return city;
	}
	public String getCountry() {
		return country;
	}
	public String getCover() {
		return cover;
	}
	public String getCtime() {
		return ctime;
	}
	public int getGender() {
		return gender;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPaike_register_time() {
		return paike_register_time;
	}
	public String getProvince() {
		return province;
	}
	public int getProvince_code() {
		return province_code;
	}
	public String getSignature() {
		return signature;
	}
	public int getTotal_followers() {
		return total_followers;
	}
	public int getTotal_following() {
		return total_following;
	}
	public int getTotal_likes() {
		return total_likes;
	}
	public int getTotal_reshared() {
		return total_reshared;
	}
	public int getTotal_videos() {
		return total_videos;
	}
	public String getUid() {
		return uid;
	}
	/**
	 * Boolean getters take the form isIs_follower, so under JavaBeans naming the property name is
	 * is_follower, matching the field.
	 */
	public boolean isIs_follower() {
		return is_follower;
	}
	public boolean isIs_following() {
		return is_following;
	}
	public boolean isIs_verified() {
		return is_verified;
	}
	public boolean isLoading() {
		return isLoading;
	}
	public void setAvatar(SpaceUserAvatar avatar) {
		this.avatar = avatar;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public void setIs_follower(boolean is_follower) {
		this.is_follower = is_follower;
	}
	public void setIs_following(boolean is_following) {
		this.is_following = is_following;
	}
	public void setIs_verified(boolean is_verified) {
		this.is_verified = is_verified;
	}
	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPaike_register_time(String paike_register_time) {
		this.paike_register_time = paike_register_time;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setProvince_code(int province_code) {
		this.province_code = province_code;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTotal_followers(int total_followers) {
		this.total_followers = total_followers;
	}
	public void setTotal_following(int total_following) {
		this.total_following = total_following;
	}
	public void setTotal_likes(int total_likes) {
		this.total_likes = total_likes;
	}
	public void setTotal_reshared(int total_reshared) {
		this.total_reshared = total_reshared;
	}
	public void setTotal_videos(int total_videos) {
		this.total_videos = total_videos;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
