/*
 * Adds cache loading and saving to an async response handler. Responses are stored in
 * CacheDataBase under a slot built from the request URI and the subclass's cache key. Database
 * errors are caught here and never reach the caller.
 */
package com.youku.androidlib.net.cache;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.youku.androidlib.debugger.Debugger;
import com.youku.androidlib.net.cache.db.CacheDataBase;
import com.youku.androidlib.utils.YkUtils;

import java.net.URI;

/**
 * 该Handler拥有自动读取缓存的扩展功能.
 */
public abstract class CacheAsyncHttpResponseHandler extends AsyncHttpResponseHandler implements
        CacheResponseHandlerInterface {
    @Override
    public void doSaveCache(final ResponseContentCache resContent) {
        try {
            CacheDataBase.get().doSaveCache(genCacheKeySlot(resContent.getUri()), resContent);
        } catch (Exception e) {
            Debugger.print("doSaveCache error: " + e.getMessage());
        }
    }

    @Override
    public ResponseContentCache doLoadCache(final URI uri) {
        ResponseContentCache content = null;

        try {
            // Any failure here leaves the result null.
            content = CacheDataBase.get().doLoadCache(genCacheKeySlot(uri));
        } catch (Exception e) {

        }

        return content;
    }

    protected String genCacheKeySlot(URI uri) {
        return YkUtils.md5(uri.getHost() + uri.getPort() + uri.getPath() + "_" + getCacheKey());
    }
}
