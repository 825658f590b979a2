package com.youku.player.base;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Stand-in for the video player SDK's player manager (the real SDK can't be had here). The page
 * subclasses it, hands it to YoukuPlayerView.initialize and forwards its lifecycle to it; the view
 * then reports the ready player through onInitializationSuccess. The stand-in switches the view
 * between its small and full screen layouts on a configuration change and pauses, resumes and
 * releases the player with the page.
 */
public abstract class YoukuBasePlayerManager {

	protected final Activity mActivity;
	private YoukuPlayerView mPlayerView;
	private YoukuPlayer mPlayer;

	public YoukuBasePlayerManager(Activity activity) {
		mActivity = activity;
	}

	public abstract void setPadHorizontalLayout();

	public abstract void onSmallscreenListener();

	public abstract void onFullscreenListener();

	public abstract void onInitializationSuccess(YoukuPlayer player);

	/** Called by YoukuPlayerView.initialize once the player is ready. */
	void onPlayerReady(YoukuPlayerView view, YoukuPlayer player) {
		mPlayerView = view;
		mPlayer = player;
		onInitializationSuccess(player);
	}

	/** The real SDK adds its control plugins here; the stand-in view shows the video id itself. */
	public void addPlugins() {
	}

	public void onCreate() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (mPlayerView == null)
			return;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mPlayerView.goFullScreen();
			onFullscreenListener();
		} else {
			mPlayerView.goSmallScreen();
			onSmallscreenListener();
		}
	}

	public void onStart() {
	}

	public void onResume() {
		if (mPlayer != null)
			mPlayer.resume();
	}

	public void onPause() {
		if (mPlayer != null)
			mPlayer.pause();
	}

	public void onBackPressed() {
	}

	public void onLowMemory() {
	}

	public void onDestroy() {
		if (mPlayer != null)
			mPlayer.release();
	}
}
