package com.youku.paike.main;

/**
 * The tabs of the main screen, in their order. An Intent to ActivityTabMain carries one of these
 * under TabConstants.KEY_TAB to open that tab.
 */
public class MainTab {
	public static final int HOME = 0;
	public static final int SQUARE = 1;
}
