/*
 * Holds one video's data: access and state codes, cover and icon strings, creator, size, duration,
 * tags, title, upload time and a nested VideoStatistics with its counters. Each private field has
 * a plain getter and setter that store and return values without checks or copies. It shares
 * TimelineVideoCreator with TimelineVideo but types ctime as int where TimelineVideo uses long, so
 * moving a value from TimelineVideo into this class needs an explicit narrowing cast.
 */
package com.youku.paike.po;

public class SpaceVideoEntity {
	private int access_type;
	private String cats;
	private String cover; // 视频封面
	private TimelineVideoCreator creator;
	private int ctime; // 生成时间
	private String desc; // 描述信息
	private int duration;
	private int height; // 视频高度
	private String icon;
	private int limit;
	/**
	 * mtime is a double while ctime and upload_time are ints; mixing them in arithmetic widens the
	 * ints to double.
	 */
	private double mtime;
	private int source;
	private int state;
	/**
	 * Null until setStatistics runs, so reading counts through getStatistics() needs a null check.
	 */
	private VideoStatistics statistics; //视频统计数据
	private String[] tags;
	private String title; //视频标题
	private int upload_time; // 上传时间
	private String vid;
	private int width; // 视频宽度
	private boolean has_location; // 判断location是否存在
	
	public int getAccess_type() {
		return access_type;
	}
	public String getCats() {
		return cats;
	}
	public String getCover() {
		return cover;
	}
	public TimelineVideoCreator getCreator() {
		return creator;
	}
	public int getCtime() {
		return ctime;
	}
	public String getDesc() {
		return desc;
	}
	public int getDuration() {
		return duration;
	}
	public int getHeight() {
		return height;
	}
	public String getIcon() {
		return icon;
	}
	public int getLimit() {
		return limit;
	}
	public double getMtime() {
		return mtime;
	}
	public int getSource() {
		return source;
	}
	public int getState() {
		return state;
	}
	public VideoStatistics getStatistics() {
		return statistics;
	}
	public String[] getTags() {
		return tags;
	}
	public String getTitle() {
		return title;
	}
	public int getUpload_time() {
		return upload_time;
	}
	public String getVid() {
		return vid;
	}
	public int getWidth() {
		return width;
	}
	public boolean isHas_location() {
		return has_location;
	}
	public void setAccess_type(int access_type) {
		this.access_type = access_type;
	}
	public void setCats(String cats) {
		this.cats = cats;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setCreator(TimelineVideoCreator creator) {
		this.creator = creator;
	}
	public void setCtime(int ctime) {
		this.ctime = ctime;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setHas_location(boolean has_location) {
		this.has_location = has_location;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public void setMtime(double mtime) {
		this.mtime = mtime;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setStatistics(VideoStatistics statistics) {
		this.statistics = statistics;
	}
	/**
	 * The array is stored by reference, so later changes to the caller's array show up through
	 * getTags, and the reverse.
	 */
	public void setTags(String[] tags) {
		this.tags = tags;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUpload_time(int upload_time) {
		this.upload_time = upload_time;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
}
