/*
 * Static helpers that check camera hardware through PackageManager features and the camera facing
 * info, and log under one tag. They also decide whether recording can start: isShootEnviromentOk
 * checks the requested camera feature, then the SD card, then its free space. It stops at the
 * first check that fails and shows a matching toast.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

public class CameraUtil {

	/***************** Camera 设备硬件支持检测功能 ********************/
	
	/** 当前设备是否有可拍摄的相机设备。<br> */
	public static boolean checkCameraHardware(Context context) {
		return checkCameraHardware(context, false);
	}
	
	/** 当前设备是否有指定可拍摄的相机设备。<br> 是否需要前置相机功能：<code>false</code>：后置，<code>true</code>： 前置摄像头 */
	public static boolean checkCameraHardware(Context context,
			boolean isFrontCamera) {
		if (isFrontCamera) {
			return context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FRONT);
		} else {
			return context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA);
		}
	}

	/** 判断当前设备是否有闪光灯支持。 */
	public static boolean checkFlashLightHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	/** 判断当前设备是否有自动聚焦功能支持。 */
	public static boolean checkAutoFocusHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}
	
	/** 判断当前设备是否可以在前后摄像机之间切换。<br>
	 * 只要存在前置摄像头即视为支持。  */
	public static boolean isCameraSwitchSupported() {
		boolean support = false;
		int frontCameraIndex = -1;
		// Any camera reporting front facing makes the result true; the index found is only
		// compared with -1.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontCameraIndex = i;
			}
		}
		if (frontCameraIndex >= 0) {
			support = true;
		}
		return support;
	}
	
	
	public static void L(String message) {
		// A null message is logged as an empty string under the tag "Camera".
		Log.i("Camera", message == null ? "" : message);
	}
	
	
	/** 当前是否满足拍摄环境要求； */
	public static boolean isShootEnviromentOk(Context context){
		return isShootEnviromentOk(context, false);
	}
	/** 当前是否满足拍摄环境要求；<br> 可指定 前置或后置相机；  */
	public static boolean isShootEnviromentOk(Context context, boolean isFrontCamera){
		boolean ok = false;
		// Checks stop at the first failure; ok becomes true only when the camera, the SD card and
		// at least 100 MB of free space all pass.
		if(!checkCameraHardware(context, isFrontCamera)) {
			Toast.makeText(context, R.string.camera_tips_not_support, Toast.LENGTH_SHORT).show();
		} else if(!YoukuUtil.checkSDCard()) {
			Toast.makeText(context, R.string.camera_tips_no_sdcard, Toast.LENGTH_SHORT).show();
		} else {
			// SD卡存储 检测
			long[] sdcardInfo = YoukuUtil.getSDCardMemory();
			long SDCARD_MIN_STAPACE = 100; //sd卡最小空间 (M)
			// Index 1 is taken as available bytes, and integer division gives whole megabytes.
			// Example: 104857599 bytes becomes 99, which fails the 100 MB minimum.
			long SDCARD_MIN_STAPACE_ = sdcardInfo[1] / 1024 / 1024;
			if(Config.DEBUG_MODE_OPENED){
				L("sdcard 可用存储空间 (M)：" + SDCARD_MIN_STAPACE_);
			}
			if (SDCARD_MIN_STAPACE_ < SDCARD_MIN_STAPACE) {
				Toast.makeText(context, R.string.camera_tips_sdcard_storage_lack, Toast.LENGTH_SHORT).show();
			} else {
				ok = true;
			}
		}
		return ok;
	}
	
}
