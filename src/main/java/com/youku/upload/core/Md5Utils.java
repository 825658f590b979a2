/*
 * Computes MD5 digests as lowercase hex, either by streaming a file in 64 KB chunks or by hashing
 * a byte array in one call. Both log and return null when hashing fails. toHex masks each byte
 * with 0xff so a negative byte prints as two digits; for example, -1 becomes ff.
 */
package com.youku.upload.core;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件、数据的 MD5（小写十六进制）
 */
public class Md5Utils {

	/**
	 * 文件内容的 MD5，读取失败时返回 null
	 */
	public static String compute(String filePath) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			FileInputStream fis = new FileInputStream(filePath);
			try {
				byte[] buffer = new byte[64 * 1024];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				// Closing in finally releases the file even when a read throws.
				fis.close();
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			SyncNetUtil.exception(e);
		} catch (NoSuchAlgorithmException e) {
			SyncNetUtil.exception(e);
		}
		return null;
	}

	public static String compute(byte[] data) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			SyncNetUtil.exception(e);
		}
		return null;
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
