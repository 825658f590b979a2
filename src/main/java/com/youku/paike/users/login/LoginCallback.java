package com.youku.paike.users.login;

/**
 * 第三方授权界面报告授权结果的回调。
 */
public interface LoginCallback {

	/** 网页授权的结果 */
	void onAuthResult(AuthState state);

	/** SDK 授权的状态变化 */
	void onStateChanged(AuthState state);
}
