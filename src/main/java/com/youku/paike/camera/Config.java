/*
 * Holds one global debug flag that turns camera debug logging on.
 */
package com.youku.paike.camera;

public class Config {
	
	/** Debug 模式开关 */
	public static boolean DEBUG_MODE_OPENED = true;
}
