package com.youku.paike.camera;

import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Camera control contract: flash, zoom, focus, filter, camera switch, quality switch, preview and
 * recording. Quality and filter values come from CameraConstant.
 */
public interface ICamera {

	/**
	 * 设置 控制相机闪光灯模式；
	 */
	public boolean controlCameraFlash(boolean isFlashLigthOn);
	
	/**
	 * 设置相机缩放。<br>
	 * <code>progress</code>: 缩放级别。
	 * @see Camera.Parameters#getMaxZoom()
	 * @see Camera.Parameters#getZoomRatios()
	 */
	public boolean controlCameraZoom(int progress);
	
	/**
	 * 设置相机对焦区域；<br>
	 * <code>areas</code>：对焦区域；
	 * @see Camera.Parameters#getMaxNumFocusAreas()
	 * @see Camera.Parameters#setFocusAreas(java.util.List)
	 */
	public void controlCameraFocus(List<Rect> areas);
	
	/**
	 * 设置相机滤镜效果；<br>
	 * @param filter 滤镜效果
	 * @see  com.youku.paike.camera.CameraConstant.Filter
	 */
	public void controlCameraFilter(CameraConstant.Filter filter);
	
	/**
	 * 切换前后置摄像机
	 */
	public void controlCameraSwitch();

	/**
	 * 切换清晰度；<br>
	 * @param quality 待切换的清晰度
	 * @see  com.youku.paike.camera.CameraConstant.Quality
	 */
	public void controlQualitySwitch(CameraConstant.Quality quality);

	public void pauseRecord();

	public void startPreview(SurfaceHolder holder, CameraConstant.Quality quality);

	public void startRecord(CameraConstant.Oriention oriention);

	public void stopPreview();

	public void stopRecord();
	
	/////////////////////////////////    Live View Actions Callback     //////////////////////////////////////
	public static interface RecordStateCallback {
		/**
		 * Recording lifecycle callbacks. onRecordStop reports the output path, the duration and
		 * the recorded frame size.
		 */
		public void onRecordStart();
		
		public void onRecordStop(String recordPath, int duration, int width, int height);
		
		public void onRecordPause();
		
		public void onRecordError(int errorCode);
		
		public void onRecordPrepared();
	}
}
