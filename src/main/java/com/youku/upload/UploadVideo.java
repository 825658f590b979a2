/*
 * Upload task model that extends VideoInfo with state, server status, location, shoot type, cover
 * position and editing settings. Most setters return this so calls can be chained. UploadUtil
 * reads these fields by reflection, so a field's Java name is also its server key unless
 * UploadUtil's rename table maps it to a snake_case name.
 */
package com.youku.upload;

import com.youku.paike.videoedit.EditProfile;
import com.youku.upload.core.VideoInfo;

import java.util.HashMap;

public class UploadVideo extends VideoInfo {

	/**
	 * State codes stored in state; UploadUtil.updateNotification plays a sound only for
	 * STATE_UPLOAD_COMPLETED.
	 */
	public static final int STATE_MIX = 0; //混流 不分
	public static final int STATE_ONLY_MIX = 1; //混流
	public static final int STATE_UPLOAD_READY = 2; //上传准备中
	public static final int STATE_PAUSE = 3; //暂停
	public static final int STATE_UPLOAD_COMPLETED = 4; //上传完成 待确认
	public static final int STATE_UPLOAD_FINISHED = 5; //上传完毕 已确认
	public static final int STATE_COMPLETED_WAIT_CONFIRM = 6; //完成等待确认
	public static final int STATE_NOT_LOGIN = 7; //未登录
	public static final int STATE_CANCEL = 8;
	
	public static final int SHOOT_TYPE_NORMAL = 1;       //正常拍摄
	public static final int SHOOT_TYPE_8S = 3;           //8秒视频
	public static final int SHOOT_TYPE_WATERMARK = 4;    //带水印效果
	public static final int SHOOT_TYPE_INTEREST= 5;      //趣味效果
	public static final int SHOOT_TYPE_CHUANQI= 6;      //片段传奇
	/**
	 * 	视频来源
	 */
	public static final int SOURCE_ACTIVITY = 1;
	public static final int SOURCE_CONTINUE_SHOOT = 3;
	/**
	 * Starts at STATE_MIX.
	 */
	private int state = STATE_MIX;
	/**
	 * Stays "" until setTaskId; updateNotification parses it as an int, so a non-numeric id makes
	 * that call throw.
	 */
	private String taskId = "";
	private String userId = "";

	/**
	 * 	接口反馈状态
	 */
	private int statusCode = 0;
	private String locationName = "";
	private String locationAddress = "";
	/**
	 * Milliseconds; upload_add divides by 1000 to send seconds.
	 */
	private long duration;
	private boolean isNewVideo = false;
	private int shootType = 0;
	/**
	 * -1 means no cover position was chosen, which toHashMap turns into an empty cover_timestamp.
	 */
	private int thumbPosition = -1;
	private boolean isCancel = false;
	private String topicId;
	/**
	 * Not in UploadUtil's rename table, so its reflection key stays extra_profile.
	 */
	private String extra_profile;
	/** 编辑界面留下的编辑设置（剪辑、配乐、旁白），没有编辑过时为 null */
	private EditProfile editProfile;

	public UploadVideo(String title, String filePath) {
		super(title, filePath);
	}

	public int getThumbPosition() {
		return thumbPosition;
	}

	public UploadVideo setThumbPosition(int thumbPosition) {
		this.thumbPosition = thumbPosition;
		return this;
	}

	public int getShootType() {
		return shootType;
	}

	public UploadVideo setShootType(int shootType) {
		this.shootType = shootType;
		return this;
	}

	public String getLocationName() {
		return locationName;
	}

	public UploadVideo setLocationName(String locationName) {
		this.locationName = locationName;
		return this;
	}

	public String getLocationAddress() {
		return locationAddress;
	}

	public UploadVideo setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
		return this;
	}

	public long getDuration() {
		return duration;
	}

	public UploadVideo setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public boolean isNewVideo() {
		return isNewVideo;
	}

	public UploadVideo setNewVideo(boolean isNewVideo) {
		this.isNewVideo = isNewVideo;
		return this;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public UploadVideo setStatusCode(int statusCode) {
		this.statusCode = statusCode;
		return this;
	}

	public String getTaskId() {
		return taskId;
	}

	public UploadVideo setTaskId(String taskId) {
		this.taskId = taskId;
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public UploadVideo setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	public int getState() {
		return state;
	}

	public UploadVideo setState(int state) {
		this.state = state;
		return this;
	}

	public boolean isCancel() {
		return isCancel;
	}

	public UploadVideo setCancel(boolean cancel) {
		isCancel = cancel;
		return this;
	}

	/**
	 * Unlike most setters here, this returns nothing, so it cannot be chained.
	 */
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getExtraProfile() {
		return extra_profile;
	}

	public void setExtraProfile(String extra) {
		extra_profile = extra;
	}

	@Override
	public HashMap<String, String> toHashMap() {
		// Adds cover_timestamp in seconds to the parent's map: thumbPosition 2500 gives "2.500"
		// and -1 gives "".
		HashMap<String, String> toHashMap = super.toHashMap();
		toHashMap.put("cover_timestamp", UploadUtil.getSecondFloat(getThumbPosition()));
		return toHashMap;
	}

	public EditProfile getEditProfile() {
		return editProfile;
	}

	public UploadVideo setEditProfile(EditProfile editProfile) {
		this.editProfile = editProfile;
		return this;
	}
}
