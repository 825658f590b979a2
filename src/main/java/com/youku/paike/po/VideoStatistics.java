/*
 * Holds six int counters for one video, each a private field with a plain getter and setter. The
 * setters accept any int, negatives included, and nothing here derives one counter from another;
 * SpaceVideoEntity reaches an instance through getStatistics(), which is null until set. The
 * counters are ints, so values above Integer.MAX_VALUE cannot be stored.
 */
package com.youku.paike.po;

public class VideoStatistics {
	private int total_admired; // 赞视频总数
	private int total_collected; // 收藏总数
	private int total_commented; // 评论总数
	private int total_liked; // 喜欢总数
	private int total_played; //播放总数
	private int total_reshared; //分享总数
	
	public int getTotal_admired() {
		return total_admired;
	}
	public int getTotal_collected() {
		return total_collected;
	}
	public int getTotal_commented() {
		return total_commented;
	}
	public int getTotal_liked() {
		return total_liked;
	}
	public int getTotal_played() {
		return total_played;
	}
	public int getTotal_reshared() {
		return total_reshared;
	}
	public void setTotal_admired(int total_admired) {
		this.total_admired = total_admired;
	}
	public void setTotal_collected(int total_collected) {
		this.total_collected = total_collected;
	}
	public void setTotal_commented(int total_commented) {
		this.total_commented = total_commented;
	}
	public void setTotal_liked(int total_liked) {
		this.total_liked = total_liked;
	}
	public void setTotal_played(int total_played) {
		this.total_played = total_played;
	}
	public void setTotal_reshared(int total_reshared) {
		this.total_reshared = total_reshared;
	}
}
