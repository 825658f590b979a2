/*
 * Plays everything through the system player: a path beginning with the playlist header is
 * replaced by the address of its first segment before it is opened, and any other path goes to the
 * system player unchanged.
 */
package com.youku.uplayer;

import android.text.TextUtils;

import java.io.IOException;

/**
 * UVideoView 使用的播放器：所有视频都由系统播放器（OriginalMediaPlayer）播放，其余方法与
 * MediaPlayer 相同，也像它一样抛出 IOException 等异常。
 */
public class MediaPlayerProxy extends OriginalMediaPlayer {
	/** PlayData.getUrl 拼出的播放列表文本以此开头 */
	private static final String PLAYLIST_HEADER = "#PLSEXTM3U";

	public MediaPlayerProxy() {
		super();
	}

	/**
	 * 设置视频源。path 可以是文件路径、网络地址，或 PlayData.getUrl 拼出的播放列表文本；
	 * 系统播放器读不了这种文本，只播放列表里的第一段。
	 *
	 * @param isLive 直播流，系统播放器按普通地址打开
	 */
	@Override
	public void setDataSource(String path, boolean isLive) throws IOException {
		// The path is upper-cased before the check, so the header matches in any letter case.
		if (path != null && path.toUpperCase().startsWith(PLAYLIST_HEADER)) {
			String first = firstSegment(path);
			if (first == null) {
				throw new IOException("no segment in playlist");
			}
			path = first;
		}
		setDataSource(path);
	}

	/**
	 * 是否正由 uplayer 原生播放器播放：没有这个原生库，总是系统播放器
	 */
	public boolean isRuningUplayer() {
		return false;
	}

	/** 播放列表中第一行不以 # 开头的文本就是第一段的地址 */
	private static String firstSegment(String playlist) {
		// Lines are split on newlines and trimmed, so for a playlist whose lines are the header,
		// "#EXTINF:7" and "a.mp4", the result is "a.mp4".
		for (String line : playlist.split("\n")) {
			line = line.trim();
			if (!TextUtils.isEmpty(line) && !line.startsWith("#")) {
				return line;
			}
		}
		return null;
	}
}
