/*
 * Builds request URLs from a host, a path and a parameter string, and sends them asynchronously
 * through a caching client that keeps cookies in one persistent store. Each shorter get and post
 * overload fills in the stored host or an empty parameter set, then calls the four-argument form.
 * Parameters pass through opaqueRequestParams before they are joined to the URL, so subclasses can
 * rewrite them per path.
 */
package com.youku.androidlib.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.cache.CacheAsyncHttpClient;
import com.youku.androidlib.net.cache.db.CacheDataBase;

import cz.msebera.android.httpclient.client.CookieStore;

public class ApiHttpClient {
	protected final AsyncHttpClient mClient;
	private String mHost = null;
	private CookieStore mCookieStore;

	public ApiHttpClient(Context context,String host) {
		mHost = host;
		// The cache database is started before the client exists, so handlers that save or load
		// cache can reach it from the first request on.
		CacheDataBase.startup(context);
		mClient = new CacheAsyncHttpClient(false, 80, 443);
		mCookieStore=new PersistentCookieStore(context);
		mClient.setCookieStore(mCookieStore);
	}
	public void cancelAll(Context context) {
		mClient.cancelRequests(context, true);
	}
	public void get(String partUrl, AsyncHttpResponseHandler handler){
		get(mHost, partUrl, handler);
	}
	public void get(String partUrl, ApiRequestParams params, AsyncHttpResponseHandler handler){
		get(mHost, partUrl, params, handler);
	}
	
	public void get(String host,String partUrl, AsyncHttpResponseHandler handler){
		get(host,partUrl, new ApiRequestParams(), handler);
	}
	
	public void get(String host,String partUrl, ApiRequestParams params, AsyncHttpResponseHandler handler) {
		mClient.get(getRequestUri(host, partUrl, opaqueRequestParams(partUrl, params)), handler);
	}
	
	public void post(String partUrl, AsyncHttpResponseHandler handler){
		post(mHost, partUrl, handler);
	}
	
	public void post(String partUrl, ApiRequestParams params, AsyncHttpResponseHandler handler){
		post(mHost, partUrl, params, handler);
	}
	
	public void post(String host,String partUrl, AsyncHttpResponseHandler handler){
		post(host,partUrl, new ApiRequestParams(), handler);
	}
	
	public void post(String host,String partUrl, ApiRequestParams params, AsyncHttpResponseHandler handler) {
		// For posts the parameters also go into the URL; no request body is passed to the client.
		mClient.post(getRequestUri(host, partUrl, opaqueRequestParams(partUrl, params)), handler);
	}
	
	/**
	 * By default this returns the parameters' string form unchanged; subclasses can override it to
	 * build a different string for a given path.
	 */
	protected String opaqueRequestParams(String partUrl, ApiRequestParams params) {
		return params.toString();
	}
	
	

	private String getRequestUri(String host, String partUrl,String param) {
		// Joins host and path with exactly one slash: host "a.com" with path "/v1/x" gives
		// "a.com/v1/x", and so does "a.com/" with "v1/x".
		String finalurl = host.endsWith("/")? host:host+"/";
		finalurl += partUrl.startsWith("/") ? partUrl.substring(1):partUrl;
		// The parameter string carries its own "?"; a path that already holds a query gets "&" instead.
		finalurl += partUrl.contains("?") && param.startsWith("?") ? "&" + param.substring(1) : param;
		Debugger.print("Request:" + finalurl);
		return finalurl;
	}
	
	
	protected void removeCookie(){
		if(mCookieStore!=null){
			mCookieStore.clear();
		}
	}
	
	/**
	 * The old store is emptied first, and the new one is then set on the client so that later
	 * requests use it.
	 */
	protected void setCookieStore(CookieStore cookie){
		mCookieStore.clear();
		mCookieStore =cookie;
		mClient.setCookieStore(mCookieStore);
	}
}
