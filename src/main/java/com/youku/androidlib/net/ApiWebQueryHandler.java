/*
 * Base class for receivers of API results. By default caching is off, no refresh is forced, and
 * the paged success callback does nothing.
 */
package com.youku.androidlib.net;

public abstract class ApiWebQueryHandler<T> {
	public String getCacheKey() {
		return "";
	}

	public boolean isCacheEnable() {
		return false;
	}

	public boolean forceRefresh() {
		return false;
	}

	public abstract void onWebQueryOk(T data, boolean hasMore);

	public void onWebQueryOk(T data, boolean hasMore, int pageNum) {
	}

	public abstract void onWebQueryError(String errorMessage);
}
