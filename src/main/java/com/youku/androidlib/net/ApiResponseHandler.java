/*
 * Turns raw HTTP responses into ApiQueryResult objects and hands them to an ApiResponseCallBack,
 * whose handler also supplies the cache key and cache flags. Subclasses implement parseResponse
 * for successful bodies. Failure bodies are read as JSON with error and message fields.
 */
package com.youku.androidlib.net;

import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.cache.CacheAsyncHttpResponseHandler;
import com.youku.androidlib.utils.Logger;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** 接口服务数据返回的操作封装
 */
public abstract class ApiResponseHandler<T> extends
		CacheAsyncHttpResponseHandler {
	protected ApiResponseCallBack<T> mCallBack = null;

	public ApiResponseHandler(ApiResponseCallBack<T> callBack) {
		this.mCallBack = callBack;
	}

	public abstract ApiQueryResult<T> parseResponse(Header[] headers,
			String content) throws Exception;

	@Override
	public boolean isForceRefresh() {
		return mCallBack.foreceRequest();
	}

	@Override
	public boolean isCacheEnable() {
		return mCallBack.isCacheEnable();
	}

	@Override
	public String getCacheKey() {
		return mCallBack.getCacheKey();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		if (responseBody != null && responseBody.length != 0) {
			Logger.d(String.format("onFailure: %s", new String(responseBody)));
		}

		if (null != mCallBack) {
			try {
				// A null body makes the String constructor throw, so the catch below sends a blank
				// result whose status of -1 reaches onWebQueryError.
				JSONObject json = new JSONObject(
						new String(responseBody));
				ApiQueryResult<T> result = new ApiQueryResult<T>();
				// A missing error field gives -1, which the callback treats as an error; a missing
				// message makes getString throw, and the catch handles it.
				result.mStatusCode = json.optInt("error", -1);
				result.mStatusMessage = json.getString("message");
				mCallBack.onApiResponseDone(result);
			} catch (Exception e) {
				mCallBack.onApiResponseDone(new ApiQueryResult<T>());
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (null != mCallBack) {
			try {
				String content = new String(responseBody);
				Debugger.print("onSuccess: " + content);
				// Any exception from parsing is logged and replaced by a default result, so the
				// caller still gets onWebQueryError, with a null message.
				mCallBack.onApiResponseDone(parseResponse(headers, content));
			} catch (Exception e) {
				e.printStackTrace();
				Debugger.print("onSuccess: " + e.getMessage());
				mCallBack.onApiResponseDone(new ApiQueryResult<T>());
			}
		}
	}
}
