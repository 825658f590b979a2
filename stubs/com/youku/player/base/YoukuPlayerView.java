package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the video player SDK's player view (the real SDK can't be had here). Inflated from
 * the page's layout; initialize() makes its YoukuPlayer and reports it to the manager. Instead of
 * video it shows, as text, which video the player was asked to play and whether it plays.
 */
public class YoukuPlayerView extends FrameLayout {

	private final TextView mText;
	private YoukuPlayer mPlayer;
	private ViewGroup.LayoutParams mSmallScreenParams;
	private ViewGroup.LayoutParams mFullScreenParams;

	public YoukuPlayerView(Context context) {
		this(context, null);
	}

	public YoukuPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mText = new TextView(context);
		mText.setTextColor(Color.WHITE);
		mText.setGravity(Gravity.CENTER);
		mText.setMinHeight((int) (180 * context.getResources().getDisplayMetrics().density));
		addView(mText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	public void setSmallScreenLayoutParams(ViewGroup.LayoutParams params) {
		mSmallScreenParams = params;
	}

	public void setFullScreenLayoutParams(ViewGroup.LayoutParams params) {
		mFullScreenParams = params;
	}

	/** Makes the player and hands it to the manager (onInitializationSuccess). */
	public void initialize(YoukuBasePlayerManager manager) {
		mPlayer = new YoukuPlayer(this);
		showState();
		manager.onPlayerReady(this, mPlayer);
	}

	void goFullScreen() {
		if (mFullScreenParams != null)
			setLayoutParams(mFullScreenParams);
	}

	void goSmallScreen() {
		if (mSmallScreenParams != null)
			setLayoutParams(mSmallScreenParams);
	}

	void showState() {
		String vid = mPlayer.getVideoId();
		if (vid == null) {
			mText.setText("等待播放");
		} else {
			mText.setText((mPlayer.isPlaying() ? "正在播放：" : "已暂停：") + (mPlayer.isLocal() ? "本地视频 " : "视频 ") + vid);
		}
	}

	/** The id of the video the player was last asked to play, or null. */
	public String getVideoId() {
		return mPlayer == null ? null : mPlayer.getVideoId();
	}

	/** The text the view shows. */
	public CharSequence getText() {
		return mText.getText();
	}
}
