/*
 * Parses an LRC lyrics file into LyricLine entries. The constructor reads the file as UTF-8 line
 * by line, parseLine turns each leading time tag into one entry, and the list is then sorted by
 * start time. indexAt depends on that order to find the line being sung, and lines read before an
 * I/O error are kept.
 */
package com.youku.paike.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC 歌词文件：每行 "[mm:ss.xx]文字"，一行可带几个时间。按开始时间排好序。
 */
public class Lyric {

	/**
	 * The groups are minutes, seconds, and an optional fraction after a dot or colon; tags such as
	 * [ar:...] have no digits and never match.
	 */
	private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private final List<LyricLine> mLines = new ArrayList<LyricLine>();

	/** 读取歌词文件；读不了时没有歌词行 */
	public Lyric(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Collections.sort is stable, so entries with equal times keep their order in the file.
		Collections.sort(mLines, new Comparator<LyricLine>() {
			@Override
			public int compare(LyricLine a, LyricLine b) {
				return a.getStartTime() < b.getStartTime() ? -1 : a.getStartTime() == b.getStartTime() ? 0 : 1;
			}
		});
	}

	private void parseLine(String line) {
		Matcher matcher = TIME.matcher(line);
		List<Long> times = new ArrayList<Long>();
		int end = 0;
		// Only tags chained from the start of the line count, so [00:12.50][01:02]Hi gives entries
		// at 12500 and 62000 ms, both with the text Hi. A line with no leading tag adds nothing.
		while (matcher.find() && matcher.start() == end) {
			long millis = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
			String fraction = matcher.group(3);
			if (fraction != null) {
				// 小数部分按位数换成毫秒：.5 为 500，.25 为 250，.125 为 125
				millis += Math.round(Long.parseLong(fraction) * Math.pow(10, 3 - fraction.length()));
			}
			times.add(millis);
			end = matcher.end();
		}
		String text = line.substring(end).trim();
		for (Long time : times) {
			mLines.add(new LyricLine(time, text));
		}
	}

	public List<LyricLine> getLines() {
		return mLines;
	}

	/** time（毫秒）时正在唱的那一行的下标；在第一行之前或没有歌词时为 -1 */
	public int indexAt(long time) {
		int index = -1;
		for (int i = 0; i < mLines.size(); i++) {
			// Keeps the last start at or before time in the sorted list: with starts 0, 5000 and
			// 9000, a time of 6000 gives 1.
			if (mLines.get(i).getStartTime() <= time) {
				index = i;
			} else {
				break;
			}
		}
		return index;
	}
}
