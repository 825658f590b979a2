/*
 * Connects a response handler to an ApiWebQueryHandler. It passes on the cache settings and sends
 * each finished result to the error callback or the success callback. With a null handler it
 * reports no cache key and no caching, and drops results.
 */
package com.youku.androidlib.net;

public class ApiResponseCallBack<T> {
	private ApiWebQueryHandler<T> mHandler = null;

	public ApiResponseCallBack(ApiWebQueryHandler<T> handler) {
		mHandler = handler;
	}

	public String getCacheKey() {
		return mHandler == null ? "" : mHandler.getCacheKey();
	}

	public boolean foreceRequest() {
		return mHandler == null ? false : mHandler.forceRefresh();
	}

	public boolean isCacheEnable() {
		return mHandler == null ? false : mHandler.isCacheEnable();
	}

	public void onApiResponseDone(ApiQueryResult<T> result) {
		if (mHandler != null) {
			if (result.mStatusCode != 0) {
				mHandler.onWebQueryError(result.mStatusMessage);
			} else {
				// A page index of -1, the default, selects the two-argument callback; any other
				// value selects the paged one.
				if (result.mPageIndex == -1) {
					mHandler.onWebQueryOk(result.mValue, result.mHasMoreData);
				} else {
					mHandler.onWebQueryOk(result.mValue, result.mHasMoreData,
							result.mPageIndex);
				}
			}
		}
	}

}
