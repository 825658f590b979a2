package com.youku.paike.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A pull header a screen places itself (in its list's header) and hands to
 * PullToRefreshListView.setMoniterHeaderView: it shows one of its three texts for the pull,
 * release and refreshing states, with a spinner while refreshing.
 */
public class PullRefreshHeader extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mText;
	private String mPullText;
	private String mReleaseText;
	private String mLoadingText;

	public PullRefreshHeader(Context context, String pullText, String releaseText, String loadingText) {
		this(context, (AttributeSet) null);
		mPullText = pullText;
		mReleaseText = releaseText;
		mLoadingText = loadingText;
		setState(PullToRefreshBase.STATE_PULL_TO_REFRESH);
	}

	public PullRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		addView(mProgress);
		mText = new TextView(context);
		addView(mText);
	}

	/** Shows the text and spinner of a PullToRefreshBase state. */
	public void setState(int state) {
		switch (state) {
			case PullToRefreshBase.STATE_REFRESHING:
				mText.setText(mLoadingText);
				mProgress.setVisibility(View.VISIBLE);
				break;
			case PullToRefreshBase.STATE_RELEASE_TO_REFRESH:
				mText.setText(mReleaseText);
				mProgress.setVisibility(View.GONE);
				break;
			default:
				mText.setText(mPullText);
				mProgress.setVisibility(View.GONE);
				break;
		}
	}
}
