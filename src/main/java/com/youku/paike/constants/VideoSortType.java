/*
 * Enumerates video list orderings; the only constant, BY_HOT, carries the integer 2.
 */
package com.youku.paike.constants;

/**
 * 视频列表的排序方式，getValue() 是接口用的排序参数。
 */
public enum VideoSortType {
	BY_HOT(2);

	private final int mValue;

	private VideoSortType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
