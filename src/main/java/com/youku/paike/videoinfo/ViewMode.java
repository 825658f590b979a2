package com.youku.paike.videoinfo;

/**
 * 详情页的查看方式：决定底部菜单的内容和删除确认框
 */
public enum ViewMode {
	/** 别人的视频 */
	NORMAL,
	/** 自己上传的视频 */
	MY_VIDEO,
	/** 自己转发的动态 */
	MY_STATUS
}
