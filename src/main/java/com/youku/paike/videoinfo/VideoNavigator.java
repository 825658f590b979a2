/*
 * Builds the intent that opens the video detail screen for one video id and starts it from any
 * kind of Context.
 */
package com.youku.paike.videoinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 打开视频详情页播放一个视频。
 */
public class VideoNavigator {

	private VideoNavigator() {
	}

	/** 打开视频 vid 的详情页（ActivityVideoInfo） */
	public static void playVideo(Context context, String vid) {
		Intent intent = new Intent(context, ActivityVideoInfo.class);
		intent.putExtra(ExtraKeys.VIDEO_ID, vid);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
		// such as a service or the application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
