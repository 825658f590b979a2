package com.youku.paike.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 上传用的工具：文件和字符串的MD5、按文件名取媒体库里的视频缩略图.
 */
public class UploadUtil {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
			sb.append(HEX_DIGITS[b & 0xf]);
		}
		return sb.toString();
	}

	/** 字符串(UTF-8)的MD5，32位小写 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 文件内容的MD5，32位小写；读不了文件时返回null */
	public static String getFileMD5String(String filePath) {
		InputStream is = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 媒体库里名为fileName的视频的缩略图，没有时返回null */
	public static Bitmap loadThumbnail(Context context, String fileName) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = null;
		try {
			c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID },
					MediaStore.Video.Media.DISPLAY_NAME + "=?",
					new String[] { fileName }, null);
			if (c == null || !c.moveToFirst())
				return null;
			long id = c.getLong(0);
			return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
					MediaStore.Video.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}
}
