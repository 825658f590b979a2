package com.youku.player.base;

/**
 * Stand-in for the video player SDK's player (the real SDK can't be had here). It plays nothing:
 * it keeps which video it was asked to play and shows it on its YoukuPlayerView.
 */
public class YoukuPlayer {

	private final YoukuPlayerView mView;
	private String mVideoId;
	private boolean mLocal;
	private boolean mPlaying;

	YoukuPlayer(YoukuPlayerView view) {
		mView = view;
	}

	/** Plays an online video by its id. */
	public void playVideo(String vid) {
		play(vid, false);
	}

	/** Plays a cached (local) video by its id. */
	public void playLocalVideo(String vid) {
		play(vid, true);
	}

	private void play(String vid, boolean local) {
		mVideoId = vid;
		mLocal = local;
		mPlaying = true;
		mView.showState();
	}

	void pause() {
		if (mPlaying) {
			mPlaying = false;
			mView.showState();
		}
	}

	void resume() {
		if (mVideoId != null && !mPlaying) {
			mPlaying = true;
			mView.showState();
		}
	}

	void release() {
		mPlaying = false;
		mView.showState();
	}

	/** The id last asked for, or null before any play call. */
	public String getVideoId() {
		return mVideoId;
	}

	public boolean isLocal() {
		return mLocal;
	}

	public boolean isPlaying() {
		return mPlaying;
	}
}
