/*
 * Static builders that append a path and query to the base address; ids are inserted as given,
 * with no encoding.
 */
package com.youku.paike.settings;

/**
 * 拼接各接口的地址，都以 ApiConfig.baseUrl 开头。
 */
public class ApiUrls {

	private static final String BASE = ApiConfig.baseUrl;

	/** 活动详情 */
	public static String getActivityInfoUrl(String activityId) {
		return BASE + "v1/activities/" + activityId;
	}

	/** 一个用户的全部好友 */
	public static String getUserUrl(String uid) {
		// getUserUrl("7") gives the base plus "v1/users/7/friends".
		return BASE + "v1/users/" + uid + "/friends";
	}

	/** 一个用户某个分组里的好友 */
	public static String getGroupUrl(String uid, String groupId) {
		return BASE + "v1/users/" + uid + "/groups/" + groupId + "/friends";
	}

	/** 直播间信息 */
	public static String roomInfoUrl(int roomId, int uid) {
		// Both ids are ints and go in as decimal digits: roomInfoUrl(12, 34) gives the base plus
		// "v1/live/room/info?room_id=12&xcid=34".
		return BASE + "v1/live/room/info?room_id=" + roomId + "&xcid=" + uid;
	}

	/** 直播里用户的资料 */
	public static String userInfoUrl(String uid) {
		return BASE + "v1/live/user/info?uid=" + uid;
	}

	/** 用户的钱包（余额） */
	public static String walletUrl(String uid) {
		return BASE + "v1/live/wallet?uid=" + uid;
	}

	/** 直播列表 */
	public static String userLive(String uid) {
		return BASE + "v1/live/list?uid=" + uid;
	}

	/** 好友分享的视频 */
	public static String friendShareVideoUrl(String uid) {
		return BASE + "v1/users/" + uid + "/friends/shared_videos";
	}

	/** 自己分享的视频 */
	public static String sharedVideoUrl(String uid) {
		return BASE + "v1/users/" + uid + "/shared_videos";
	}
}
