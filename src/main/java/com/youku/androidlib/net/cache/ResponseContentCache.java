/*
 * Holds one cached response, with its URI, status, headers and body, and its creation time. It
 * reports whether the entry has outlived a fixed lifetime. The short constructor stamps the
 * current time, and the long one takes a stored time.
 */
package com.youku.androidlib.net.cache;

import cz.msebera.android.httpclient.Header;

import java.net.URI;

public class ResponseContentCache {
    /**
     * 1000*60*60*24*3 equals 259,200,000 ms, which still fits in int arithmetic before it is
     * widened to long.
     */
    private static final long RESPONSE_CACHE_DURATION = 1000 * 60 * 60 * 24 * 3; // 3天

    private URI mUri;

    private int mStatusCode;

    private long mCreateTime;

    private Header[] mHeaders;

    private byte[] mResponseBody;

    public ResponseContentCache(final URI uri, final int statusCode, final Header[] headers,
            final byte[] responseBody) {
        this(uri, statusCode, headers, responseBody, System.currentTimeMillis());
    }

    public ResponseContentCache(final URI uri, final int statusCode, final Header[] headers,
            final byte[] responseBody, final long createTime) {
        mUri = uri;
        mHeaders = headers;
        mCreateTime = createTime;
        mStatusCode = statusCode;
        mResponseBody = responseBody;
    }

    public URI getUri() {
        return mUri;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public Header[] getAllHeaders() {
        return this.mHeaders;
    }

    public byte[] getResponseBody() {
        return mResponseBody;
    }

    public boolean isTimeout() {
        // An entry counts as expired from exactly three days on: one created at time 0 times out
        // at 259,200,000.
        return System.currentTimeMillis() - mCreateTime >= RESPONSE_CACHE_DURATION;
    }
}
