package com.youku.paike.videoinfo;

/**
 * UVideoView 加载视频时的回调，由承载它的 FUVideoView 实现
 */
public interface LoadingListener {
	/** 开始打开视频源 */
	void onStartLoading();

	/** 重试次数用完，视频仍然打不开 */
	void onRetryExhausted();

	void showLoadingIndicator();

	void hideLoadingIndicator();
}
