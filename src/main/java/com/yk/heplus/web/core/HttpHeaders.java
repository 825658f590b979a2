package com.yk.heplus.web.core;

/**
 * <code>HttpHeaders</code><br>
 * 定义了一些常用的头部。
 */
public class HttpHeaders {

    /**
     * "User-Agent"，用户添加用户自己的代理，例如，移动端、PC端、浏览器等
     */
    public static final String USER_AGENT = "User-Agent";
}
