/*
 * Seven callbacks, none taking arguments, for the stages of a transfer: start, pause, progress
 * change, wait, finish, exception and cancel.
 */
package com.youku.paike.interfaces;

/**
 * 视图进度条接口.
 * 
 */
public interface UploadListener {

	public abstract void onStart();

	public abstract void onPause();

	public abstract void onProgressChange();

	public abstract void onFinish();

	public abstract void onException();

	public abstract void onCancel();
	
	public abstract void onWait();
	
}
