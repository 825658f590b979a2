package com.youku.paike.main;

/**
 * Extra keys of Intents that start ActivityTabMain.
 */
public class TabConstants {
	/** int extra: the MainTab to show */
	public static final String KEY_TAB = "key_tab";
}
