/*
 * Holds one comment on a video: author uid, nickname and avatar, text content, the commented
 * video's vid, a comment id, int codes ctype and post_from, an int ctime, and a deletable flag.
 */
package com.youku.paike.po;

/**
 * 时间轴视频评论信息类
 * 
 */
public class TimelineVideoInfoComment {
	private String avatar;
	private String content;
	/**
	 * ctime is an int, like the reshare ctime in TimelineVideoInfoEntity but unlike the long ctime
	 * in TimelineVideo.
	 */
	private int ctime ;
	private int ctype;
	/**
	 * Read through isDeletable(), following the boolean getter pattern; the class only stores the
	 * flag and never computes it.
	 */
	private boolean deletable;
	private String id;
	private String nickname;// 昵称
	private int post_from;
	private String uid;
	private String vid;
	
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public int getCtime() {
		return ctime;
	}
	public int getCtype() {
		return ctype;
	}
	public String getId() {
		return id;
	}
	public String getNickname() {
		return nickname;
	}
	public int getPost_from() {
		return post_from;
	}
	public String getUid() {
		return uid;
	}
	public String getVid() {
		return vid;
	}
	public boolean isDeletable() {
		return deletable;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCtime(int ctime) {
		this.ctime = ctime;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setPost_from(int post_from) {
		this.post_from = post_from;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
}
