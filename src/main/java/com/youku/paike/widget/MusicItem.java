package com.youku.paike.widget;

import android.content.res.Resources;

import com.youku.paike.R;

/**
 * One choice of a HorizontalScrollWidget: an icon above a title, its size and margins, and the
 * music track it stands for (none for the local-music and no-music choices).
 */
public class MusicItem {

	private static final int DEFAULT_WIDTH_DP = 64;
	private static final int DEFAULT_MARGIN_DP = 4;

	private int mId;
	private int mIconResId;
	private int mTitleResId;
	private int mTextColorResId = R.color.music_item_text;
	private int mWidth;
	private int mLeftMargin;
	private int mRightMargin;
	private Object mMusicTrack;

	/** Gives the item the usual width, margins and text colours of the music strip. */
	public void applyDefaults() {
		float density = Resources.getSystem().getDisplayMetrics().density;
		mWidth = (int) (DEFAULT_WIDTH_DP * density);
		mLeftMargin = (int) (DEFAULT_MARGIN_DP * density);
		mRightMargin = (int) (DEFAULT_MARGIN_DP * density);
		mTextColorResId = R.color.music_item_text;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
	}

	public int getIconResId() {
		return mIconResId;
	}

	public void setIconResource(int resId) {
		mIconResId = resId;
	}

	/** The title's string resource. */
	public int getTitle() {
		return mTitleResId;
	}

	public void setTitleResource(int resId) {
		mTitleResId = resId;
	}

	/** The colour state list of the title (normal and selected). */
	public int getTextColorResId() {
		return mTextColorResId;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getLeftMargin() {
		return mLeftMargin;
	}

	public int getRightMargin() {
		return mRightMargin;
	}

	/** The track this item plays, as the screen that fills the strip gave it; null for none. */
	public Object getMusicTrack() {
		return mMusicTrack;
	}

	public void setMusicTrack(Object track) {
		mMusicTrack = track;
	}
}
