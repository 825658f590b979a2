/*
 * Keeps the push quiet period and accepted message types in Preferences under three keys, falling
 * back to fixed defaults until something is saved. submit sends these settings plus the device
 * time to the user's push settings address. pull fetches new messages for the logged-in user,
 * filtered by the saved types, and parses them with Gson. isQuietTime checks the clock against the
 * saved period, and the constructor keeps nothing, so all state lives in Preferences.
 */
package com.youku.paike.pull;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.youku.androidlib.utils.YkUtils;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.po.PullInfoPo;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 消息推送：免打扰时段（"HH:mm"）和接收的消息类型存在本地设置里；submit 把设置提交给服务器，
 * pull 取回当前用户的新消息（PullService 定时调用）。
 */
public class PullTask {

	static final String KEY_START_TIME = "push_start_time";
	static final String KEY_END_TIME = "push_end_time";
	static final String KEY_TYPES = "push_types";

	/** 默认晚上十点到早上八点不打扰，三种消息都接收 */
	static final String DEFAULT_START_TIME = "22:00";
	static final String DEFAULT_END_TIME = "08:00";
	/**
	 * This is the form joinTypes gives for these three types in any order, since it sorts them.
	 */
	static final String DEFAULT_TYPES = "100,200,500";

	/** context 是设置页或拉取服务；设置都在应用的默认设置里，不依赖它 */
	public PullTask(Context context) {
	}

	public static String getStartTime() {
		return getOrDefault(KEY_START_TIME, DEFAULT_START_TIME);
	}

	public static String getEndTime() {
		return getOrDefault(KEY_END_TIME, DEFAULT_END_TIME);
	}

	/** 接收的消息类型，逗号分隔，如 "100,500"；一个都不收时为空串 */
	public static String getTypes() {
		return getOrDefault(KEY_TYPES, DEFAULT_TYPES);
	}

	public static void saveStartTime(String startTime) {
		Preferences.putString(KEY_START_TIME, startTime);
	}

	public static void saveEndTime(String endTime) {
		Preferences.putString(KEY_END_TIME, endTime);
	}

	public static void saveTypes(String types) {
		Preferences.putString(KEY_TYPES, types);
	}

	/** 按从小到大的顺序用逗号连起来，同样的一组类型总是得到同样的串 */
	public static String joinTypes(Set<String> types) {
		List<String> sorted = new ArrayList<String>(types);
		// The sort is by text, not by number: {"500","100"} gives "100,500", but "1000" would come
		// before "200". An empty set gives "".
		Collections.sort(sorted);
		return TextUtils.join(",", sorted);
	}

	/**
	 * Preferences.getString returns "" for a missing key as well, so contains is what tells a
	 * saved empty value from none.
	 */
	private static String getOrDefault(String key, String defaultValue) {
		// 保存过的值（包括空串）优先
		return Preferences.contains(key) ? Preferences.getString(key) : defaultValue;
	}

	/**
	 * 把推送设置提交给服务器。时间按调用者给的格式原样发送（设置页发的是 "22.30" 这样的形式），
	 * now 是本机当前时间，服务器据此换算时区；结果交给 listener。
	 */
	public void submit(String startTime, String endTime, String now, String types,
			HttpRequestTask.RequestListener listener) {
		String url = ApiConfig.baseUrl + "v1/users/" + UserSession.getUserId() + "/push/settings";
		StringBuilder body = new StringBuilder();
		body.append("start_time=").append(YkUtils.URLEncoder(startTime));
		body.append("&end_time=").append(YkUtils.URLEncoder(endTime));
		body.append("&local_time=").append(YkUtils.URLEncoder(now));
		body.append("&types=").append(YkUtils.URLEncoder(types));
		new HttpRequestTask(url, body.toString(), listener).start();
	}

	/**
	 * 取回当前用户的新消息（在调用线程上同步请求，不要在主线程上调用）。没有登录、没连上或
	 * 响应不对时返回 null。
	 */
	PullInfoPo pull() {
		if (!UserSession.isLoggedIn()) {
			return null;
		}
		// The saved types go out as the filter; when none are accepted the parameter is sent
		// empty.
		String url = ApiConfig.baseUrl + "v1/users/" + UserSession.getUserId() + "/pull?types="
				+ YkUtils.URLEncoder(getTypes());
		HttpRequestTask task = HttpRequestTask.get(url);
		// A failed request, an empty body and malformed JSON all give null, so callers cannot tell
		// them apart.
		if (!task.isSuccess() || TextUtils.isEmpty(task.getResponse())) {
			return null;
		}
		try {
			return new Gson().fromJson(task.getResponse(), PullInfoPo.class);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}

	/** 现在是否在免打扰时段里；时段可以跨过午夜（如 22:00 到 08:00） */
	boolean isQuietTime() {
		// Locale.US and the 24-hour, zero-padded "HH:mm" pattern make text order match clock
		// order, in the device's default time zone. Saved times need the same padding, since
		// "8:00" would sort after "22:00".
		String now = new SimpleDateFormat("HH:mm", Locale.US).format(Calendar.getInstance().getTime());
		String start = getStartTime();
		String end = getEndTime();
		if (TextUtils.isEmpty(start) || TextUtils.isEmpty(end) || start.equals(end)) {
			return false;
		}
		// "HH:mm" 按字符串比较就是按时间比较
		if (start.compareTo(end) < 0) {
			// Same-day window, start inclusive and end exclusive: with 09:00 to 18:00, 12:30 is
			// quiet and 18:00 is not.
			return now.compareTo(start) >= 0 && now.compareTo(end) < 0;
		}
		// Window across midnight: with 22:00 to 08:00, 23:15 passes the first test and 07:59 the
		// second, while 12:00 fails both.
		return now.compareTo(start) >= 0 || now.compareTo(end) < 0;
	}
}
