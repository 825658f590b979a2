/*
 * Runs an async-http request through a response cache held by the handler. If the handler supports
 * caching, caching is on and no refresh is forced, run looks up the request URI. On a live entry,
 * run replays start, success and finish messages from it without opening a connection. Otherwise
 * the superclass sends the request through a proxy handler built in the constructor. When caching
 * is on, that proxy buffers the response entity, passes the response on, then stores 2xx bodies.
 */
package com.youku.androidlib.net.cache;

import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.impl.client.AbstractHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 带缓存的异步请求: handler开启缓存且不强制刷新时, 有未过期的缓存就直接用缓存回调, 不再访问网络;
 * 否则走网络, 开启缓存时把成功(2xx)的响应存入缓存.
 */
public class CacheAsyncHttpRequest extends AsyncHttpRequest {
    private final HttpUriRequest mRequest;
    private final CacheResponseHandlerInterface mCacheHandler;

    public CacheAsyncHttpRequest(AbstractHttpClient client, HttpContext context,
            HttpUriRequest request, ResponseHandlerInterface responseHandler) {
        // The handler is wrapped before the superclass sees it, so network responses go through
        // the saving proxy, and plain handlers pass through unchanged.
        super(client, context, request, savingHandler(responseHandler));
        mRequest = request;
        // Null when the handler has no cache support, which turns off the lookup in run.
        mCacheHandler = responseHandler instanceof CacheResponseHandlerInterface
                ? (CacheResponseHandlerInterface) responseHandler : null;
    }

    @Override
    public void run() {
        if (!isCancelled() && mCacheHandler != null && mCacheHandler.isCacheEnable()
                && !mCacheHandler.isForceRefresh()) {
            ResponseContentCache cache = mCacheHandler.doLoadCache(mRequest.getURI());
            if (cache != null && !cache.isTimeout()) {
                mCacheHandler.sendStartMessage();
                mCacheHandler.sendSuccessMessage(cache.getStatusCode(), cache.getAllHeaders(),
                        cache.getResponseBody());
                mCacheHandler.sendFinishMessage();
                // Returning here skips super.run, so a cache hit makes no connection.
                return;
            }
        }
        super.run();
    }

    /**
     * 网络响应先读进内存, 交给原handler后再存缓存; 其余调用原样转给原handler.
     */
    private static ResponseHandlerInterface savingHandler(final ResponseHandlerInterface handler) {
        if (!(handler instanceof CacheResponseHandlerInterface)) {
            return handler;
        }
        final CacheResponseHandlerInterface cacheHandler = (CacheResponseHandlerInterface) handler;
        return (ResponseHandlerInterface) Proxy.newProxyInstance(
                ResponseHandlerInterface.class.getClassLoader(),
                new Class<?>[] { ResponseHandlerInterface.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only sendResponseMessage is intercepted, and only while caching is
                        // enabled at the moment of the call; every other method goes straight to
                        // the wrapped handler.
                        if (method.getName().equals("sendResponseMessage") && cacheHandler.isCacheEnable()) {
                            HttpResponse response = (HttpResponse) args[0];
                            if (response.getEntity() != null) {
                                // Buffering into memory lets the handler consume the body and the
                                // cache still read it afterwards.
                                response.setEntity(new BufferedHttpEntity(response.getEntity()));
                            }
                            handler.sendResponseMessage(response);
                            int code = response.getStatusLine().getStatusCode();
                            // Only 2xx responses with a body are stored, and only after the
                            // handler has received them.
                            if (code >= 200 && code < 300 && response.getEntity() != null) {
                                cacheHandler.doSaveCache(new ResponseContentCache(handler.getRequestURI(),
                                        code, response.getAllHeaders(), EntityUtils.toByteArray(response.getEntity())));
                            }
                            return null;
                        }
                        try {
                            return method.invoke(handler, args);
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflective wrapper so callers see the handler's own
                            // exception.
                            throw e.getCause();
                        }
                    }
                });
    }
}
