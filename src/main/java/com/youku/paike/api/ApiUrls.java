/*
 * Builds API request URLs by concatenating onto ApiConfig.BASE_URL, which ends in a slash, so each
 * path starts with "v1/". Path and query values are inserted exactly as given, with no encoding,
 * so callers pass ready-to-use ids.
 */
package com.youku.paike.api;

/**
 * 拼接各接口的地址，都以 ApiConfig.BASE_URL 开头。
 */
public class ApiUrls {

	private static final String BASE = ApiConfig.BASE_URL;

	/** 活动页头部（type 为头部样式） */
	public static String activityHeaderUrl(String activityId, String uid, int type) {
		return BASE + "v1/activities/" + activityId + "/header?uid=" + uid + "&type=" + type;
	}

	/** 活动详情 */
	public static String activityInfoUrl(String activityId) {
		return BASE + "v1/activities/" + activityId;
	}

	/** 自动分享设置（POST videoid、auto_share） */
	public static String autoShareUrl() {
		return BASE + "v1/users/auto_share";
	}

	/**
	 * 评论（type 1）和@我（type 2）列表：uid 为列表的主人，me 为当前用户，maxId 为上一页最后一条的 id（首页为空）。
	 */
	public static String buildUrl(String uid, String me, String maxId, String videoId, String timeline,
			String type) {
		// The required parts come first. For example, uid "7", me "9" and type "1", with the rest
		// null or empty, gives BASE + "v1/users/7/messages?type=1&current_uid=9".
		StringBuilder sb = new StringBuilder(BASE).append("v1/users/").append(uid).append("/messages?type=")
				.append(type).append("&current_uid=").append(me);
		// Null and empty are treated alike: the parameter is left out rather than sent blank.
		if (maxId != null && maxId.length() > 0) {
			sb.append("&max_id=").append(maxId);
		}
		if (videoId != null && videoId.length() > 0) {
			sb.append("&vid=").append(videoId);
		}
		if (timeline != null && timeline.length() > 0) {
			sb.append("&timeline=").append(timeline);
		}
		return sb.toString();
	}

	/** 喜欢一个视频（POST vid） */
	public static String likeUrl(String uid) {
		return BASE + "v1/users/" + uid + "/likes";
	}

	/** 取消喜欢（DELETE） */
	public static String cancelLikeUrl(String uid, String videoId) {
		return BASE + "v1/users/" + uid + "/likes/" + videoId;
	}

	/** 两个人之间的私信对话 */
	public static String getConversationUrl(String uid, String targetUid) {
		return BASE + "v1/users/" + uid + "/message/conversation?target_uid=" + targetUid;
	}

	/** 首页时间线；channelId 为 null 时是全部频道 */
	public static String getHomeTimelineUrl(String uid, String channelId) {
		// Only null drops the channel filter; an empty string still appends "&channel_id=" with no
		// value.
		return BASE + "v1/timeline/home?uid=" + uid + (channelId == null ? "" : "&channel_id=" + channelId);
	}

	/** 设置分享类型（POST type） */
	public static String getShareTypeUrl() {
		return BASE + "v1/users/share_type";
	}

	/** 取第三方平台的 token */
	public static String getTokenUrl() {
		return BASE + "v1/users/token";
	}
}
