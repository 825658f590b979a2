package com.youku.paike.widget;

/**
 * Wheel adapter over an array: each item shows as its toString, cut to maxLength characters
 * when maxLength is above 0.
 */
public class ArrayWheelAdapter<T> implements WheelView.WheelAdapter {

	private final T[] mItems;
	private final int mMaxLength;

	public ArrayWheelAdapter(T[] items, int maxLength) {
		mItems = items;
		mMaxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= mItems.length || mItems[index] == null) {
			return null;
		}
		String text = mItems[index].toString();
		if (mMaxLength > 0 && text.length() > mMaxLength) {
			text = text.substring(0, mMaxLength);
		}
		return text;
	}
}
