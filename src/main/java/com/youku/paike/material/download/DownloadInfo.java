/*
 * Holds one file download's source URL, target location, progress counters, state and error code,
 * and most of its setters return this so calls can be chained. state takes the STATE_ constants 0
 * to 3 and errorCode the ERROR_CODE_ values 4000 to 4003, which DownloadItem continues.
 */
package com.youku.paike.material.download;

public class DownloadInfo {

	public static final int STATE_INIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_DOWNLOAD_SUCCESS = 2;
	public static final int STATE_DOWNLOAD_FAILED = 3;
	
	public static final int ERROR_CODE_UNKNOWN = 4000;
	public static final int ERROR_CODE_HAS_NOT_INTERNET = 4001;
	public static final int ERROR_CODE_NETWORD_EXCEPTION = 4002;
	public static final int ERROR_CODE_RESOURCE_NOT_FOUND = 4003;
	
	private String download_url = "";
	private int size = 0;
	private String savePath;
	private String fileName = "";
	private int progress = 0;
	private int speed = 0;
	private int transferred = 0;
	private int state = STATE_INIT;
	private int errorCode = 0;
	
	
	public DownloadInfo(){
		
	}
	public DownloadInfo(String url,String savePath){
		this.download_url = url;
		this.savePath = savePath;
		// Takes the text after the last slash, so "a/b/c.zip" gives "c.zip"; with no slash,
		// lastIndexOf returns -1, the start becomes 0 and the whole URL is the name.
		String fileName = download_url.substring(download_url.lastIndexOf("/") + 1);
		this.setFileName(fileName);
	}
	public String getDownloadUrl() {
		return download_url;
	}

	public void setDownloadUrl(String download_url) {
		this.download_url = download_url;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getFileName() {
		return fileName;
	}

	public DownloadInfo setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	public int getProgress() {
		return progress;
	}

	public DownloadInfo setProgress(int progress) {
		this.progress = progress;
		return this;
	}

	public String getSavePath() {
		// Joins directory and file name with no separator, so savePath must end with one: "dl/"
		// plus "c.zip" gives "dl/c.zip".
		return savePath + fileName;
	}

	public DownloadInfo setSavePath(String savePath) {
		this.savePath = savePath;
		return this;
	}

	public int getSize() {
		return size;
	}

	public DownloadInfo setSize(int size) {
		this.size = size;
		return this;
	}

	public int getSpeed() {
		return speed;
	}

	public DownloadInfo setSpeed(int speed) {
		this.speed = speed;
		return this;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTransferred() {
		return transferred;
	}

	public DownloadInfo setTransferred(int transferred) {
		// Adds to the stored total rather than replacing it: calls with 100 and then 50 leave 150.
		this.transferred += transferred;
		return this;
	}
	
}
