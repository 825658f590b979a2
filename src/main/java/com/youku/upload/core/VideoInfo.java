package com.youku.upload.core;

import java.io.File;
import java.util.HashMap;

public class VideoInfo {
	/**
	 * desc, videoPassword and vid start empty and tags has a non-empty default. fileMd5,
	 * filePostfix, upload_server_uri and upload_token stay null until set.
	 */
	private String desc = "", fileMd5, filePostfix,
			tags = "\u793a\u4f8b\u5e94\u7528 Android \u62cd\u5ba2 \u539f\u521b", title,
			upload_server_uri, upload_token, videoPassword = "", vid = "";
	private String fileName, filePath;
	protected int step = 0;
	private long fileSize;
	private String longitude = "", latitude = "";
	private String upload_server_ip = "";
	private boolean isConfirm, needUpdateMeta = false;
	private int privacy, progress, speed;

	public VideoInfo(String title, String path) {
		this.title = title;
		// The path must not be null, since setFilePath calls methods on it.
		setFilePath(path);
	}

	/**
	 * Returns true only for an existing file, after storing its MD5 and length. A null or missing
	 * path returns false and leaves the earlier MD5 and size unchanged, and filePath itself is
	 * never updated here.
	 */
	public Boolean checkFilePath(String filePath) {
		if (filePath != null) {
			final File file = new File(filePath);
			if (file.exists()) {
				setFileMd5(Md5Utils.compute(filePath));
				setFileSize(file.length());
				return true;
			}
			return false;
		}
		return false;
	}

	public String getDesc() {
		return desc;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getFileName() {
		return fileName;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public String getFilePostfix() {
		return filePostfix;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public int getPrivacy() {
		return privacy;
	}

	public int getProgress() {
		return progress;
	}
	
	public int getSpeed() {
		return speed;
	}

	public int getStep() {
		return step;
	}

	public String getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}
	
	public String getUploadServerIp() {
		return upload_server_ip;
	}
	
	public String getUploadServerUri() {
		return upload_server_uri;
	}
	
	public String getUploadToken() {
		return upload_token;
	}
	
	public String getVid() {
		return vid;
	}
	
	public String getVideoPassword() {
		return videoPassword;
	}

	public boolean isConfirm() {
		return isConfirm;
	}

	public boolean isNeedUpdateMeta() {
		return needUpdateMeta;
	}

	public VideoInfo setConfirm(boolean isConfirm) {
		this.isConfirm = isConfirm;
		return this;
	}

	public VideoInfo setDesc(String desc) {
		this.desc = desc;
		return this;
	}

	public VideoInfo setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
		return this;
	}

	public VideoInfo setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public VideoInfo setFilePath(String filePath) {
		// lastIndexOf returns -1 when there is no slash or dot, so the whole string is kept.
		// /sdcard/clip.mp4 gives clip.mp4 and mp4, while a name with no dot, such as clip, becomes
		// its own postfix.
		final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		final String filePostfix = fileName.substring(fileName.lastIndexOf(".") + 1);
		setFileName(fileName);
		setFilePostfix(filePostfix);
		this.filePath = filePath;
		return this;
	}

	public VideoInfo setFilePostfix(String filePostfix) {
		this.filePostfix = filePostfix;
		return this;
	}

	public VideoInfo setFileSize(long fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	public VideoInfo setLatitude(String latitude) {
		this.latitude = latitude;
		return this;
	}

	public VideoInfo setLongitude(String longitude) {
		this.longitude = longitude;
		return this;
	}

	public VideoInfo setNeedUpdateMeta(boolean isFirstVideo) {
		this.needUpdateMeta = isFirstVideo;
		return this;
	}

	public VideoInfo setPrivacy(int privacy) {
		this.privacy = privacy;
		return this;
	}

	public VideoInfo setProgress(int progress) {
		this.progress = progress;
		return this;
	}
	
	public VideoInfo setSpeed(int speed) {
		this.speed = speed;
		return this;
	}

	public VideoInfo setStep(int step) {
		this.step = step;
		return this;
	}

	public VideoInfo setTags(String tags) {
		this.tags = tags;
		return this;
	}

	/**
	 * 追加一个标签，与已有标签以空格分隔
	 */
	public VideoInfo appendTag(String tag) {
		// A null or empty tag list takes the new tag alone, so no leading space appears. For
		// example, a b plus c gives a b c.
		tags = tags == null || tags.length() == 0 ? tag : tags + " " + tag;
		return this;
	}

	public VideoInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	public VideoInfo setUploadServerIp(String ip) {
		this.upload_server_ip = ip;
		return this;
	}

	public VideoInfo setUploadServerUri(String uri) {
		this.upload_server_uri = uri;
		return this;
	}
	
	public VideoInfo setUploadToken(String token) {
		this.upload_token = token;
		return this;
	}
	
	public VideoInfo setVid(String vid) {
		this.vid = vid;
		return this;
	}

	public VideoInfo setVideoPassword(String password) {
		videoPassword = password;
		return this;
	}

	public HashMap<String, String> toHashMap() {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("title", title);
		hashMap.put("description", desc);
		hashMap.put("tags", tags);
		hashMap.put("category", "Original");
		hashMap.put("copyright_type", "original");
		// The privacy int is the key used to look up the public_type string in PrivacyTypes.types.
		hashMap.put("public_type", PrivacyTypes.types.get(getPrivacy()));
		hashMap.put("watch_password", videoPassword);
		hashMap.put("file_md5", fileMd5);
		hashMap.put("file_name", fileName);
		// Unset fields such as a null fileMd5 go in as null values, and only fileSize is converted
		// with String.valueOf.
		hashMap.put("file_size", String.valueOf(fileSize));
		hashMap.put("latitude", latitude);
		hashMap.put("longitude", longitude);
		return hashMap;
	}

}
