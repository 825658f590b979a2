package com.youku.paike.jni;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Stand-in for the native library "videocut" that jni.VideoCliper loads (libvideocut.so is not
 * available here). It is a Robolectric shadow of VideoCliper, given to the tests that need it with
 * {@code @Config(shadows = ShadowVideoCliper.class)}; as a shadow, VideoCliper is instrumented, so
 * its System.loadLibrary is a no-op and its native methods come here.
 *
 * getDuration reads the length of an MP4/QuickTime file from its movie header (moov/mvhd), in
 * milliseconds, and returns -1 for a file it can't read, as the library does. clip cuts an
 * MP4/QuickTime file with mp4parser: each track keeps its samples from starttime to endtime
 * (milliseconds), all starting at the sync sample at or before starttime (the earliest of the
 * tracks' own, so sound and picture stay together), written to outfile. It returns 0, or -1 (the
 * error code the old upload screen shows after its "clip failed" text) for a file it can't read
 * or cut, which leaves no outfile behind.
 */
@Implements(VideoCliper.class)
public class ShadowVideoCliper {

	@Implementation
	protected static int clip(String infile, String outfile, int starttime, int endtime) {
		Movie movie = null;
		try {
			movie = MovieCreator.build(infile);
			if (movie.getTracks().isEmpty()) {
				throw new IOException("no tracks in " + infile);
			}
			// 各轨道从同一时刻开始：starttime 前（含）各轨道最近的同步样本里最早的那个
			long start = starttime;
			for (Track track : movie.getTracks()) {
				start = Math.min(start, syncTimeBefore(track, starttime));
			}
			Movie cut = new Movie();
			for (Track track : movie.getTracks()) {
				cut.addTrack(cut(track, start, endtime));
			}
			FileOutputStream out = new FileOutputStream(outfile);
			try {
				new DefaultMp4Builder().build(cut).writeContainer(out.getChannel());
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			new File(outfile).delete();
			return -1;
		} finally {
			if (movie != null) {
				for (Track track : movie.getTracks()) {
					try {
						track.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** 轨道里 millis 前（含）最近的同步样本的时刻（毫秒）；没有同步样本表时每个样本都是同步的 */
	private static long syncTimeBefore(Track track, long millis) {
		long[] durations = track.getSampleDurations();
		long[] syncSamples = track.getSyncSamples();
		long timescale = track.getTrackMetaData().getTimescale();
		long time = 0;
		long found = 0;
		for (int i = 0; i < durations.length && time * 1000 / timescale <= millis; i++) {
			// 同步样本表里的序号从 1 开始
			if (syncSamples == null || Arrays.binarySearch(syncSamples, i + 1) >= 0) {
				found = time * 1000 / timescale;
			}
			time += durations[i];
		}
		return found;
	}

	/** 轨道里起点在 [start, end)（毫秒）内的样本 */
	private static Track cut(Track track, long start, long end) {
		long[] durations = track.getSampleDurations();
		long timescale = track.getTrackMetaData().getTimescale();
		int from = -1;
		int to = durations.length;
		long time = 0;
		for (int i = 0; i < durations.length; i++) {
			long millis = time * 1000 / timescale;
			if (millis >= end) {
				to = i;
				break;
			}
			if (from < 0 && millis >= start) {
				from = i;
			}
			time += durations[i];
		}
		return new ClippedTrack(track, from < 0 ? to : from, to);
	}

	@Implementation
	protected static int getDuration(String infile) {
		if (infile == null) {
			return -1;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(infile, "r");
			long moov = findBox(file, 0, file.length(), "moov");
			if (moov < 0) {
				return -1;
			}
			long moovEnd = moov + boxSize(file, moov);
			long mvhd = findBox(file, moov + 8, moovEnd, "mvhd");
			if (mvhd < 0) {
				return -1;
			}
			file.seek(mvhd + 8);
			int version = file.readUnsignedByte();
			file.skipBytes(3);
			long timescale;
			long duration;
			if (version == 1) {
				file.skipBytes(16);
				timescale = file.readInt() & 0xffffffffL;
				duration = file.readLong();
			} else {
				file.skipBytes(8);
				timescale = file.readInt() & 0xffffffffL;
				duration = file.readInt() & 0xffffffffL;
			}
			if (timescale == 0) {
				return -1;
			}
			return (int) (duration * 1000 / timescale);
		} catch (IOException e) {
			return -1;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 在 [start, end) 内按顺序找某类型的盒子，返回其起点，找不到为 -1 */
	private static long findBox(RandomAccessFile file, long start, long end, String type) throws IOException {
		long pos = start;
		while (pos + 8 <= end) {
			long size = boxSize(file, pos);
			file.seek(pos + 4);
			byte[] name = new byte[4];
			file.readFully(name);
			if (type.equals(new String(name, "US-ASCII"))) {
				return pos;
			}
			if (size < 8) {
				return -1;
			}
			pos += size;
		}
		return -1;
	}

	/** 盒子长度：32 位长度，为 1 时是其后的 64 位长度，为 0 时到文件末尾 */
	private static long boxSize(RandomAccessFile file, long pos) throws IOException {
		file.seek(pos);
		long size = file.readInt() & 0xffffffffL;
		if (size == 1) {
			file.seek(pos + 8);
			size = file.readLong();
		} else if (size == 0) {
			size = file.length() - pos;
		}
		return size;
	}
}
