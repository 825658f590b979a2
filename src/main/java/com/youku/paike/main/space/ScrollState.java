package com.youku.paike.main.space;

/**
 * 下方视频列表的滚动状态：atTop 为 true 时列表停在最顶上（这时向下拖动移动的是面板而不是列表）。
 */
public class ScrollState {

	public static boolean atTop = true;
}
