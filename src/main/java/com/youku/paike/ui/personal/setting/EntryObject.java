/*
 * Holds the immutable contents of one settings row: up to three texts and two flags saying whether
 * an arrow and a check box are shown.
 */
package com.youku.paike.ui.personal.setting;

/**
 * The texts and controls that EntryLayout.update shows in a settings row.
 */
public class EntryObject {
	private final String mLeftText;
	private final String mCenterText;
	private final String mRightText;
	private final boolean mShowArrow;
	private final boolean mShowCheckBox;

	/**
	 * All five values are fixed here. To show a row in a different state, build a new EntryObject.
	 */
	public EntryObject(String leftText, String centerText, String rightText, boolean showArrow, boolean showCheckBox) {
		mLeftText = leftText;
		mCenterText = centerText;
		mRightText = rightText;
		mShowArrow = showArrow;
		mShowCheckBox = showCheckBox;
	}

	public String getLeftText() {
		return mLeftText;
	}

	public String getCenterText() {
		return mCenterText;
	}

	public String getRightText() {
		return mRightText;
	}

	public boolean isShowArrow() {
		return mShowArrow;
	}

	public boolean isShowCheckBox() {
		return mShowCheckBox;
	}
}
