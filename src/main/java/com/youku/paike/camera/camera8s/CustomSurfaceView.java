/*
 * Ties an Android Camera to the life of this view's surface: creating the surface opens the camera
 * and starts the preview, and destroying it releases the camera. startPreview runs a fixed
 * sequence with subclass hooks for parameters and preview callbacks. Any failure in that sequence
 * releases the camera and reports cameraError to the listener. Switching cameras is a full stop,
 * flip and restart. Recording state lives in the RecordManager, which is also told which camera is
 * in use.
 */
package com.youku.paike.camera.camera8s;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.youku.paike.camera.CameraUtil;
import com.youku.paike.camera.RecordManager;

/**
 * 相机预览的 SurfaceView：Surface 建好时打开相机并预览，销毁时释放相机。
 * 子类设置相机参数和预览回调；是否在录制记在 recordManager 里。
 */
public abstract class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	protected Context context;
	protected SurfaceHolder holder;
	protected Camera camera;
	protected OnCameraListener listener;
	protected boolean isFrontCamera = false;
	protected RecordManager recordManager;

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		recordManager = new RecordManager(context);
		holder = getHolder();
		holder.addCallback(this);
		// The push-buffer type is required for camera preview surfaces on older Android versions
		// and is ignored on newer ones.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/** 相机打开后、设置参数前调用 */
	protected abstract void initParamAfaterInitCamera();

	protected abstract void setCameraParam();

	protected abstract void setCameraCallback();

	public void setOnCameraListener(OnCameraListener listener) {
		this.listener = listener;
	}

	public boolean isRecording() {
		return recordManager.isRecording();
	}

	public void setIsRecording(boolean isRecording) {
		recordManager.setIsRecording(isRecording);
	}

	public boolean isFrontCamera() {
		return isFrontCamera;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopPreview();
	}

	public void startPreview() {
		try {
			// With isFrontCamera set on a device that has no front camera, this returns null. The
			// null camera fails at setDisplayOrientation at the latest, which lands in the catch
			// below.
			camera = openCamera(isFrontCamera);
			initParamAfaterInitCamera();
			setCameraParam();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			setCameraCallback();
			// Starting the preview last means the display and callback are already in place before
			// the first frame.
			camera.startPreview();
			if (listener != null) {
				listener.startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			releaseCamera();
			if (listener != null) {
				listener.cameraError();
			}
		}
	}

	public void stopPreview() {
		// The listener hears stopPreview only when a camera was actually open.
		if (camera != null) {
			releaseCamera();
			if (listener != null) {
				listener.stopPreview();
			}
		}
	}

	private Camera openCamera(boolean front) {
		if (front) {
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					return Camera.open(i);
				}
			}
			return null;
		}
		return Camera.open();
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				// The callback is cleared first, so no frame reaches it once the camera is stopped
				// and released.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Set to null even if release throws, so later calls treat the camera as closed.
			camera = null;
		}
	}

	public void setPreviewCallbackNull() {
		if (camera != null) {
			camera.setPreviewCallback(null);
		}
	}

	public boolean isFlashOpened() {
		return camera != null && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
	}

	/** 后置摄像头开关闪光灯；状态真的变了才返回 true */
	public boolean controlCameraFlash(boolean isFlashOpened) {
		try {
			// All four checks must pass: flash hardware present, rear camera, camera open, and a
			// real change of state. Otherwise, or on any exception, the result is false.
			if (CameraUtil.checkFlashLightHardware(context) && !isFrontCamera && camera != null
					&& isFlashOpened != isFlashOpened()) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(isFlashOpened ? Camera.Parameters.FLASH_MODE_TORCH
						: Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 切换前后摄像头并重新预览 */
	public void controlCameraSwitch() {
		stopPreview();
		isFrontCamera = !isFrontCamera;
		recordManager.isFrontCamera(isFrontCamera);
		startPreview();
	}

	public interface OnCameraListener {
		public void startPreview();

		public void stopPreview();

		public void cameraError();
	}
}
