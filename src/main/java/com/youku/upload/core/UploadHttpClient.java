package com.youku.upload.core;

import android.content.Context;
import android.os.Message;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.youku.upload.Youku;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking client. Each request stores the response body in result for the calling thread, and
 * get/post return it, so upload threads sharing the client each get their own response.
 */
@SuppressWarnings("deprecation")
class UploadHttpClient extends SyncHttpClient {
	private final ThreadLocal<String> result = new ThreadLocal<String>();
	private int responseCode = 0;

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// Handles the message on the calling thread instead of posting it to a Handler, so result
		// is set before get/post return.
		@Override
		protected void sendMessage(Message msg) {
			handleMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				result.set(new String(responseBody, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// On failure, result holds the raw error body.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			try {
				result.set(new String(responseBody, "utf-8"));
				onRequestFailed(error, result.get());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Each request runs in its own context over the client's shared one. The slice threads use
	 * this client at the same time, and the HTTP client keeps the running request's connection in
	 * the context: with one shared context, a request could read another thread's connection while
	 * that was being released, and fail with "Connection has been shut down".
	 */
	@Override
	protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
			HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
			Context context) {
		return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
				contentType, responseHandler, context);
	}

	public String get(String urlString, RequestParams params) {
		get(urlString, params, responseHandler);
		return result.get();
	}

	public String get(String urlString) {
		get(urlString, null, responseHandler);
		return result.get();
	}

	public String post(String urlString, RequestParams params) {
		post(urlString, params, responseHandler);
		return result.get();
	}

	public String post(String urlString) {
		post(urlString, null, responseHandler);
		return result.get();
	}

	/**
	 * post Raw post
	 * 
	 * @param url
	 * @param entity
	 * @param contentType
	 * @return response body
	 */
	public String post(String url, HttpEntity entity, String contentType) {
		post(Youku.mContext, url, entity, contentType, responseHandler);
		return result.get();
	}

	/**
	 * Logs the failure and returns a generic 50002 error JSON string.
	 */
	public String onRequestFailed(Throwable error, String content) {
		// Client Side Exception(网络请求错误)
		// ClientError 50002
		SyncNetUtil.Log("http client",
				"Throwable " + error.toString() + " String: " + content + " className " + error.getClass().getName() + " message "
						+ error.getMessage());
		return SyncNetUtil.getErrorToJson("ConnectException %s connect error %s 50002").toString();
	}

	@SuppressWarnings("unused")
	private boolean isJson(String jsonString) {
		try {
			new JSONObject(jsonString);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}
}
