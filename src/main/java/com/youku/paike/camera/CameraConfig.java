/*
 * Plain holder for camera options: flash, lens choice and filter.
 */
package com.youku.paike.camera;

public class CameraConfig {
	public boolean flash;
	public boolean frontCamera;
	public CameraConstant.Filter filter;
}
