/*
 * Records mono 16-bit PCM audio at 44100 Hz from the microphone and passes each chunk to
 * MediaMixer.putAudio. The constructor sizes the buffer, checks that AudioRecord initialized, and
 * starts a background thread that begins capturing at once. start() and stop() only toggle whether
 * the chunks that are read get forwarded. release() ends the thread's loop, and the thread then
 * stops and releases the AudioRecord, so the order is: construct, start/stop as needed, then
 * release.
 */
package com.youku.paike.camera.camera8s;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.youku.paike.jni.MediaMixer;

import java.io.FileNotFoundException;

public class AudioRecorder {
	/**音频硬件配置信息*/
	//设置音频采样率
	private static final int SAMPLE_RATE_IN_HZ = 44100;
	//设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
	public static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	//音频数据格式:PCM 16位每个样本
	private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	//实例化AudioRecord
	private AudioRecord mAudioRecord;
	//定义缓冲区大小
	private int mMinBufferSize;
	
	/**音频录制控制变量*/
	//音频录制线程
	private AudioRecorderRunnable mAudioRecordRunnable;
	//是否在录音
	private volatile boolean mRecording = false;
	//音频帧计数器
	public int audioFrameCount = 0;
	//录音缓冲区大小
	public static int AUDIO_SIZE = 4608;
	
	/**
	 * Any exception here, including the init-failure exception thrown below, is caught and
	 * rethrown as "record prepard failed", so callers only see that message.
	 */
	public AudioRecorder() throws AudioRecorderException {
		try {
			mMinBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,CHANNEL_CONFIG, AUDIO_FORMAT);
			// The buffer is raised to at least AUDIO_SIZE so each read of AUDIO_SIZE bytes fits;
			// for example, a platform minimum of 3584 becomes 4608.
			if(mMinBufferSize < AUDIO_SIZE){
				mMinBufferSize = AUDIO_SIZE;
			}
			//实例化AudioRecord
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT,mMinBufferSize);
			if(mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED){
				mAudioRecord.release();
				throw new AudioRecorderException("AudioRecorder >> record init failed");
			}
			//音频录制线程
			mAudioRecordRunnable = new AudioRecorderRunnable(mMinBufferSize);
			// running must be true before the thread starts, or the loop would exit at once.
			mAudioRecordRunnable.setRunning(true);
			new Thread(mAudioRecordRunnable).start();
		} catch (Exception e) {
			e.printStackTrace();
			throw new AudioRecorderException("AudioRecorder >> record prepard failed");
		}
	}
	
	//开始录音
	public synchronized void start(){
		mRecording = true;
	}
	
	//停止录音
	public synchronized void stop(){
		mRecording = false;
	}
	
	//释放资源
	public synchronized void release(){
		mRecording = false;
		mAudioRecordRunnable.setRunning(false);
	}
	
	/* package */final class AudioRecorderRunnable implements Runnable{

		private byte[] buffer = null;
		private int bufferSize = 0;

		private volatile boolean running = false;

		public AudioRecorderRunnable (int bufferSize) throws FileNotFoundException{
			this.bufferSize = bufferSize;
			this.buffer = new byte[this.bufferSize];
		}

		@Override
		public void run() {
			mAudioRecord.startRecording();// 开始录音
			while (running) {
				if (mRecording) {
					try {
						int readSize = mAudioRecord.read(buffer, 0, AUDIO_SIZE); // read audio data
						// The counter is never reset by stop() or start(), so only the very first
						// chunk after construction is dropped.
						audioFrameCount++;
						//丢弃第一帧音频
						if(audioFrameCount != 1){
							MediaMixer.putAudio(buffer, readSize);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after release() clears running.
			mAudioRecord.stop();// 录音结束
			mAudioRecord.release();// 释放资源
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

	}
	
	/* package */final class AudioRecorderException extends Exception{
		public AudioRecorderException(String detailMessage) {
			super(detailMessage);
		}

	}
}
