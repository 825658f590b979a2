/*
 * Drains an Apache HttpClient response's entity so its connection can be released; a null response
 * or entity does nothing, and failures are only printed.
 */
package com.yk.heplus.web.core;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * <code>HttpHelper</code><br>
 * Http响应的辅助方法。
 */
public class HttpHelper {

    /**
     * 消耗响应的内容，使其连接可以被释放；响应或其内容为空时什么也不做
     * @param response
     */
    public static void consumeResponse(HttpResponse response) {
        if (null == response || null == response.getEntity()) {
            return;
        }
        try {
            // Reads the content stream to its end and closes it.
            EntityUtils.consume(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
