/*
 * Sets the client credentials and forwards upload, pause and cancel calls to a processor, creating
 * a DefaultProcessor on first upload when none is set.
 */
package com.youku.upload.core;

@SuppressWarnings("unused")
public class Uploader {

	private IProcessor processor = null;

	/**
	 * The credentials are stored in static fields, so they are shared by every Uploader.
	 */
	public Uploader(String client_id, String client_secret) {
		Api.CLIENT_ID = client_id;
		Api.CLIENT_SECRET = client_secret;
	}

	public Uploader(String client_id, String client_secret, IProcessor processor) {
		this(client_id, client_secret);
		this.processor = processor;
	}

	/**
	 * upload
	 */
	public void upload(VideoInfo videoInfo, IListener listener) {
		// A null info or listener is ignored without any callback.
		if (videoInfo == null || listener == null)
			return;
		if (processor == null)
			processor = new DefaultProcessor();
		processor.addTask(videoInfo, listener);
	}

	/**
	 * Needs a processor, from upload or setProcessor, to be set first.
	 */
	public void pause() {
		processor.pauseTask();
	}

	public void cancel() {
		processor.cancelTask();
	}

	public Uploader setProcessor(IProcessor processor) {
		this.processor = processor;
		return this;
	}

	public IProcessor getProcessor() {
		return processor;
	}

	public Uploader setDebug(boolean debug) {
		// Static flag, so it affects every Uploader.
		Config.DEBUG = debug;
		return this;
	}
}
