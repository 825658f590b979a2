/*
 * The upload steps of the server protocol, which DefaultProcessor chains through its dispatch
 * method.
 */
package com.youku.upload.core;

public interface ISteps {
	public abstract void login();

	public abstract void refresh_token();

	public abstract void create();

	public abstract void create_file();

	public abstract void new_slice();

	public abstract void upload_slice();

	public abstract void check();

	public abstract void commit();

	public abstract void cancel();

}
