/*
 * Wraps a native library that mixes an audio file into a video at given volume levels and records
 * supplied frames and audio into a file. Loading the class loads the library and runs nativeInit
 * once. Each instance hands native code a weak reference to itself, and native code reports
 * completion, progress or errors back through postEventFromNative to that instance's listeners.
 * Mix control is per instance, while recording, frame and audio input, format settings and release
 * are static and not tied to any one instance.
 */
package com.youku.paike.jni;

import android.util.Log;

import java.lang.ref.WeakReference;

public class MediaMixer {
    public static final int FMT_YUV_YV12 = 0;
    public static final int FMT_YUV_NV12 = 1;
    public static final int FMT_YUV_NV21 = 2;
    public static final int FMT_YUV_RGBA = 3;

    static {
        // Runs once, on first use of the class. A load failure is not caught here, so class
        // initialisation fails and nativeInit never runs.
        System.loadLibrary("audioeditor");
        nativeInit();
    }

    public MediaMixer() {
        // Native code keeps this weak reference and passes it back to postEventFromNative, so
        // pending callbacks do not keep a discarded mixer alive.
        nativeSetup(new WeakReference<MediaMixer>(this));
    }

    public void startMix(String strVideoPath, String strAudioPath,
            float f_BGMusicPercent, float f_OriVolPercent, float f_OutPercent,
            String strOutPath, String strRecordParams) {
        // Each fraction becomes a fixed-point value in steps of 1/256, truncated toward zero. For
        // example, 0.5 gives 128, 1.0 gives 256, and 0.3 gives 76, because 76.8 is truncated.
        int BGMusic_percent = (int) (f_BGMusicPercent * 256);
        int OriVol_percent = (int) (f_OriVolPercent * 256);
        int Out_percent = (int) (f_OutPercent * 256);

        nativeStartMix(strVideoPath, strAudioPath,
                BGMusic_percent, OriVol_percent, Out_percent, strOutPath,
                strRecordParams);
    }

    public void stop() {
        nativeStopMix();
    }

    public static void release() {
        nativeDestroy();
    }

    // called from native by JNI
    @SuppressWarnings({
            "unused", "rawtypes"
    })
    private static void postEventFromNative(Object mrmuxer_ref, int what,
            int arg1, int arg2) {
        // The argument is the reference given to nativeSetup. get() returns null once the mixer
        // has been garbage collected, and the event is then dropped with a warning.
        MediaMixer muxer = (MediaMixer) ((WeakReference) mrmuxer_ref).get();
        if (muxer == null) {
            Log.w("muxer", "postEventFromNative can't find weak ref");
            return;
        }
        Log.i("BGMUSIC", "-------msg from native: " + what + "/" + arg1 + "/"
                + arg2);
        // Only these three codes reach a listener, and any other value of what is only logged.
        // Progress passes arg1 on, and an error passes both arg1 and arg2 to onError.
        switch (what) {
            case MediaMixer.MSG_MIX_COMPLETED:
                if (muxer.onCompleteListener != null)
                    muxer.onCompleteListener.onComplete();
                break;
            case MediaMixer.MSG_MIX_PROGRESS:
                if (muxer.onProgressListener != null)
                    muxer.onProgressListener.onUpdateProgress(arg1);
                break;
            case MediaMixer.MSG_MIX_ERROR:
                if (muxer.onErrorListener != null)
                    muxer.onErrorListener.onError(arg1, arg2);
                break;
        }
    }

    private static final int MSG_MIX_COMPLETED = 0x0001;
    private static final int MSG_MIX_PROGRESS = 0x0002;
    private static final int MSG_MIX_ERROR = 1000;
    private static final int MSG_MIX_ERROR_OPENOUTFILEFORBIDDEN = 101;
    private static final int MSG_MIX_ERROR_FORMATNOTSUPPORTCODEC = 102;

    /**
     * 视频录制
     */
    public static void startRecord(String ofile, int width, int height,
            int bitrate, int framerate) {
        nativeStartRecord(ofile, width, height, bitrate, framerate);
    }

    public static void pauseRecord() {
        nativePauseRecord();
    }

    public static void resumeRecord() {
        nativeResumeRecord();
    }

    public static void stopRecord() {
        nativeStopRecord();
    }

    public static void putImage(byte[] bmp) {
        nativePutImage(bmp);
    }

    public static void putAudio(byte[] buf, int length) {
        // length goes to native code unchanged alongside buf, and nothing here checks it against
        // buf.length.
        nativePutAudio(buf, length);
    }

    public static void setRotation(int rotation) {
        nativeSetRotation(rotation);
    }

    public static void setYUVFormat(int fmt) {
        nativeSetYUVFormat(fmt);
    }

    public static void setAudioChannel(int channel) {
        nativeSetAudioChannel(channel);
    }

    public static int getAudioFrameSize() {
        return nativeGetAudioFrameSize();
    }

    /**
     * These listener fields are plain references read by postEventFromNative. A null listener
     * means that kind of event is skipped.
     */
    private OnCompleteListener onCompleteListener = null;

    public interface OnCompleteListener {
        public abstract void onComplete();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    private OnErrorListener onErrorListener = null;

    public interface OnErrorListener {
        /**
         * Receives arg1 and arg2 of the native error event as error and op.
         */
        public abstract void onError(int error, int op);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    private OnProgressListener onProgressListener = null;

    public interface OnProgressListener {
        public abstract void onUpdateProgress(int percent);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
    }

    private native static void nativeInit() throws RuntimeException;

    private native static int nativeGetAudioFrameSize();

    private native static void nativeSetAudioChannel(int channel);

    private native static void nativeSetYUVFormat(int fmt);

    private native static void nativeSetRotation(int rotation);

    private native static void nativeSetup(Object mereader_this);

    private native static void nativeStartMix(String strVideoPath,
            String strAudioPath, int nAudioVol, int nVolume, int nOutMix,
            String strOutPath, String strRecordParams);

    private native static void nativeStopMix();

    private native static void nativePause();

    private native static void nativeResume();

    private native static void nativePutImage(byte[] image);

    private native static void nativePutAudio(byte[] bytes, int length);

    private native static void nativeDestroy();

    private native static void nativeStartRecord(String ofile, int width,
            int height, int bitrate, int framerate);

    private native static void nativePauseRecord();

    private native static void nativeResumeRecord();

    private native static void nativeStopRecord();
}
