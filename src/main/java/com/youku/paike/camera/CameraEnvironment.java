/*
 * Counts cameras with Camera.getNumberOfCameras and treats a RuntimeException as zero cameras, so
 * isAvailable is false both when none exist and when the query fails.
 */
package com.youku.paike.camera;

import android.hardware.Camera;

import com.youku.paike.R;

/**
 * 拍摄界面打开前的检查：这台设备有没有能用的摄像头。
 */
public class CameraEnvironment {

	/**
	 * 有摄像头时返回 true；没有时返回 false，showTip 为 true 时还提示用户。
	 */
	public static boolean isAvailable(boolean showTip) {
		int count = 0;
		try {
			count = Camera.getNumberOfCameras();
		} catch (RuntimeException e) {
			count = 0;
		}
		if (count <= 0 && showTip) {
			com.youku.paike.Youku.showToast(R.string.camera_exception);
		}
		return count > 0;
	}
}
