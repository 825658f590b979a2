package com.youku.framework;

/**
 * 一个 POST 请求：body 是表单编码的请求体，send()/start() 在后台发送，结果在主线程上交给监听器。
 */
public class HttpPostTask extends HttpRequestTask {

	public HttpPostTask(String url, String body, RequestListener listener) {
		super(url, body == null ? "" : body, listener);
	}

	/** 同 start() */
	public void send() {
		start();
	}
}
