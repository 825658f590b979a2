/*
 * Delegates string and file MD5 to two library helpers and looks up a video's mini thumbnail in
 * the media store by its display name. The cursor is closed on every path, including failures.
 */
package com.youku.paike.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.youku.androidlib.utils.YkUtils;
import com.youku.upload.core.Md5Utils;

/**
 * 上传用的工具：文件和字符串的MD5、按文件名取媒体库里的视频缩略图.
 */
public class UploadUtil {
	/** 字符串(UTF-8)的MD5，32位小写 */
	public static String md5(String s) {
		return YkUtils.md5(s);
	}

	/** 文件内容的MD5，32位小写；读不了文件时返回null */
	public static String getFileMD5String(String filePath) {
		return Md5Utils.compute(filePath);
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
			// A null or empty cursor means no video has that name; with several matches the first
			// row returned wins, since no sort order is given.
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
