package com.youku.paike.videoinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 打开视频详情页播放一个视频。
 */
public class VideoNavigator {

	/** 视频详情页（按类名启动，不用把详情页和它用到的界面都拉进调用方） */
	static final String VIDEO_INFO_SCREEN = "com.youku.paike.videoinfo.ActivityVideoInfo";

	private VideoNavigator() {
	}

	/** 打开视频 vid 的详情页 */
	public static void playVideo(Context context, String vid) {
		Intent intent = new Intent();
		intent.setClassName(context, VIDEO_INFO_SCREEN);
		intent.putExtra(ExtraKeys.VIDEO_ID, vid);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
