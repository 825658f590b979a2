package com.youku.paike.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the native library "videocut" that jni.VideoCliper loads (libvideocut.so is not
 * available here). It is a Robolectric shadow of VideoCliper, given to the tests that need it with
 * {@code @Config(shadows = ShadowVideoCliper.class)}; as a shadow, VideoCliper is instrumented, so
 * its System.loadLibrary is a no-op and its native methods come here.
 *
 * getDuration reads the length of an MP4/QuickTime file from its movie header (moov/mvhd), in
 * milliseconds, and returns -1 for a file it can't read, as the library does. clip does not cut:
 * it returns -1, the error code the old upload screen shows after its "clip failed" text.
 */
@Implements(VideoCliper.class)
public class ShadowVideoCliper {

	@Implementation
	protected static int clip(String infile, String outfile, int starttime, int endtime) {
		return -1;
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
