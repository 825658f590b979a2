/*
 * Sends play events as GET requests without waiting for the result. Each begin is paired with its
 * end through a session id stored per vid in a static map. reportPlayCount creates a fresh UUID,
 * stores it under the vid and sends it. reportPlayProgress removes that id and sends it with the
 * end data, so each begin is matched by at most one end. Every access to the map synchronizes on
 * the map.
 */
package com.youku.paike;

import android.content.Context;

import com.youku.androidlib.utils.YkUtils;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.api.ApiConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 播放统计：开始播放时报一次播放（type=begin），停止或播完时报播放进度（type=end），发到统计接口
 * openapi-wireless/statis/vv，不等结果。同一个视频的开始和结束带同一个 sessionid。
 */
public final class PlayStats {

	private static final String PATH = "openapi-wireless/statis/vv";

	/** 每个视频最近一次开始播放的 sessionid */
	private static final Map<String, String> sSessions = new HashMap<String, String>();

	private PlayStats() {
	}

	/** 开始播放：code 是取播放地址的结果码，screenType 是播放时的屏幕方式 */
	public static void reportPlayCount(Context context, String vid, int code, int screenType) {
		String session = UUID.randomUUID().toString();
		synchronized (sSessions) {
			// A second begin for the same vid replaces the earlier session, so only the latest
			// play can be matched.
			sSessions.put(vid, session);
		}
		send("type=begin&sessionid=" + session + "&vid=" + YkUtils.URLEncoder(vid) + "&code=" + code
				+ "&screen=" + screenType);
	}

	/**
	 * 停止或播完：duration 是视频时长，complete 表示播完，start 和 position 是这次播放的起止位置
	 * （毫秒）。
	 */
	public static void reportPlayProgress(Context context, String vid, String ownerId, int duration,
			boolean complete, int code, int screenType, int start, int position) {
		String session;
		synchronized (sSessions) {
			session = sSessions.remove(vid);
		}
		// An end with no recorded begin, or a second end, still gets a fresh id, so it is sent
		// unpaired rather than dropped.
		if (session == null) {
			session = UUID.randomUUID().toString();
		}
		send("type=end&sessionid=" + session + "&vid=" + YkUtils.URLEncoder(vid) + "&uid="
				+ YkUtils.URLEncoder(ownerId) + "&duration=" + duration + "&complete=" + (complete ? 1 : 0)
				+ "&code=" + code + "&screen=" + screenType + "&start=" + start + "&position=" + position);
	}

	private static void send(String query) {
		new HttpRequestTask(ApiConfig.BASE_URL + PATH + "?" + query, new HttpRequestTask.RequestListener() {
			@Override
			public void onResponse(String response, Exception exception) {
				// 统计结果不影响播放，不处理
			}
		}).start();
	}
}
