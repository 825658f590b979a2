/*
 * Provides player helpers through one shared instance: clearing login state, listing which
 * qualities the current video offers, and switching quality. changeVideoQuality first refreshes
 * the shared supportedQualities list through getSupportedVideoQuality, then maps an accepted
 * VideoQuality to the integer code passed to the media player delegate. Both quality methods
 * require the activity's mediaPlayerDelegate and its videoInfo to be non-null.
 */
package com.youku.player;

import android.content.Context;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.ui.interf.IBasePlayerManager;
import com.youku.player.util.MediaPlayerProxyUtil;

import java.util.ArrayList;
import java.util.List;

public class ApiBaseManager {
	
	private final static String TAG = ApiBaseManager.class.getSimpleName();
	
	private static ApiBaseManager ins;
	
	/**
	 * Holds the last result of getSupportedVideoQuality; changeVideoQuality refreshes it before it
	 * tests membership.
	 */
	private List<VideoQuality> supportedQualities = new ArrayList<VideoQuality>();

	/**
	 * Created on the first call and returned unchanged on every later call.
	 */
	public static ApiBaseManager getInstance(){
		if(ins == null){
			ins = new ApiBaseManager();
		}
		return ins;
	}

	/**
	 * 处理用户登出
	 * 
	 * @param context
	 */
	public static void doLogout(Context context) {
		Logger.d(TAG, "LOG OUT");
		// Clears the in-memory login fields, their saved preferences and the API parameters
		// together, so later requests carry no cookie or user id.
		YoukuPlayerConfiguration.COOKIE = "";
		YoukuPlayerConfiguration.isLogined = false;
		YoukuPlayerConfiguration.userName = "";
		YoukuPlayerConfiguration.userId = "";
		YoukuPlayerConfiguration.savePreference("isLogined", false);
		YoukuPlayerConfiguration.savePreference("userName", "");
		YoukuPlayerConfiguration.savePreference("uid", "");
		YoukuPlayerConfiguration.savePreference("cookie", "");
		YoukuPlayerConfiguration.apiServiceParamsInfo.setCookie("");
		YoukuPlayerConfiguration.apiServiceParamsInfo.setLogin(false);
		YoukuPlayerConfiguration.apiServiceParamsInfo.setUserId("");
		Toast.makeText(context, "已退出登陆", Toast.LENGTH_SHORT).show();
	}

	public static String getLoginUser() {
		return YoukuPlayerConfiguration.userName;
	}

	public int changeVideoQuality(VideoQuality quality, IBasePlayerManager activity) {
		// A null activity fails this instanceof test and raises ClassCastException.
		if (!(activity instanceof IBasePlayerManager)) {
			throw new ClassCastException("参数activity必须继承自YoukuBasePlayerActivity");
		}
		if (!isVideoInfoDataValid(activity)) {
			throw new IllegalArgumentException("无效视频");
		}
		// The quality list is rebuilt for the player's current video before each check.
		getSupportedVideoQuality(activity);
		// Returns 1 once the switch is requested; an unoffered quality returns 0 and leaves
		// playback unchanged.
		if(supportedQualities.contains(quality)){
			int intQ = getIntegerVideoQ(quality);
			Logger.d(TAG, "SELECT Q: " + quality);
			activity.mediaPlayerDelegate.changeVideoQuality(intQ);
			return 1;
		}else{
			return 0; // not support
		}
	}

	/**
	 * 将应用常量的视频质量转换成接口使用的带常量
	 * 
	 * @param quality
	 * @return
	 */
	private int getIntegerVideoQ(VideoQuality quality) {
		// STANDARD and any value not matched below keep 2; for example, P1080 maps to 4, SUPER to
		// 0 and HIGHT to 1.
		int intQ = 2;
		if (quality == VideoQuality.SUPER) {
			intQ = 0;
		} else if (quality == VideoQuality.HIGHT) {
			intQ = 1;
		} else if (quality == VideoQuality.STANDARD) {
			// 标清保持默认值
		} else if (quality == VideoQuality.P1080) {
			intQ = 4;
		}

		return intQ;
	}

	public List<VideoQuality> getSupportedVideoQuality(IBasePlayerManager activity) {
		Logger.d(TAG, "getSupportedVideoQuality()");
		List<VideoQuality> qualities = new ArrayList<VideoQuality>();
		// An invalid video info also raises ClassCastException here, unlike the
		// IllegalArgumentException in changeVideoQuality.
		if (!(activity instanceof IBasePlayerManager) || !isVideoInfoDataValid(activity)) {
			throw new ClassCastException("参数activity必须继承自YoukuBasePlayerActivity");
		}
		VideoUrlInfo info = activity.mediaPlayerDelegate.videoInfo;
		Logger.d(TAG, "quality video info: " + info);
		// Qualities are added from highest to lowest, so the list is ordered P1080, SUPER, HIGHT,
		// STANDARD.
		if ((info.getvSegHd3() != null && info.getvSegHd3().size() > 0) && MediaPlayerProxyUtil.isHD2Supported()) {
			// 1080P
			qualities.add(VideoQuality.P1080);
			Logger.d(TAG, "support: 1080p");
		}
		// Either HD2 segments or an HD2 playlist qualifies, but isHD2Supported must also hold;
		// with only m3u8HD2 set and HD2 unsupported, SUPER is omitted.
		if ((info.getvSegHd2() != null && info.getvSegHd2().size() > 0 || info.m3u8HD2 != null)
				&& MediaPlayerProxyUtil.isHD2Supported()) {
			// 超清
			qualities.add(VideoQuality.SUPER);
			Logger.d(TAG, "support: 超清");
		}
		if ((info.getvSegMp4() != null && info.getvSegMp4().size() > 0) || info.m3u8HD != null) {
			// 高清
			qualities.add(VideoQuality.HIGHT);
			Logger.d(TAG, "support: 高清");
		}
		if ((info.getvSegFlv() != null && info.getvSegFlv().size() > 0) || info.m3u8SD != null) {
			// 标清
			qualities.add(VideoQuality.STANDARD);
			Logger.d(TAG, "support: 标清");
		}
		// The field is refilled in place, while the caller receives the separate local list.
		supportedQualities.clear();
		supportedQualities.addAll(qualities);
		Logger.d(TAG, "SUPPORT QUALITIES: " + supportedQualities);

		return qualities;
	}



	/**
	 * 检查视频信息对象有效性
	 * 
	 * @param activity
	 * @return
	 */
	private boolean isVideoInfoDataValid(IBasePlayerManager activity) {
		boolean valid = activity.mediaPlayerDelegate != null && activity.mediaPlayerDelegate.videoInfo != null;
		Logger.d(TAG, "isVideoInfoDataValid(): " + valid);
		return valid;
	}

}
