/*
 * A lazily created singleton caches the groups of one user at a time. loadGroups() fetches the
 * list, replaces the cache only when the response succeeds with JSON, and then gives the callback
 * a copy taken from the cache. addGroup() and deleteGroup() send their change and, whatever the
 * outcome, call loadGroups(), so the callback receives a reload rather than the change's own
 * response. getGroups() and setGroups() synchronise on the instance so that copying and replacing
 * never interleave.
 */
package com.youku.paike.group;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.settings.ApiConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户的好友分组：从服务器读取（v1/users/{uid}/groups），新建和删除分组。
 * 结果在主线程上交给 GroupCallback；读取失败时交出上次读到的分组（没有时为空列表）。
 */
public class GroupManager {

	/** 分组读取（或改动后重新读取）完成 */
	public static abstract class GroupCallback {
		public abstract void onGroupsLoaded(List<GroupItem> groups);
	}

	private static GroupManager sInstance;

	private final List<GroupItem> mGroups = new ArrayList<GroupItem>();
	/**
	 * Owner of mGroups; null until the first successful load, so getGroups() returns an empty list
	 * before that.
	 */
	private String mUserId;

	public static synchronized GroupManager getInstance() {
		if (sInstance == null) {
			sInstance = new GroupManager();
		}
		return sInstance;
	}

	static String groupsUrl(String userId) {
		return ApiConfig.baseUrl + "v1/users/" + userId + "/groups";
	}

	/** 读取 userId 的分组 */
	public void loadGroups(final String userId, final GroupCallback callback) {
		new HttpRequestTask(groupsUrl(userId), new HttpRequestTask.RequestListener() {
			@Override
			public void onResponse(String response, Exception exception) {
				HttpRequestTask task = getTask();
				if (task.isSuccess() && task.hasJson()) {
					setGroups(userId, parseGroups(task.getJson()));
				}
				if (callback != null) {
					// Goes through getGroups(), so the callback gets its own copy and may change
					// it freely.
					callback.onGroupsLoaded(getGroups(userId));
				}
			}
		}).start();
	}

	/** 同 loadGroups（编辑分组的界面用） */
	public void loadGroupList(String userId, GroupCallback callback) {
		loadGroups(userId, callback);
	}

	/** 新建名为 name 的分组，完成后重新读取分组 */
	public void addGroup(final String userId, String name, final GroupCallback callback) {
		// A null name is sent as an empty one; the one-argument URLEncoder.encode uses the
		// platform default charset.
		String body = "name=" + URLEncoder.encode(name == null ? "" : name);
		new HttpRequestTask(groupsUrl(userId) + "/@create", body, new HttpRequestTask.RequestListener() {
			@Override
			public void onResponse(String response, Exception exception) {
				// The create response is ignored; whether it worked shows only in the reloaded
				// list.
				loadGroups(userId, callback);
			}
		}).start();
	}

	/** 删除一个分组，完成后重新读取分组 */
	public void deleteGroup(final String userId, GroupItem item, final GroupCallback callback) {
		// The group id goes straight into the path, so id 12 gives .../groups/12/@delete, sent
		// with an empty body.
		new HttpRequestTask(groupsUrl(userId) + "/" + item.id + "/@delete", "",
				new HttpRequestTask.RequestListener() {
					@Override
					public void onResponse(String response, Exception exception) {
						loadGroups(userId, callback);
					}
				}).start();
	}

	/** 上次为 userId 读到的分组（副本） */
	public synchronized List<GroupItem> getGroups(String userId) {
		List<GroupItem> groups = new ArrayList<GroupItem>();
		// A cache held for a different or null user yields an empty list, never another user's
		// groups.
		if (userId != null && userId.equals(mUserId)) {
			groups.addAll(mGroups);
		}
		return groups;
	}

	private synchronized void setGroups(String userId, List<GroupItem> groups) {
		mUserId = userId;
		mGroups.clear();
		mGroups.addAll(groups);
	}

	/** 响应的 results 数组：每项的 id（或 gid）和 name */
	static List<GroupItem> parseGroups(JSONObject json) {
		List<GroupItem> groups = new ArrayList<GroupItem>();
		JSONArray results = json.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			if (item == null) {
				continue;
			}
			GroupItem group = new GroupItem();
			// id wins when present, otherwise gid is used, so {"gid":"7","name":"A"} yields id
			// "7". optString returns "" for an absent key, so an item with neither key gets an
			// empty id.
			group.id = item.has("id") ? item.optString("id") : item.optString("gid");
			group.name = item.optString("name");
			groups.add(group);
		}
		return groups;
	}
}
