/*
 * Message and error codes for camera preview and recording results, carried by a Handler that adds
 * no handling of its own. Message types come in pairs per operation, from 101/102 for preview
 * start to 401/402 for record stop, where an ending of 1 means success and 2 means failure. Error
 * codes are reused across operations, so -1 means default in every group and a code can only be
 * read together with its message type.
 */
package com.youku.paike.camera;

import android.os.Handler;
import android.os.Message;

public class CameraHandler extends Handler {
	public static final int MSG_TYPE_CAMERA_PREVIEW_START_SUCCESS = 101;
	public static final int MSG_TYPE_CAMERA_PREVIEW_START_FAILURE = 102;
	public static final int MSG_TYPE_CAMERA_PREVIEW_STOP_SUCCESS = 201;
	public static final int MSG_TYPE_CAMERA_PREVIEW_STOP_FAILURE = 202;

	public static final int MSG_TYPE_CAMERA_RECORD_START_SUCCESS = 301;
	public static final int MSG_TYPE_CAMERA_RECORD_START_FAILURE = 302;
	public static final int MSG_TYPE_CAMERA_RECORD_STOP_SUCCESS = 401;
	public static final int MSG_TYPE_CAMERA_RECORD_STOP_FAILURE = 402;
	
	public static final int ERROR_CAMERA_PREVIEW_START_DEFAULT = -1;
	public static final int ERROR_CAMERA_PREVIEW_START_SURFACE_HOLDER_NULL = -2;
	public static final int ERROR_CAMERA_PREVIEW_START_QUALITY_NULL = -3;
	public static final int ERROR_CAMERA_PREVIEW_START_IS_PREVIEWING = -4;
	public static final int ERROR_CAMERA_PREVIEW_START_CAMERA_NOT_FETCHED = -5;
	public static final int ERROR_CAMERA_PREVIEW_START_VIDEO_QUALITY_NOT_MATCH = -6;
	/**
	 * Positive, unlike the per-step codes, so a system error never collides with them.
	 */
	public static final int ERROR_CAMERA_PREVIEW_SYSTEM_ERROR = 1000;
	
	public static final int ERROR_CAMERA_PREVIEW_STOP_DEFAULT = -1;
	public static final int ERROR_CAMERA_PREVIEW_STOP_CAMERA_NOT_FETCHED = -2;
	public static final int ERROR_CAMERA_PREVIEW_STOP_NOT_PREVIEWING = -3;

	public static final int ERROR_CAMERA_RECORD_START_DEFAULT = -1;
	public static final int ERROR_CAMERA_RECORD_START_CAMERA_NOT_FETCHED = -2;
	public static final int ERROR_CAMERA_RECORD_START_IS_RECORDING = -3;
	public static final int ERROR_CAMERA_RECORD_START_VIDEO_QUALITY_NOT_MATCH = -4;
	public static final int ERROR_CAMERA_RECORD_START_STORAGE_MEDIA_UNMOUNTED = -5;
	public static final int ERROR_CAMERA_RECORD_START_STORAGE_FOLDER_NULL = -6;
	public static final int ERROR_CAMERA_RECORD_START_SURFACE_HOLDER_NULL = -7;
	public static final int ERROR_CAMERA_RECORD_SYSTEM_ERROR = 1001;
	
	public static final int ERROR_CAMERA_RECORD_STOP_DEFAULT = -1;
	public static final int ERROR_CAMERA_RECORD_STOP_MEDIARECORD_NULL = -2;
	public static final int ERROR_CAMERA_RECORD_STOP_NOT_RECORDING = -3;

	public static final int MSG_TYPE_CAMERA_PREVIEW_SIZE_COMMIT = 501;

	/**
	 * The no-argument constructor binds to the calling thread's Looper, so it must be created on a
	 * thread that has one, such as the main thread.
	 */
	public CameraHandler() {
		super();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
