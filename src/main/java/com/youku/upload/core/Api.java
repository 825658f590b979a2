/*
 * Builds the form parameters for each upload step and sends them synchronously through
 * SyncNetUtil. Every reply except create_file's becomes a JSONObject. Token, create, update,
 * commit and cancel calls go to the open API base. File, slice and check calls go to the slice
 * server whose IP the caller passes. Failures come back as error JSON rather than exceptions:
 * SyncNetUtil turns network faults into code 50002, and toJson turns unparseable replies into code
 * 50001.
 */
package com.youku.upload.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.youku.upload.statics.YoukuURL;

import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上传接口，每个上传步骤一个方法，同步请求。
 * 开放接口（oauth2、uploads/*.json）在 YoukuURL.UPLOAD_API；分片接口（gupload/*）在
 * create 返回的上传服务器 http://ip:UPLOAD_SERVER_PORT。
 * 出错时返回服务器的错误 JSON，网络错误为 50002，非 JSON 应答为 50001。
 */
public class Api {
	/**
	 * Client credentials sent as they stand with login, token refresh, create, update, commit and
	 * cancel.
	 */
	public static String CLIENT_ID = "";
	public static String CLIENT_SECRET = "";

	public static JSONObject login(String username, String password) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "password");
		params.put("client_id", CLIENT_ID);
		params.put("client_secret", CLIENT_SECRET);
		params.put("username", username);
		params.put("password", password);
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/oauth2/token", params));
	}

	public static JSONObject refresh_token(String refreshToken) {
		RequestParams params = new RequestParams();
		params.put("grant_type", "refresh_token");
		params.put("client_id", CLIENT_ID);
		params.put("client_secret", CLIENT_SECRET);
		params.put("refresh_token", refreshToken);
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/oauth2/token", params));
	}

	public static JSONObject create(String accessToken, HashMap<String, String> info) {
		RequestParams params = metaParams(accessToken, info);
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/uploads/create.json", params));
	}

	/**
	 * 成功时为 "{}"，原样返回应答
	 */
	public static String create_file(String uploadToken, long fileSize, String ext, int sliceSize,
			String serverIp) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		params.put("file_size", String.valueOf(fileSize));
		params.put("ext", ext);
		params.put("slice_length", String.valueOf(sliceSize));
		// The reply is not passed through toJson, so it stays a string. A network failure
		// therefore arrives as SyncNetUtil's error JSON text rather than as a JSONObject.
		return SyncNetUtil.post(sliceServer(serverIp) + "create_file", params);
	}

	public static JSONObject new_slice(String uploadToken, String serverIp) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		return toJson(SyncNetUtil.get(sliceServer(serverIp) + "new_slice", params));
	}

	/**
	 * sliceInfo: slice_task_id, offset, length；数据原样作为请求体，hash 为数据的 MD5
	 */
	public static JSONObject upload_slice(String uploadToken, String serverIp,
			HashMap<String, String> sliceInfo, byte[] data) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		params.put("slice_task_id", sliceInfo.get("slice_task_id"));
		params.put("offset", sliceInfo.get("offset"));
		params.put("length", sliceInfo.get("length"));
		// hash is the MD5 of exactly the bytes sent as the body.
		params.put("hash", Md5Utils.compute(data));
		// The body carries the raw slice bytes, so the parameters are encoded into the URL query
		// string instead of a form body.
		String url = AsyncHttpClient.getUrlWithQueryString(true, sliceServer(serverIp) + "upload_slice", params);
		return toJson(SyncNetUtil.post(url, new ByteArrayEntity(data), "application/octet-stream"));
	}

	public static JSONObject check(String uploadToken, String serverIp) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		return toJson(SyncNetUtil.get(sliceServer(serverIp) + "check", params));
	}

	public static JSONObject slice(String uploadToken, String serverIp) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		return toJson(SyncNetUtil.get(sliceServer(serverIp) + "get_slice", params));
	}

	/**
	 * sliceIds: "sid,sid"
	 */
	public static JSONObject reset_slice(String uploadToken, String serverIp, String sliceIds) {
		RequestParams params = new RequestParams();
		params.put("upload_token", uploadToken);
		params.put("slice_task_id", sliceIds);
		return toJson(SyncNetUtil.post(sliceServer(serverIp) + "reset_slice", params));
	}

	public static JSONObject update(String accessToken, String uploadToken, HashMap<String, String> info) {
		// Sends the same metadata fields as create, plus the upload_token that identifies the
		// upload.
		RequestParams params = metaParams(accessToken, info);
		params.put("upload_token", uploadToken);
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/uploads/update.json", params));
	}

	public static JSONObject commit(String accessToken, String uploadToken, String serverIp) {
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/uploads/commit.json",
				tokenParams(accessToken, uploadToken, serverIp)));
	}

	public static JSONObject cancel(String accessToken, String uploadToken, String serverIp) {
		return toJson(SyncNetUtil.post(YoukuURL.UPLOAD_API + "/uploads/cancel.json",
				tokenParams(accessToken, uploadToken, serverIp)));
	}

	/**
	 * Shared by create and update: client_id and the access token, then every entry of info copied
	 * in as a form field.
	 */
	private static RequestParams metaParams(String accessToken, HashMap<String, String> info) {
		RequestParams params = new RequestParams();
		params.put("client_id", CLIENT_ID);
		params.put("access_token", accessToken);
		for (Map.Entry<String, String> entry : info.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		return params;
	}

	private static RequestParams tokenParams(String accessToken, String uploadToken, String serverIp) {
		RequestParams params = new RequestParams();
		params.put("client_id", CLIENT_ID);
		params.put("access_token", accessToken);
		params.put("upload_token", uploadToken);
		params.put("upload_server_ip", serverIp);
		return params;
	}

	private static String sliceServer(String serverIp) {
		return "http://" + serverIp + ":" + YoukuURL.UPLOAD_SERVER_PORT + "/gupload/";
	}

	/**
	 * A null or non-JSON reply becomes {"error":{"type":"JSONException","description":"response is
	 * not json","code":50001}} through getErrorToJson.
	 */
	private static JSONObject toJson(String response) {
		JSONObject json = SyncNetUtil.toJsonObject(response);
		return json != null ? json : SyncNetUtil
				.getErrorToJson("JSONException %s response is not json %s 50001");
	}
}
