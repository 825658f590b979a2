package com.youku.framework;

import org.json.JSONObject;

/**
 * 按 JSON 交付结果的请求回调：得到 2xx 的 JSON 对象响应时调用 onSuccess(json)，否则调用
 * onFailure(responseCode, response)（没连上时响应码为 0、正文为 null），都在主线程上。
 */
public abstract class ResponseCallback extends HttpRequestTask.RequestListener {

	@Override
	public void onResponse(String response, Exception exception) {
		HttpRequestTask task = getTask();
		if (task.isSuccess() && task.hasJson()) {
			onSuccess(task.getJson());
		} else {
			onFailure(task.getResponseCode(), response);
		}
	}

	public abstract void onSuccess(JSONObject json);

	public abstract void onFailure(int responseCode, String response);
}
