/*
 * Holds one file's bytes together with the form field name and file name used to upload it; only
 * the content type can change after construction.
 */
package com.youku.paike.po;

/**
 * 表单上传的一个文件：文件内容、表单字段名、文件名和内容类型（默认 application/octet-stream）。
 */
public class FormFile {

	/**
	 * Kept by reference, so changing the caller's array changes what gets uploaded.
	 */
	private final byte[] mData;
	private final String mParameterName;
	private final String mFileName;
	/**
	 * Used unless setContentType replaces it.
	 */
	private String mContentType = "application/octet-stream";

	public FormFile(byte[] data, String parameterName, String fileName) {
		mData = data;
		mParameterName = parameterName;
		mFileName = fileName;
	}

	public byte[] getData() {
		return mData;
	}

	public String getParameterName() {
		return mParameterName;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String contentType) {
		mContentType = contentType;
	}
}
