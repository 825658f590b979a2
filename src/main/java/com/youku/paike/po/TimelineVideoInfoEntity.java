/*
 * Holds one timeline entry: a TimelineVideo, its comments, its resharers, an untyped admirers
 * array, a feed time, an ftype code and separate total counters. The totals are set independently
 * of the lists, so total_comment need not equal comments.size() and total_resharer need not equal
 * resharer.size(). TimelineReshare is a nested static class, so it can be built without an outer
 * instance.
 */
package com.youku.paike.po;

import java.util.List;

public class TimelineVideoInfoEntity {

	/**
	 * admired is an int, separate from total_admirer; the class links the two in no way.
	 */
	private int admired;
	/**
	 * Object[] carries no element type, so readers must cast each element and check its class
	 * themselves.
	 */
	private Object[] admirers;
	private List<TimelineVideoInfoComment> comments;
	private long feed_time;
	private int ftype;
	/**
	 * Null until setResharer runs; each element is a TimelineReshare, declared below.
	 */
	private List<TimelineReshare> resharer;
	private int total_admirer;
	private int total_comment;
	private int total_play;
	private int total_resharer;
	private TimelineVideo video;
	
	public int getAdmired() {
		return admired;
	}
	public Object[] getAdmirers() {
		return admirers;
	}
	public List<TimelineVideoInfoComment> getComments() {
		return comments;
	}
	public long getFeed_time() {
		return feed_time;
	}
	public int getFtype() {
		return ftype;
	}
	public List<TimelineReshare> getResharer() {
		return resharer;
	}
	public int getTotal_admirer() {
		return total_admirer;
	}
	public int getTotal_comment() {
		return total_comment;
	}
	public int getTotal_play() {
		return total_play;
	}
	public int getTotal_resharer() {
		return total_resharer;
	}
	public TimelineVideo getVideo() {
		return video;
	}
	public void setAdmired(int admired) {
		this.admired = admired;
	}
	public void setAdmirers(Object[] admirers) {
		this.admirers = admirers;
	}
	public void setComments(List<TimelineVideoInfoComment> comments) {
		this.comments = comments;
	}
	public void setFeed_time(long feed_time) {
		this.feed_time = feed_time;
	}
	public void setFtype(int ftype) {
		this.ftype = ftype;
	}

	public void setResharer(List<TimelineReshare> resharer) {
		this.resharer = resharer;
	}
	public void setTotal_admirer(int total_admirer) {
		this.total_admirer = total_admirer;
	}
	public void setTotal_comment(int total_comment) {
		this.total_comment = total_comment;
	}
	public void setTotal_play(int total_play) {
		this.total_play = total_play;
	}
	public void setTotal_resharer(int total_resharer) {
		this.total_resharer = total_resharer;
	}
	public void setVideo(TimelineVideo video) {
		this.video = video;
	}

	/** One user who reshared the video, and when. */
	public static class TimelineReshare {
		private String avatar;
		/**
		 * Reshare time is stored as an int, unlike feed_time above, which is a long.
		 */
		private int ctime;
		private String nickname;
		private String uid;

		public String getAvatar() {
			return avatar;
		}
		public int getCtime() {
			return ctime;
		}
		public String getNickname() {
			return nickname;
		}
		public String getUid() {
			return uid;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public void setCtime(int ctime) {
			this.ctime = ctime;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
	}
}
