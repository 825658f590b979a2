/*
 * Helper routines for the upload flow, all static and tied to the application context held in
 * Youku.mContext. They pick chunk sizes and network policy from Wi-Fi state, hold wake and Wi-Fi
 * locks while an upload runs, post task events to the server, and format sizes and durations. They
 * also push progress to the UI by local broadcast and to a notification. A reflection table built
 * once at class load maps server key names onto UploadVideo fields, and every task shares one
 * notification object.
 */
package com.youku.upload;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.loopj.android.http.RequestParams;
import com.youku.upload.core.SyncNetUtil;
import com.youku.upload.statics.YoukuSP;
import com.youku.upload.statics.YoukuURL;
import com.youku.upload.utils.YoukuUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class UploadUtil {
	/**
	 * Set by keepNetConnecting and cleared by releaseNetLock; each acquire call replaces these
	 * references, so a release reaches only the latest pair.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager.WifiLock wifiLock;
	private static volatile NotificationManager notificationManager;
	private static volatile Notification notification;

	/**
	 * Built once when the class loads; keys are snake_case names for the twelve renamed fields and
	 * the Java field name for all others.
	 */
	public final static HashMap<String, Field> uploadVideoReflectMap = reflectUploadVideo();

	protected static int getSliceSize() {
		// 1024 on Wi-Fi, 256 on any other network.
		return isWifi() ? 1024 : 256;
	}

	protected static boolean uploadSettingIsOk() {
		// Mode 0 allows any network, mode 1 allows only Wi-Fi, and any other mode value returns
		// false.
		return (YoukuSP.getUploadModeState() == 0) || (YoukuSP.getUploadModeState() == 1 && isWifi());
	}

	protected static void keepNetConnecting() {
		// The screen-dim wake lock keeps the device awake and the Wi-Fi lock keeps the radio on
		// while chunks are sent; both stay held until releaseNetLock.
		wakeLock = ((PowerManager) Youku.mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Paike_Upload_Lock");
		wifiLock = ((WifiManager) Youku.mContext.getSystemService(Context.WIFI_SERVICE)).createWifiLock("Paike_Upload_Lock");
		wakeLock.acquire();
		wifiLock.acquire();
	}

	protected static void releaseNetLock() {
		// The null and isHeld checks let this be called when nothing was acquired or after an
		// earlier release.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	protected static void pkStatCreate(String upload_token) {
		RequestParams params = new RequestParams();
		params.add("actions", "upload");
		params.add("upload_token", upload_token);
		// Same endpoint as pkStatCancel; only the actions value tells the two apart.
		SyncNetUtil.post(YoukuURL.HOST + YoukuURL.UPLOAD_TASK_START, params);
	}

	protected static void pkStatCancel(String upload_token) {
		RequestParams params = new RequestParams();
		params.add("actions", "cancel");
		params.add("upload_token", upload_token);
		SyncNetUtil.post(YoukuURL.HOST + YoukuURL.UPLOAD_TASK_START, params);
	}

	protected static void upload_add(UploadVideo info) {
		RequestParams params = new RequestParams();
		params.add("upload_token", info.getUploadToken());
		params.add("upload_server_ip", info.getUploadServerIp());
		params.add("vid", info.getVid());
		params.add("longitude", info.getLongitude());
		params.add("latitude", info.getLatitude());
		// Free-text fields are percent-encoded as UTF-8 here before RequestParams receives them.
		params.add("loc_name", urlEncode(info.getLocationName()));
		params.add("loc_address", urlEncode(info.getLocationAddress()));
		params.add("tags", urlEncode(info.getTags()));
		params.add("shoot_type", info.getShootType() + "");
		params.add("md5", info.getFileMd5());
		// Duration is held in milliseconds, so 8500 is sent as "8.5".
		params.add("duration", info.getDuration() / 1000.0 + "");
		SyncNetUtil.post(YoukuURL.HOST + YoukuURL.UPLOAD_TASK_ADD, params);
	}

	protected static String urlEncode(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log(e);
		}
		// Reached only if the encoding is refused; callers then get null.
		return null;
	}

	protected static String getSecondFloat(int duration) {
		// Converts milliseconds to seconds with three decimals, so 2500 gives "2.500"; a negative
		// value such as the -1 default thumb position gives an empty string.
		return duration < 0 ? "" : String.format("%.03f", duration / 1000.0f);
	}

	protected static void Log(String tag, String msg) {
		Log.w(tag, msg);
	}

	protected static void Log(Exception e) {
		e.printStackTrace();
	}

	public static boolean hasInternet() {
		return Youku.hasInternet(Youku.mContext);
	}

	public static boolean isWifi() {
		return Youku.isWifi(Youku.mContext);
	}

	public static String autoVideoTitle(Context context) {
		String temp = "";
		if (YoukuSP.isUser()) {
			String titleHistory = YoukuSP.getUploadTitleHistory();
			temp = titleHistory;
			// Saved title history wins; the generated title is used only when the history is
			// empty, and a non-user gets an empty string.
			if (titleHistory.equals("")) {
				temp = User.getUserName() + context.getString(R.string.upload_title_postfix) + " " + YoukuUtil.getDateTimeTitle();
			}
		}
		return temp;
	}

	/**
	 * 获取默认视频标题：用户名 + 标题后缀 + 日期时间
	 */
	public static String generalVideoTitle(Context context) {
		// Unlike autoVideoTitle, this ignores saved title history.
		String temp = "";
		if (YoukuSP.isUser()) {
			temp = User.getUserName() + context.getString(R.string.upload_title_postfix) + " " + YoukuUtil.getDateTimeTitle();
		}
		return temp;
	}

	public static Bitmap getVideoThumbnail(String path, long posSecond) {
		MediaMetadataRetriever mr = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			mr.setDataSource(path);
			// getFrameAtTime takes microseconds, so the argument is scaled as milliseconds: 2000
			// asks for the sync frame at or before 2 s. Running out of memory leaves the result
			// null.
			bitmap = mr.getFrameAtTime(posSecond * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		} catch (OutOfMemoryError e) {
		} finally {
			// release() declares IOException on newer SDKs
			try {
				mr.release();
			} catch (java.io.IOException e) {
				Log(e);
			}
		}
		return bitmap;
	}

	public static String parseSize(long temp) {
		String result;
		// Bytes are first truncated to whole kilobytes, then rounded to one decimal for MB or GB:
		// 5,242,880 bytes becomes 5120 KB and then "5.0MB", 2047 bytes gives "1KB", and 1,048,576
		// KB or more is shown in GB.
		long sss = (long) temp / 1024;
		if (sss >= 1024 * 1024) {
			float sssss = Float.parseFloat(sss + "");
			float ssss = new BigDecimal(sssss / 1024 / 1024).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			result = ssss + "GB";
		} else if (sss >= 1024) {
			float sssss = Float.parseFloat(sss + "");
			float ssss = new BigDecimal(sssss / 1024).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			result = ssss + "MB";
		} else {
			result = sss + "KB";
		}
		return result;
	}

	public static void sendBroadcast(JSONObject data) {
		Log("upload_task_broadcast", data.toString());
		// Sent only inside this process through LocalBroadcastManager; receivers read the JSON
		// text from the "data" extra.
		Intent intent = new Intent("UPLOAD_TASK_UI_BROADCAST");
		Bundle bundle = new Bundle();
		bundle.putString("data", data.toString());
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(Youku.mContext).sendBroadcast(intent);
	}

	public static <T> T[] concat(T[] first, T[] second) {
		// The result takes the runtime component type of first, so second's elements must fit that
		// type.
		T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	private static HashMap<String, Field> reflectUploadVideo() {
		// Maps Java field names to server key names; fields not listed keep their own names.
		HashMap<String, String> fieldMap = new HashMap() {
			{
				put("statusCode", "status_code");
				put("editProfile", "edit_profile");
				put("thumbPosition", "thumbposition");
				put("videoPassword", "video_password");
				put("isConfirm", "is_confirm");
				put("needUpdateMeta", "need_update_meta");
				put("fileSize", "file_size");
				put("fileMd5", "file_md5");
				put("locationName", "location_name");
				put("locationAddress", "location_address");
				put("userId", "user_id");
				put("topicId", "topic_id");
			}
		};
		HashMap<String, Field> map = new HashMap<>();
		try {
			Class uploadVideoClass = Class.forName("com.youku.upload.UploadVideo");
			Field[] fs0 = uploadVideoClass.getDeclaredFields();
			// Only UploadVideo and its direct superclass are scanned, static constants included;
			// superclass entries come later, so on a key clash the superclass field wins.
			Field[] fs1 = uploadVideoClass.getSuperclass().getDeclaredFields();
			Field[] result = UploadUtil.concat(fs0, fs1);
			for (Field item : result) {
				// Makes private fields readable and writable through the map.
				item.setAccessible(true);
				String name = fieldMap.get(item.getName());
				map.put(fieldMap.get(item.getName()) == null ? item.getName() : fieldMap.get(item.getName()), item);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Acts only on confirmed tasks. The task id must parse as an int, because it doubles as the
	 * notification id. The first call builds the notification that later calls update.
	 */
	public static void updateNotification(UploadVideo info, String contentText) {
		if (info.isConfirm()) {
			// Created on first use and then shared by every task, so each call rewrites the same
			// view before posting it.
			if (notification == null) {
				notificationManager = (NotificationManager) Youku.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.contentView = new RemoteViews(Youku.mContext.getPackageName(), R.layout.notify);
			}
			notification.icon = android.R.drawable.stat_sys_upload_done;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = null;
			notification.defaults = 0;
			// Only the completed state plays the default sound; defaults was reset to 0 just above
			// so other updates stay silent.
			if (info.getState() == UploadVideo.STATE_UPLOAD_COMPLETED) {
				notification.defaults = Notification.DEFAULT_SOUND;
			}
			notification.contentView.setTextViewText(UploadConfig.R_ID_1, info.getTitle());
			notification.contentView.setTextViewText(UploadConfig.R_ID_2, contentText);
			// Speed is shown only when statusCode is 20003, and the text is cleared otherwise;
			// progress is drawn on a 0 to 100 scale.
			notification.contentView.setTextViewText(UploadConfig.R_ID_3, info.getStatusCode() == 20003 ? info.getSpeed() + "KB/S" : "");
			notification.contentView.setProgressBar(UploadConfig.R_ID_4, 100, info.getProgress(), false);
			notificationManager.notify(Integer.parseInt(info.getTaskId()), notification);

			// For status 20003 the same notification is posted again with the ongoing-upload icon,
			// replacing the done icon set above.
			if (info.getStatusCode() == 20003) {
				notification.icon = android.R.drawable.stat_sys_upload;
				notificationManager.notify(Integer.parseInt(info.getTaskId()), notification);
			}
		}
	}

}
