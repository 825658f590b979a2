/*
 * All state is static and shared across the process; the video list and the reads in updateViews()
 * are guarded by the WidgetState.class lock. loadData() marks loading and redraws, then fetches
 * the home timeline and replaces the list on success. It then calls refresh() to recompute and
 * clamp the pages, and updateViews() to redraw. The current page lives in Preferences and
 * refresh() reads it back, so the stored value, not the field, decides which page shows after a
 * load.
 */
package com.youku.paike.launcher.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiUrls;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 4x4 视频列表小部件的状态：加载到的视频、分页（每页 4 个）和是否在加载，以及按这些状态更新小部件的视图。
 * 小部件上的按钮都启动 AppWidgetVideoListService，用 CLICK_EVENT_ID 区分：1 打开应用，2 拍摄，3 刷新，
 * 4 上一页，5 下一页，6 到 9 是本页的四个视频。
 */
public class WidgetState {

	/**
	 * Must match the four slot views in updateViews(); both the page arithmetic and the slot loop
	 * depend on it.
	 */
	static final int PAGE_SIZE = 4;
	private static final String KEY_CURRENT_PAGE = "current_page";

	/** 当前页，从 1 起 */
	public static int currentPage = 1;
	public static int pageCount = 1;
	/**
	 * True from the start of loadData() until its response arrives; meanwhile updateViews() shows
	 * the loading text instead of the page number.
	 */
	public static boolean loading = false;
	/** 桌面上有这个小部件 */
	public static boolean enabled = false;
	public static List<VideoInfo> videos = new ArrayList<VideoInfo>();

	/** 回到初始状态：第 1 页，没有视频 */
	public static synchronized void reset() {
		currentPage = 1;
		pageCount = 1;
		loading = false;
		enabled = false;
		videos.clear();
		// Also stores page 1, so a later refresh() does not restore an older page.
		Preferences.save(KEY_CURRENT_PAGE, Integer.valueOf(currentPage));
	}

	/** 由视频数算出页数，读回保存的当前页并限制在 1 到页数之间 */
	public static synchronized void refresh() {
		// Ceiling division with a floor of one: 9 videos give (9+3)/4 = 3 pages, and 0 videos
		// still give 1 page.
		pageCount = Math.max(1, (videos.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		// The field is only the fallback when nothing is stored, so a page change must be saved
		// under KEY_CURRENT_PAGE before refresh(), or it is undone.
		currentPage = Preferences.getInt(KEY_CURRENT_PAGE, currentPage);
		// A stored page 5 with 3 pages becomes 3, and a stored 0 becomes 1.
		if (currentPage > pageCount) {
			currentPage = pageCount;
		} else if (currentPage < 1) {
			currentPage = 1;
		}
	}

	/**
	 * 加载首页时间线的视频。fromUser 为 true（点了刷新）时回到第 1 页，加载失败时提示。
	 */
	public static void loadData(final AppWidgetVideoListService service, final boolean fromUser) {
		loading = true;
		updateViews(service);
		new HttpRequestTask(ApiUrls.getHomeTimelineUrl(UserSession.getUid(), null),
				new HttpRequestTask.RequestListener() {
					@Override
					public void onResponse(String response, Exception exception) {
						HttpRequestTask task = getTask();
						boolean success = task.isSuccess() && task.hasJson();
						if (success) {
							List<VideoInfo> loaded = parseVideos(task.getJson());
							synchronized (WidgetState.class) {
								videos.clear();
								videos.addAll(loaded);
								// A user-started refresh stores page 1, which refresh() below then
								// reads back.
								if (fromUser) {
									Preferences.save(KEY_CURRENT_PAGE, Integer.valueOf(1));
								}
							}
						} else if (fromUser) {
							// A failed load keeps the old videos; only a user-started load shows
							// the failure message.
							Youku.showToast(service.getString(R.string.widget_page_load_failed_msg));
						}
						// Cleared on both success and failure, so the page label returns after
						// every response.
						loading = false;
						refresh();
						updateViews(service);
					}
				}).start();
	}

	private static List<VideoInfo> parseVideos(JSONObject json) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		JSONArray results = json.optJSONArray("results");
		for (int i = 0; results != null && i < results.length(); i++) {
			JSONObject item = results.optJSONObject(i);
			if (item == null) {
				continue;
			}
			VideoInfo video = new VideoInfo();
			video.vid = item.optString("vid");
			video.title = item.optString("title");
			video.img_hd = item.optString("img_hd");
			list.add(video);
		}
		return list;
	}

	/** 显示 currentPage 那一页 */
	public static void showPage(AppWidgetVideoListService service) {
		// Only redraws; it does not call refresh(), so currentPage is drawn as it stands, without
		// clamping.
		updateViews(service);
	}

	/** 按当前状态更新桌面上所有的 4x4 小部件 */
	public static void updateViews(Context context) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_4_4);
		int[] slots = { R.id.widget_video_1, R.id.widget_video_2, R.id.widget_video_3, R.id.widget_video_4 };
		synchronized (WidgetState.class) {
			for (int i = 0; i < slots.length; i++) {
				// On page 2, slot 0 gives index 4; indices past the end of the list get empty
				// text.
				int index = (currentPage - 1) * PAGE_SIZE + i;
				views.setTextViewText(slots[i], index < videos.size() ? videos.get(index).title : "");
				// Slot event ids 6 to 9 are the same on every page; which video they mean depends
				// on currentPage when the click is handled.
				views.setOnClickPendingIntent(slots[i], clickIntent(context, 6 + i));
			}
			views.setTextViewText(R.id.widget_page, loading ? context.getString(R.string.widget_loading)
					: currentPage + "/" + pageCount);
		}
		views.setOnClickPendingIntent(R.id.widget_logo, clickIntent(context, 1));
		views.setOnClickPendingIntent(R.id.widget_camera, clickIntent(context, 2));
		views.setOnClickPendingIntent(R.id.widget_refresh, clickIntent(context, 3));
		views.setOnClickPendingIntent(R.id.widget_prev, clickIntent(context, 4));
		views.setOnClickPendingIntent(R.id.widget_next, clickIntent(context, 5));
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, AppWidgetProvide_4_4.class)), views);
	}

	/** 启动列表服务、带着 CLICK_EVENT_ID 的 PendingIntent；请求码各不相同，九个按钮互不覆盖 */
	private static PendingIntent clickIntent(Context context, int eventId) {
		Intent intent = new Intent(context, AppWidgetVideoListService.class);
		intent.putExtra("CLICK_EVENT_ID", eventId);
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent instead of
		// keeping the old ones.
		return PendingIntent.getService(context, eventId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
