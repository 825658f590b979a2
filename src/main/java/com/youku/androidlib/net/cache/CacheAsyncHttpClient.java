package com.youku.androidlib.net.cache;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/** 异步请求客户端,请求通过带缓存的CacheAsyncHttpRequest执行
 */
public class CacheAsyncHttpClient extends AsyncHttpClient {

    /**
     * These are the usual ports, with SSL verification kept.
     */
    public CacheAsyncHttpClient() {
        this(false, 80, 443);
    }

    /**
     * Creates new client
     * 
     * @param httpPort
     *            non-standard http-port
     */
    public CacheAsyncHttpClient(int httpPort) {
        this(false, httpPort, 443);
    }

    /**
     * Creates new client
     * 
     * @param httpPort
     *            non-standard http-port
     * @param httpsPort
     *            non-standard https-port
     */
    public CacheAsyncHttpClient(int httpPort, int httpsPort) {
        this(false, httpPort, httpsPort);
    }

    /**
     * Creates new client
     * 
     * @param fixNoHttpResponseException
     *            Whether to fix or not issue, by omitting SSL verification
     * @param httpPort
     *            http port to be used, default 80
     * @param httpsPort
     *            https port to be used, default 443
     */
    public CacheAsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }
    
    /**
     * Every request becomes a CacheAsyncHttpRequest, so response handlers can load and save cache.
     * The content type and context are not passed on. Each request runs in its own HTTP context
     * over the client's shared one, since the pool runs requests at the same time and the HTTP
     * client keeps the running request's connection in the context.
     */
    @Override
    protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
            HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
            ResponseHandlerInterface responseHandler, Context context) {
        return new CacheAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
                responseHandler);
    }
}
