/*
 * Each constant fixes its parameter in the constructor; BY_VOTE, the only one, sends 3.
 */
package com.youku.paike.types;

/**
 * 活动视频的排序方式，getValue() 是接口用的排序参数。
 */
public enum SortType {
	BY_VOTE(3);

	private final int mValue;

	private SortType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
