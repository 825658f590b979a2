/*
 * A downloadable material file: DownloadInfo plus an id, a numeric type and an expected MD5. Error
 * codes 4004 and 4005 continue the parent's 4000 to 4003 range for archive and checksum failures.
 */
package com.youku.paike.material.po;

import com.youku.paike.material.MaterialConfig;
import com.youku.paike.material.download.DownloadInfo;

public class DownloadItem extends DownloadInfo {

	public static final int ERROR_CODE_GUNZIP_ERROR = 4004;//下载文件时压缩包异常
	public static final int ERROR_CODE_MD5_ERROR = 4005; //下载文件时MD5校验错误	
	private String id;// 文件ID
	private int type;// 文件类型
	private String md5;

	public DownloadItem() {
	}

	public DownloadItem(String id, int type) {
		super();
		this.id = id;
		this.type = type;
		// Sets only the directory; the file name and download URL stay empty, so getSavePath
		// returns just MaterialConfig.DOWNLOAD_PATH until setFileName is called.
		setSavePath(MaterialConfig.DOWNLOAD_PATH);
	}

	public String getId() {
		return id;
	}

	public String getMd5() {
		return md5;
	}

	public int getType() {
		return type;
	}

	/**
	 * 下载文件ID
	 * 
	 * @param id
	 * @return
	 */
	public DownloadItem setId(String id) {
		this.id = id;
		return this;
	}

	/**
	 * MD5
	 * 
	 * @param md5
	 * @return
	 */
	public DownloadItem setMd5(String md5) {
		this.md5 = md5;
		return this;
	}

	public DownloadItem setType(int type) {
		this.type = type;
		return this;
	}
}
