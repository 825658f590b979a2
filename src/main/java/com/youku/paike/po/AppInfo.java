/*
 * Plain holder for an app offered for download: name, icon URL, size, description and download
 * URL, plus a public isLoading flag that starts false and is read and written directly.
 */
package com.youku.paike.po;

public class AppInfo {

	/** app 名称*/
	private String appName;
	/** app 图标*/
	private String appPicUrl;

	/**
	 * Size is kept as a string, so no arithmetic or unit conversion happens here.
	 */
	private String appSize;
	private String appExplain;
	private String download_url;
	
	//该app是否正在下载,默认为false
	public boolean isLoading ;

	public String getAppExplain() {
		return appExplain;
	}
	public String getAppName() {
		return appName;
	}
	public String getAppPicUrl() {
		return appPicUrl;
	}
	public String getAppSize() {
		return appSize;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setAppExplain(String appExplain) {
		this.appExplain = appExplain;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppPicUrl(String appPicUrl) {
		this.appPicUrl = appPicUrl;
	}
	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
}
