package com.youku.paike.videoinfo;

/**
 * 事件（用 EventBus 发出）：这个视频不在了（被删除），列表里显示它的地方把它拿掉。
 */
public class VideoIdEvent {
	/** 视频 id */
	public final String vid;

	public VideoIdEvent(String vid) {
		this.vid = vid;
	}
}
