/*
 * Entry point that starts, pauses or cancels one upload task.
 */
package com.youku.upload.core;

public interface IProcessor {
	public abstract void addTask(VideoInfo videoInfo, IListener listener);

	public abstract void pauseTask();

	public abstract void cancelTask();

}
