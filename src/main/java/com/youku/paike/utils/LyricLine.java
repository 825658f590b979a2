/*
 * Immutable pair of a start time in milliseconds and its lyric text, which Lyric creates and
 * sorts.
 */
package com.youku.paike.utils;

/**
 * 歌词的一行：开始时间（毫秒）和文字。
 */
public class LyricLine {

	private final long mStartTime;
	private final String mText;

	public LyricLine(long startTime, String text) {
		mStartTime = startTime;
		mText = text;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public String getText() {
		return mText;
	}
}
