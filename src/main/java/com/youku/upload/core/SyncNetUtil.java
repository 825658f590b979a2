/*
 * Wraps a shared UploadHttpClient in blocking get and post helpers that never throw. An exception
 * or a null reply becomes the code-50002 connect-error JSON, and exceptions are logged with their
 * stack trace. Because DefaultProcessor may null the client field, every request goes through
 * getClient, which rebuilds it. The other helpers parse JSON leniently, build error objects from a
 * "type %s description %s code" template, compute progress percentages and check IPv4 text.
 */
package com.youku.upload.core;

import android.util.Log;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步网络请求与上传库的公共小工具。请求失败时返回错误 JSON 字符串而不抛异常：
 * {"error":{"code":int,"type":"...","description":"..."}}
 */
public class SyncNetUtil {
	private static final String TAG = "upload";
	private static final String CONNECT_ERROR = "ConnectException %s connect error %s 50002";
	private static final Pattern IP = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 共用的同步客户端；DefaultProcessor 中断分片线程时关闭它并置 null，下次请求时重建
	 */
	static UploadHttpClient client = new UploadHttpClient();

	private static UploadHttpClient getClient() {
		// The field is read once into a local, so a concurrent null written between the check and
		// the return cannot make this method return null.
		UploadHttpClient c = client;
		if (c == null) {
			c = client = new UploadHttpClient();
		}
		return c;
	}

	public static String post(String url, RequestParams params) {
		try {
			return orError(getClient().post(url, params));
		} catch (Exception e) {
			exception(e);
			return getErrorToJson(CONNECT_ERROR).toString();
		}
	}

	public static String get(String url, RequestParams params) {
		try {
			return orError(getClient().get(url, params));
		} catch (Exception e) {
			exception(e);
			return getErrorToJson(CONNECT_ERROR).toString();
		}
	}

	public static String post(String url, HttpEntity entity, String contentType) {
		try {
			return orError(getClient().post(url, entity, contentType));
		} catch (Exception e) {
			exception(e);
			return getErrorToJson(CONNECT_ERROR).toString();
		}
	}

	private static String orError(String response) {
		// A null body from the client is treated like a connection failure.
		return response == null ? getErrorToJson(CONNECT_ERROR).toString() : response;
	}

	public static void Log(String tag, String msg) {
		if (Config.DEBUG)
			Log.d(tag, msg);
	}

	public static void exception(Exception e) {
		Log.w(TAG, Log.getStackTraceString(e));
	}

	/**
	 * 是否为 IPv4 地址，如 "10.0.0.1"
	 */
	public static boolean validateIp(String ip) {
		return ip != null && IP.matcher(ip).matches();
	}

	/**
	 * 不是 JSON 时返回 null
	 */
	public static JSONObject toJsonObject(String json) {
		if (json == null)
			return null;
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 已传字节占文件大小的百分比
	 */
	public static int getProgress(long fileSize, long transferred) {
		// Multiplies before dividing to keep integer precision: 512 of 2048 bytes gives 25. A size
		// of 0 or below gives 0 instead of dividing by zero.
		return fileSize <= 0 ? 0 : (int) (transferred * 100 / fileSize);
	}

	/**
	 * "类型 %s 描述 %s 错误码" -> {"error":{"type","description","code"}}
	 */
	public static JSONObject getErrorToJson(String error) {
		// Example: "ConnectException %s connect error %s 50002" splits into three parts, giving
		// type ConnectException, description "connect error" and code 50002.
		String[] parts = error.split("%s");
		JSONObject json = new JSONObject();
		try {
			JSONObject err = new JSONObject();
			err.put("type", parts[0].trim());
			err.put("description", parts.length > 1 ? parts[1].trim() : "");
			err.put("code", parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
			json.put("error", err);
		} catch (JSONException e) {
			exception(e);
		}
		return json;
	}
}
