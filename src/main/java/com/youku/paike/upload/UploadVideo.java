/*
 * Describes one video upload task. It extends VideoInfo with task state, owning user, location,
 * shoot type, topic, cover frame position and an edit profile, and most setters return the same
 * object so calls can be chained. The state starts at STATE_MIX and changes only through setState,
 * which stores any int without checking it against the STATE_ constants. toHashMap builds the base
 * class's request parameters first and then adds the cover timestamp taken from thumbPosition.
 */
package com.youku.paike.upload;

import com.youku.upload.core.VideoInfo;
import com.youku.paike.videoedit.EditProfile;

import java.util.HashMap;

public class UploadVideo extends VideoInfo {
	//任务状态
	public static final int STATE_MIX = 0;
	public static final int STATE_ONLY_MIX = 1;
	public static final int STATE_UPLOAD_READY = 2;
	public static final int STATE_PAUSE = 3;
	public static final int STATE_UPLOAD_COMPLETED = 4;
	public static final int STATE_UPLOAD_FINISHED = 5;
	public static final int STATE_COMPLETED_WAIT_CONFIRM = 6;
	public static final int STATE_NOT_LOGIN = 7;
	public static final int STATE_CANCEL = 8;
	
	//来源
	public static final int SOURCE_ACTIVITY = 1;
	public static final int SOURCE_CONTINUE_SHOOT = 3;
	
	//拍客类型
	public static final int SHOOT_TYPE_NORMAL = 1;
	/**
	 * Neither the source values nor the shoot type values include 2, so code that tests them must
	 * compare against these constants rather than a numeric range.
	 */
	public static final int SHOOT_TYPE_8S = 3;
	public static final int SHOOT_TYPE_WATERMARK = 4;
	public static final int SHOOT_TYPE_INTEREST = 5;
	public static final int SHOOT_TYPE_CHUANQI = 6;
	private EditProfile editProfile;
	private String extra_profile;
	private int state = STATE_MIX;
	/**
	 * taskId and userId default to the empty string rather than null, so they can be read before
	 * they are set without a null check.
	 */
	private String taskId = "";
	private long duration;
	private String userId = "";
	private int statusCode = 0;
	private String locationName = "",locationAddress = "";
	private boolean isNewVideo = false;
	/**
	 * shootType starts at 0, which matches none of the SHOOT_TYPE_ constants, until setShootType
	 * is called.
	 */
	private int shootType = 0;
	private String topicId;
	/**
	 * Cover position stays -1 until setThumbPosition is called, and toHashMap passes it to
	 * TimeFormat.format unchanged, -1 included.
	 */
	private int thumbPosition = -1;

	private boolean isCancel = false;
	
	public UploadVideo(String title, String path) {
		super(title, path);
	}
	
	public long getDuration() {
		return duration;
	}
	public EditProfile getEditProfile() {
		return editProfile;
	}
	public String getExtraProfile() {
		return extra_profile;
	}
	public String getLocationAddress() {
		return locationAddress;
	}
	public String getLocationName() {
		return locationName;
	}
	
	public int getShootType() {
		return shootType;
	}

	public int getState() {
		return state;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public String getTaskId() {
		return taskId;
	}
	
	public int getThumbPosition() {
		return thumbPosition;
	}

	public String getTopicId() {
		return topicId;
	}

	public String getUserId() {
		return userId;
	}
	
	public boolean isCancel() {
		return isCancel;
	}

	public boolean isNewVideo() {
		return isNewVideo;
	}

	public UploadVideo setCancel(boolean isCancel) {
		this.isCancel = isCancel;
		return this;
	}
	
	public UploadVideo setDuration(long duration) {
		this.duration = duration;
		return this;
	}
	
	public UploadVideo setEditProfile(EditProfile editProfile) {
		this.editProfile = editProfile;
		return this;
	}
	
	/**
	 * Unlike most setters here, setExtraProfile and setTopicId return void, so they cannot sit
	 * inside a chain of calls.
	 */
	public void setExtraProfile(String extra) {
		extra_profile = extra;
	}

	public UploadVideo setLocationAddress (String address) {
		this.locationAddress = address;
		return this;
	}
	
	public UploadVideo setLocationName (String name) {
		locationName = name;
		return this;
	}

	public UploadVideo setNewVideo(boolean isNewVideo) {
		this.isNewVideo = isNewVideo;
		return this;
	}
	
	public UploadVideo setShootType(int shootType) {
		this.shootType = shootType;
		return this;
	}

	public UploadVideo setState(int state) {
		this.state = state;
		return this;
	}
	
	public UploadVideo setStatusCode (int statusCode) {
		this.statusCode = statusCode;
		return this;
	}
	
	public UploadVideo setTaskId(String taskId) {
		this.taskId = taskId;
		return this;
	}
	
	public UploadVideo setThumbPosition(int thumbPosition) {
		this.thumbPosition = thumbPosition;
		return this;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public UploadVideo setUserId(String userId) {
		this.userId = userId;
		return this;
	}

	@Override
	public HashMap<String, String> toHashMap() {
		// Starting from the base map keeps its twelve keys and adds cover_timestamp to them.
		final HashMap<String, String> hashMap = super.toHashMap();
		hashMap.put("cover_timestamp", TimeFormat.format(getThumbPosition()));
		return hashMap;
	}

}
