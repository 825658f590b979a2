package com.youku.upload;

/**
 * 上传通知（布局 R.layout.notify）中的控件
 */
public class UploadConfig {
	// 标题
	public static final int R_ID_1 = R.id.notify_text;
	// 状态文字
	public static final int R_ID_2 = R.id.notify_state;
	// 速度
	public static final int R_ID_3 = R.id.notify_speed;
	// 进度条
	public static final int R_ID_4 = R.id.notify_processbar;
}
