/*
 * Stand-in for the native live-stream player (com.youku.mediaplayer, a native library that can't be
 * had here). It plays nothing: it keeps the source, surface and state it was given and tells its
 * handler, as the native player does, when it is ready to prepare (what 1) and prepared (what 2),
 * so HePlusPlayer's start sequence runs.
 */
package com.youku.mediaplayer;

import android.os.Handler;
import android.view.Surface;

public class MediaPlayer {
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARED = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_STOPPED = 4;
	private static final int STATE_RELEASED = 5;

	private String mSource;
	private Surface mSurface;
	private Handler mHandler;
	private int mState = STATE_IDLE;

	public void init() {
		mState = STATE_IDLE;
	}

	public void setSource(String url) {
		mSource = url;
		mState = STATE_IDLE;
		notifyReadyToPrepare();
	}

	public void initWindow(Surface surface) {
		mSurface = surface;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
		notifyReadyToPrepare();
	}

	public void prepare(boolean async) {
		if (mSource == null || mState == STATE_RELEASED) {
			return;
		}
		mState = STATE_PREPARED;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
	}

	public void start() {
		if (mState != STATE_RELEASED && mSource != null) {
			mState = STATE_STARTED;
		}
	}

	public void pause() {
		if (mState == STATE_STARTED) {
			mState = STATE_PAUSED;
		}
	}

	public void stop() {
		if (mState != STATE_RELEASED) {
			mState = STATE_STOPPED;
		}
	}

	public void releae() {
		mState = STATE_RELEASED;
		mHandler = null;
		mSurface = null;
	}

	public String getSource() {
		return mSource;
	}

	public int getState() {
		return mState;
	}

	private void notifyReadyToPrepare() {
		if (mHandler != null && mSource != null && mState == STATE_IDLE) {
			mHandler.sendEmptyMessage(1);
		}
	}
}
