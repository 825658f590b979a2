/*
 * Builds response cache keys that leave out the per-request timestamp and opaque signature, so
 * repeated identical requests map to the same cache slot.
 */
package com.youku.paike.web;

import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.ApiResponseCallBack;
import com.youku.androidlib.net.ApiResponseHandler;
import com.youku.androidlib.utils.YkUtils;

import java.net.URI;

/**
 * 自定义的基于 ApiHttpClient 的查询实现类
 *
 */
public abstract class YKApiResponseHandler<T> extends ApiResponseHandler {

	public YKApiResponseHandler(ApiResponseCallBack t) {
		super(t);
	}

	@Override
    protected String genCacheKeySlot(URI uri) {
        String queryUri = uri.toString();
        // Without a query string the parent's key is used unchanged.
        if (!queryUri.contains("?")) {
            return super.genCacheKeySlot(uri);
        }
        // Splitting from '?' keeps it on the first pair. Kept pairs are joined with no separator,
        // e.g. ?ptf=android&timestamp=1&opaque=ab gives ?ptf=android.
        String[] param = queryUri.substring(queryUri.indexOf('?')).split("&");
        String keyParam = "";
        for (String each : param) {
            keyParam += isKeyParam(each) ? each : "";
        }
        Debugger.print("cache key:" + uri.getHost() + uri.getPort() + uri.getPath() + "?" + keyParam);
        // Host, port, path, the kept pairs and getCacheKey() are joined and MD5-hashed into the
        // key.
        return YkUtils.md5(uri.getHost() + uri.getPort() + uri.getPath() + "?" + keyParam + "_" + getCacheKey());
    }

    /**
     * Matching is by substring, so any pair whose key or value contains either word is dropped as
     * well.
     */
    private boolean isKeyParam(String param) {
        return !param.contains("timestamp") && !param.contains("opaque");
    }

}
