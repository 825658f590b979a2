package com.youku.androidlib.net.cache;

import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

/**
 * Response handler that can load and save cached responses
 */
public interface CacheResponseHandlerInterface extends ResponseHandlerInterface {
    boolean isForceRefresh();

    boolean isCacheEnable();

    String getCacheKey();

    /**
     * The handler implementation returns null when loading throws.
     */
    ResponseContentCache doLoadCache(URI uri);

    void doSaveCache(final ResponseContentCache resContent);
}
