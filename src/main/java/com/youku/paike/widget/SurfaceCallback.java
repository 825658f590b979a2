package com.youku.paike.widget;

import android.view.SurfaceHolder;

/**
 * Surface callback of a CutVideoView or a VideoView: the player opens once the surface exists,
 * starts when a start was asked for and the surface has the video's size, and is released with
 * the surface.
 */
public class SurfaceCallback implements SurfaceHolder.Callback {

	private final CutVideoView mCutVideoView;
	private final VideoView mVideoView;

	public SurfaceCallback(CutVideoView view) {
		mCutVideoView = view;
		mVideoView = null;
	}

	public SurfaceCallback(VideoView view) {
		mCutVideoView = null;
		mVideoView = view;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCutVideoView != null) {
			mCutVideoView.surfaceHolder = holder;
			mCutVideoView.openVideo();
		} else {
			mVideoView.surfaceHolder = holder;
			mVideoView.openVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// State 3 is the playing state that start() asks for.
		if (mCutVideoView != null) {
			CutVideoView view = mCutVideoView;
			view.surfaceWidth = width;
			view.surfaceHeight = height;
			boolean sizeFits = view.videoWidth == width && view.videoHeight == height;
			if (view.mediaPlayer != null && view.targetState == 3 && sizeFits) {
				if (view.currentSeekWhenPrepared != 0) {
					view.seekTo(view.currentSeekWhenPrepared);
				}
				view.start();
			}
		} else {
			VideoView view = mVideoView;
			boolean sizeFits = view.videoWidth == width && view.videoHeight == height;
			if (view.mediaPlayer != null && view.targetState == 3 && sizeFits) {
				if (view.seekWhenPrepared != 0) {
					view.seekTo(view.seekWhenPrepared);
				}
				view.start();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCutVideoView != null) {
			mCutVideoView.surfaceHolder = null;
			if (mCutVideoView.mediaController != null) {
				mCutVideoView.mediaController.hide();
			}
			mCutVideoView.releasePlayer(true);
		} else {
			mVideoView.surfaceHolder = null;
			if (mVideoView.mediaController != null) {
				mVideoView.mediaController.hide();
			}
			mVideoView.releasePlayer(true);
		}
	}
}
