package com.youku.paike.videoinfo;

/**
 * 播放器视图通知所在界面的回调：全屏时隐藏其它视图、退出全屏时恢复、点播放时问界面是否在本界面播放。
 */
public interface VideoViewCallback {

	/** 进入全屏：隐藏播放器以外的视图 */
	void videoHideView();

	/** 退出全屏：恢复隐藏的视图 */
	void videoRestoreView();

	/** 点了播放；返回 true 表示就在播放器里播放 */
	boolean videoPlayClick();
}
