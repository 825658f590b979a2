/*
 * Static helpers with no shared state: a default title stamped with the current minute, a
 * single-frame grab through MediaMetadataRetriever, and a file-size formatter. getUploadPath and
 * getVideoDir return the same title as defaultTitle.
 */
package com.youku.paike.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传用的小工具：新上传任务的默认标题、视频某一时刻的缩略图、文件大小的显示。
 */
public class UploadPathUtils {

	/**
	 * 没有填标题时用的标题：拍摄（上传）时间，如“视频 2014-05-20 18:30”。
	 */
	public static String defaultTitle(Context context) {
		// The timestamp has minute precision, so titles made within the same minute are identical.
		return "视频 " + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** 编辑界面新建上传任务时的标题（同 defaultTitle） */
	public static String getUploadPath(Context context) {
		return defaultTitle(context);
	}

	/** 本地视频列表新建上传任务时的标题（同 defaultTitle） */
	public static String getVideoDir(Context context) {
		return defaultTitle(context);
	}

	/**
	 * 视频在 timeMs 毫秒处的一帧（取不到时为 null）。
	 */
	public static Bitmap createThumbnail(String videoPath, int timeMs) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// Converts milliseconds to microseconds; 1500 ms becomes 1,500,000 µs. Multiplying by
			// a long keeps large times from overflowing int. The frame returned is the sync frame
			// at or before that time.
			return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// The finally block releases the retriever on every path: when a frame was
				// returned and when an exception was caught.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 文件大小的显示：不到 1M 时按 K，否则按 M（一位小数），如 2.5M。
	 */
	public static String formatFileSize(long bytes) {
		// Sizes below 1 MiB are shown in K, larger ones in M: 512,000 bytes gives "500.0K" and
		// 2,621,440 bytes gives "2.5M". Locale.US keeps a dot as the decimal separator.
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", bytes / 1024f);
		}
		return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
	}
}
