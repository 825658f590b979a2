/*
 * Writes one AVI file through static state that the calls share. nativeStartRecord truncates the
 * file and writes the header with zero counts. Each accepted frame or audio buffer is then
 * appended as a 00dc or 01wb chunk, while its index entry collects in memory. nativeStopRecord
 * appends idx1, rewrites the header with the final counts and patches the RIFF and movi sizes. The
 * rewrite fits over the first header because every header field has a fixed width. The YUV format
 * in effect at nativeStartRecord fixes the size each frame is zero-padded or cut to.
 * nativeStartMix reports through postEventFromNative, reached by reflection.
 */
package com.youku.paike.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the native library "audioeditor" that jni.MediaMixer loads (libaudioeditor.so is
 * not available here). It is a Robolectric shadow of MediaMixer, registered in
 * src/test/resources/robolectric.properties; as a shadow, MediaMixer is instrumented, so its
 * System.loadLibrary is a no-op and its native methods come here.
 *
 * Only the recording calls the 8-second camera makes are implemented: the frames (in the
 * setYUVFormat format) and the 16-bit PCM audio (44100 Hz, setAudioChannel channels) fed between
 * startRecord and stopRecord, less what arrives while paused, are written unencoded into an AVI
 * file (RIFF, with an idx1 index) at the given path. The rotation (setRotation) and the bit rate
 * are not applied.
 *
 * The sound mixing (startMix) is not rebuilt: its plain stand-in writes the video to the output
 * with its sound unchanged (nothing when both are the same file), whatever music, shares and
 * voice-over it is given, then posts completion to the mixer last set up, or the error when the
 * video can't be read or written. Other unshadowed native methods return nothing.
 */
@Implements(MediaMixer.class)
public class ShadowMediaMixer {
	private static final int SAMPLE_RATE = 44100;
	private static final String[] FOURCC = { "YV12", "NV12", "NV21", "RGBA" };

	private static int sYuvFormat = MediaMixer.FMT_YUV_NV21;
	private static int sAudioChannels = 1;

	private static RandomAccessFile sFile;
	private static boolean sPaused;
	private static int sWidth, sHeight, sFrameRate, sFrameSize;
	private static int sVideoFrames;
	private static long sAudioBytes;
	private static long sMoviOffset;
	private static ByteArrayOutputStream sIndex;

	/** 原生库发消息用的 MediaMixer 弱引用（MediaMixer 构造时交来） */
	private static Object sMixer;

	@Implementation
	protected static synchronized void nativeSetup(Object mixer) {
		sMixer = mixer;
	}

	/** 视频原样（声音不变）写到输出，再发完成；视频读不了或写不出时发错误 */
	@Implementation
	protected static void nativeStartMix(String strVideoPath, String strAudioPath, int nAudioVol, int nVolume,
			int nOutMix, String strOutPath, String strRecordParams) {
		int what = 0x0001; // MSG_MIX_COMPLETED
		try {
			File video = new File(strVideoPath);
			File out = new File(strOutPath);
			if (!video.isFile()) {
				throw new IOException("can't read " + strVideoPath);
			}
			if (!video.getCanonicalFile().equals(out.getCanonicalFile())) {
				Files.copy(video.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			e.printStackTrace();
			what = 1000; // MSG_MIX_ERROR
		}
		Object mixer;
		synchronized (ShadowMediaMixer.class) {
			mixer = sMixer;
		}
		try {
			Method post = MediaMixer.class.getDeclaredMethod("postEventFromNative", Object.class, int.class, int.class,
					int.class);
			post.setAccessible(true);
			post.invoke(null, mixer, what, 0, 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static synchronized void nativeSetYUVFormat(int fmt) {
		sYuvFormat = fmt;
	}

	@Implementation
	protected static synchronized void nativeSetAudioChannel(int channel) {
		sAudioChannels = channel;
	}

	/** 一帧音频的字节数：1024 个 16 位样本 */
	@Implementation
	protected static synchronized int nativeGetAudioFrameSize() {
		return 1024 * 2 * sAudioChannels;
	}

	@Implementation
	protected static synchronized void nativeStartRecord(String ofile, int width, int height, int bitrate,
			int framerate) {
		close();
		try {
			sFile = new RandomAccessFile(ofile, "rw");
			sFile.setLength(0);
			sWidth = width;
			sHeight = height;
			sFrameRate = framerate > 0 ? framerate : 1;
			sFrameSize = sYuvFormat == MediaMixer.FMT_YUV_RGBA ? width * height * 4 : width * height * 3 / 2;
			sVideoFrames = 0;
			sAudioBytes = 0;
			sPaused = false;
			sIndex = new ByteArrayOutputStream();
			writeHeader();
		} catch (IOException e) {
			e.printStackTrace();
			sFile = null;
		}
	}

	@Implementation
	protected static synchronized void nativePauseRecord() {
		sPaused = true;
	}

	@Implementation
	protected static synchronized void nativeResumeRecord() {
		sPaused = false;
	}

	@Implementation
	protected static synchronized void nativePutImage(byte[] image) {
		if (sFile != null && !sPaused && image != null) {
			byte[] frame = new byte[sFrameSize];
			System.arraycopy(image, 0, frame, 0, Math.min(image.length, sFrameSize));
			writeChunk("00dc", frame, frame.length);
			sVideoFrames++;
		}
	}

	@Implementation
	protected static synchronized void nativePutAudio(byte[] bytes, int length) {
		if (sFile != null && !sPaused && bytes != null && length > 0) {
			writeChunk("01wb", bytes, Math.min(length, bytes.length));
			sAudioBytes += Math.min(length, bytes.length);
		}
	}

	@Implementation
	protected static synchronized void nativeStopRecord() {
		if (sFile == null) {
			return;
		}
		try {
			byte[] index = sIndex.toByteArray();
			long moviEnd = sFile.length();
			sFile.seek(moviEnd);
			sFile.write(fourcc("idx1"));
			sFile.write(le32(index.length));
			sFile.write(index);
			long end = sFile.length();
			writeHeader();
			patch(4, end - 8);
			patch(sMoviOffset - 4, moviEnd - sMoviOffset);
		} catch (IOException e) {
			e.printStackTrace();
		}
		close();
	}

	@Implementation
	protected static synchronized void nativeDestroy() {
		close();
	}

	@Resetter
	public static synchronized void reset() {
		close();
		sMixer = null;
		sYuvFormat = MediaMixer.FMT_YUV_NV21;
		sAudioChannels = 1;
	}

	private static void close() {
		if (sFile != null) {
			try {
				sFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sFile = null;
		}
	}

	private static void writeChunk(String id, byte[] data, int length) {
		try {
			long pos = sFile.length();
			sFile.seek(pos);
			sFile.write(fourcc(id));
			sFile.write(le32(length));
			sFile.write(data, 0, length);
			if (length % 2 == 1) {
				sFile.write(0);
			}
			sIndex.write(fourcc(id));
			sIndex.write(le32(0x10));
			sIndex.write(le32((int) (pos - sMoviOffset)));
			sIndex.write(le32(length));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** RIFF/AVI 头（hdrl 和 movi 的开头），停止时以最终的帧数和长度重写一遍 */
	private static void writeHeader() throws IOException {
		int blockAlign = 2 * sAudioChannels;
		boolean rgba = sYuvFormat == MediaMixer.FMT_YUV_RGBA;
		ByteArrayOutputStream avih = new ByteArrayOutputStream();
		avih.write(le32(1000000 / sFrameRate));
		avih.write(le32(sFrameSize * sFrameRate + SAMPLE_RATE * blockAlign));
		avih.write(le32(0));
		avih.write(le32(0x10)); // AVIF_HASINDEX
		avih.write(le32(sVideoFrames));
		avih.write(le32(0));
		avih.write(le32(2));
		avih.write(le32(sFrameSize));
		avih.write(le32(sWidth));
		avih.write(le32(sHeight));
		avih.write(new byte[16]);

		ByteArrayOutputStream vstrh = new ByteArrayOutputStream();
		vstrh.write(fourcc("vids"));
		vstrh.write(fourcc(FOURCC[Math.max(0, Math.min(3, sYuvFormat))]));
		vstrh.write(le32(0));
		vstrh.write(le32(0));
		vstrh.write(le32(0));
		vstrh.write(le32(1));
		vstrh.write(le32(sFrameRate));
		vstrh.write(le32(0));
		vstrh.write(le32(sVideoFrames));
		vstrh.write(le32(sFrameSize));
		vstrh.write(le32(-1));
		vstrh.write(le32(0));
		vstrh.write(le16(0));
		vstrh.write(le16(0));
		vstrh.write(le16(sWidth));
		vstrh.write(le16(sHeight));

		ByteArrayOutputStream vstrf = new ByteArrayOutputStream();
		vstrf.write(le32(40));
		vstrf.write(le32(sWidth));
		vstrf.write(le32(sHeight));
		vstrf.write(le16(1));
		vstrf.write(le16(rgba ? 32 : 12));
		vstrf.write(fourcc(FOURCC[Math.max(0, Math.min(3, sYuvFormat))]));
		vstrf.write(le32(sFrameSize));
		vstrf.write(new byte[16]);

		ByteArrayOutputStream astrh = new ByteArrayOutputStream();
		astrh.write(fourcc("auds"));
		astrh.write(le32(0));
		astrh.write(le32(0));
		astrh.write(le32(0));
		astrh.write(le32(0));
		astrh.write(le32(blockAlign));
		astrh.write(le32(SAMPLE_RATE * blockAlign));
		astrh.write(le32(0));
		astrh.write(le32((int) (sAudioBytes / blockAlign)));
		astrh.write(le32(nativeGetAudioFrameSize()));
		astrh.write(le32(-1));
		astrh.write(le32(blockAlign));
		astrh.write(new byte[8]);

		ByteArrayOutputStream astrf = new ByteArrayOutputStream();
		astrf.write(le16(1)); // PCM
		astrf.write(le16(sAudioChannels));
		astrf.write(le32(SAMPLE_RATE));
		astrf.write(le32(SAMPLE_RATE * blockAlign));
		astrf.write(le16(blockAlign));
		astrf.write(le16(16));

		ByteArrayOutputStream vstrl = list("strl", chunk("strh", vstrh), chunk("strf", vstrf));
		ByteArrayOutputStream astrl = list("strl", chunk("strh", astrh), chunk("strf", astrf));
		ByteArrayOutputStream hdrl = list("hdrl", chunk("avih", avih), vstrl, astrl);

		ByteArrayOutputStream head = new ByteArrayOutputStream();
		head.write(fourcc("RIFF"));
		head.write(le32(0));
		head.write(fourcc("AVI "));
		hdrl.writeTo(head);
		head.write(fourcc("LIST"));
		head.write(le32(4));
		head.write(fourcc("movi"));
		sFile.seek(0);
		sFile.write(head.toByteArray());
		// 索引中的偏移从 "movi" 标记算起
		sMoviOffset = head.size() - 4;
	}

	private static ByteArrayOutputStream chunk(String id, ByteArrayOutputStream data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(fourcc(id));
		out.write(le32(data.size()));
		data.writeTo(out);
		return out;
	}

	private static ByteArrayOutputStream list(String type, ByteArrayOutputStream... items) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(fourcc(type));
		for (ByteArrayOutputStream item : items) {
			item.writeTo(body);
		}
		return chunk("LIST", body);
	}

	private static void patch(long offset, long value) throws IOException {
		sFile.seek(offset);
		sFile.write(le32((int) value));
	}

	private static byte[] fourcc(String s) {
		return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
	}

	private static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static byte[] le16(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}
}
