/*
 * Keeps one lazily created singleton that owns at most one MediaRecorder at a time. start ends any
 * current recording and then sets up a new one, and stop finalises and releases it. release also
 * drops the singleton, so the next getInstance builds a fresh one.
 */
package com.youku.paike.videoedit.mix;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录旁白：start(path) 从麦克风录到 path（AAC），stop() 结束这一段；setVolume 记下旁白混进视频时的音量（0..1）。
 */
public class AudioMixer {

	private static AudioMixer sInstance;

	private MediaRecorder mRecorder;
	private float mLeftVolume = 0.5f;
	private float mRightVolume = 0.5f;

	public static synchronized AudioMixer getInstance() {
		if (sInstance == null) {
			sInstance = new AudioMixer();
		}
		return sInstance;
	}

	/** 开始录一段，录不了时返回 false */
	public synchronized boolean start(String path) {
		// Ends and releases any earlier recording first, so a second start without a stop closes
		// the previous file.
		stop();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, output format, encoder and file, then
			// prepare before start; a call out of order throws and lands in the catch below.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// This point is reached only on failure; releasing and nulling the recorder lets a later
		// stop() skip it.
		mRecorder.release();
		mRecorder = null;
		return false;
	}

	/** 结束正在录的一段 */
	public synchronized void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 没录到数据时 stop 会抛出
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void setVolume(float left, float right) {
		mLeftVolume = left;
		mRightVolume = right;
	}

	/** 停止录音并放掉录音器，下次 getInstance() 重新建 */
	public synchronized void release() {
		stop();
		// Clears the singleton only if it is still this object.
		if (sInstance == this) {
			sInstance = null;
		}
	}
}
