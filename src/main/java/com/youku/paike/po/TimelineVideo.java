/*
 * Holds one video as listed in a timeline entry: access, state, source and limit codes, cover,
 * title, tags, formats, size, duration, creator and is_liked and is_admired markers. Each private
 * field has a plain getter and setter that store and return values unchanged, arrays included by
 * reference. ctime is a long here but an int in SpaceVideoEntity.
 */
package com.youku.paike.po;

/**
 * 时间轴视频信息类
 * 
 */
public class TimelineVideo {
	private int access_type;
	private String cats;
	private String cover;
	private TimelineVideoCreator creator;
	private long ctime;
	private int duration;
	/**
	 * The ints in format get no meaning from this class; the array is null until setFormat runs,
	 * so check it before reading its length.
	 */
	private int[] format;
	private boolean has_location;
	private int height;
	/**
	 * is_admired and is_liked are ints, not booleans as has_location is, and no range is enforced
	 * on them.
	 */
	private int is_admired;
	private int is_liked;
	private int limit;
	/**
	 * mtime is a double while ctime is a long and upload_time an int, so these three time values
	 * share no common type.
	 */
	private double mtime;
	private int source;
	private int state;
	private String[] tags;
	private String title;
	private int upload_time;
	private String vid;
	private int width;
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
	public long getCtime() {
		return ctime;
	}
	public int getDuration() {
		return duration;
	}
	public int[] getFormat() {
		return format;
	}
	public int getHeight() {
		return height;
	}
	public int getIs_admired() {
		return is_admired;
	}
	public int getIs_liked() {
		return is_liked;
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
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setFormat(int[] format) {
		this.format = format;
	}
	public void setHas_location(boolean has_location) {
		this.has_location = has_location;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setIs_admired(int is_admired) {
		this.is_admired = is_admired;
	}
	public void setIs_liked(int is_liked) {
		this.is_liked = is_liked;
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
