package com.youku.framework;

/**
 * 按任务交付结果的请求监听器：得到 2xx 响应时调用 onSuccess(task)，否则（没连上或错误响应）
 * 调用 onFailed(task, exception)，两者都在主线程上。从 task 读响应正文、JSON 和列表项。
 */
public abstract class HttpRequestListener extends HttpRequestTask.RequestListener {

	@Override
	public void onResponse(String response, Exception exception) {
		HttpRequestTask task = getTask();
		if (task.isSuccess()) {
			onSuccess(task);
		} else {
			onFailed(task, exception);
		}
	}

	public abstract void onSuccess(HttpRequestTask task);

	/** exception 在没连上时不为 null；得到错误响应时为 null，响应码在 task 里 */
	public abstract void onFailed(HttpRequestTask task, Exception exception);
}
