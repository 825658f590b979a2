/*
 * Callbacks a processor uses to report an upload; DefaultProcessor sends prepare, start, progress,
 * speed, then success, exception, pause or cancel, and onFinished at the end.
 */
package com.youku.upload.core;

import org.json.JSONObject;

@SuppressWarnings("unused")
public interface IListener {
	public abstract void onPrepare();

	public abstract void onStart();

	public abstract void onProgress(int progress);

	public abstract void onSpeed(int speed);

	public abstract void onPause();

	public abstract void onException(JSONObject jsonObject);

	public abstract void onCancel(JSONObject jsonObject);

	/**
	 * 上传成功时
	 * 
	 * @param jsonObject
	 *            jsonObject.getString("video_id");
	 */
	public abstract void onSuccess(JSONObject jsonObject);

	public abstract void onFinished();

}
