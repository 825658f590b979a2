/*
 * Performs one HTTP request per launch with HttpURLConnection and keeps the result in the task. An
 * asynchronous send reads the session cookie and user agent on the caller's thread, runs send on a
 * shared daemon pool, and posts the Response to the main thread. There apply copies it into the
 * fields, and deliver notifies the listener and any bound adapter. The static helpers call send
 * and apply on the current thread. A generation counter drops superseded results, and a 32-entry
 * LRU map shared by all tasks keeps GET bodies for failed connections.
 */
package com.youku.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youku.paike.Youku;
import com.youku.paike.users.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 一次 HTTP 请求：没有请求体时是 GET，有请求体（postData）时是 POST，delete() 建的是 DELETE。
 * <p>
 * start()/execute() 在后台线程上发送，监听器的 onStart() 在调用线程上先被调用，结果
 * onResponse(...) 在主线程上交给监听器。静态的 get/post/delete/create 在调用线程上同步发送，
 * 返回做完的任务（不要在主线程上调用）。
 * <p>
 * 请求带上任务自己的 cookie（上一次响应的 Set-Cookie），没有时带上登录会话的 cookie。响应是 JSON 对象时 getJson() 给出它；设置了结果类型时，
 * 响应里的 "results" 数组（或整个数组响应）用 Gson 解析成 getItems()。
 */
public class HttpRequestTask {

	static final String METHOD_GET = "GET";
	static final String METHOD_POST = "POST";
	static final String METHOD_DELETE = "DELETE";

	/**
	 * 20000 ms, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;
	private static final int CACHE_SIZE = 32;

	/**
	 * A cached pool creates threads on demand and reuses idle ones, so concurrent tasks run in
	 * parallel with no fixed limit.
	 */
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// 请求线程不阻止进程退出
			Thread thread = new Thread(runnable, "HttpRequestTask");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static Handler sMainHandler;

	/** 开启了缓存的 GET 请求最近的成功响应，按 URL 存放 */
	private static final Map<String, String> sCache = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(CACHE_SIZE, 0.75f, true) {
				private static final long serialVersionUID = 1L;

				// Access order (the true flag) plus this check make an LRU: once a put goes past
				// 32 entries, the least recently used URL is dropped.
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
					return size() > CACHE_SIZE;
				}
			});

	private String mUrl;
	private String mPostData;
	private String mMethod;
	private RequestListener mListener;

	/**
	 * start reads it on any thread, while launch, runNow and deliver write it, so it is volatile.
	 */
	private volatile boolean mRunning;
	/** 每发一次请求加一；只有最近一次请求的结果会交给监听器 */
	private volatile int mGeneration;

	private String mResponse;
	private int mResponseCode;
	private boolean mSuccess;
	private Exception mException;
	private JSONObject mResult;
	private Map<String, List<String>> mHeaders;
	private String mCookie;
	/**
	 * When set, 2xx bodies are also parsed into mItems as instances of this class.
	 */
	private Class<?> mResultType;
	/**
	 * Final and handed out by getItems itself, so callers see later changes in place; apply
	 * replaces its contents only when a parse produced items.
	 */
	private final List<Object> mItems = new ArrayList<Object>();
	private boolean mCacheEnabled = false;
	private boolean mAutoLoad = false;
	/**
	 * When set, deliver calls notifyDataSetChanged after each delivered response.
	 */
	ResponseAdapter mBoundAdapter;

	public HttpRequestTask() {
	}

	/** GET 请求 */
	public HttpRequestTask(String url, RequestListener listener) {
		this(url, null, listener);
	}

	/** postData 不为 null 时是 POST 请求 */
	public HttpRequestTask(String url, String postData, RequestListener listener) {
		mUrl = url;
		mPostData = postData;
		mListener = listener;
	}

	/** 同步 GET */
	public static HttpRequestTask get(String url) {
		HttpRequestTask task = new HttpRequestTask(url, null);
		task.runNow();
		return task;
	}

	/** 同步 POST，body 是表单编码的请求体 */
	public static HttpRequestTask post(String url, String body) {
		HttpRequestTask task = new HttpRequestTask(url, body == null ? "" : body, null);
		task.runNow();
		return task;
	}

	/** 同步 DELETE */
	public static HttpRequestTask delete(String url) {
		HttpRequestTask task = new HttpRequestTask(url, null);
		task.mMethod = METHOD_DELETE;
		task.runNow();
		return task;
	}

	/** 建一个 GET 任务并同步取回响应，和 get(url) 相同 */
	public static HttpRequestTask create(String url) {
		return get(url);
	}

	/** 在后台发送；已经在发送中时什么也不做 */
	public void start() {
		// Only start checks this flag; reload and restart launch even while a request is in
		// flight.
		if (mRunning) {
			return;
		}
		launch();
	}

	/** 同 start() */
	public void execute() {
		start();
	}

	/** 用当前的 URL 和请求体再发一次；正在进行的那次请求的结果不再交给监听器 */
	public void reload() {
		launch();
	}

	/** 丢掉上次的结果后重新发送 */
	public void restart() {
		synchronized (this) {
			mResponse = null;
			mResponseCode = 0;
			mSuccess = false;
			mException = null;
			mResult = null;
			mItems.clear();
		}
		launch();
	}

	private void launch() {
		// Each launch takes a new number, and the posted result is compared with the current one
		// on the main thread. Example: launches 1 and 2 overlap, 1 finishes last and is dropped.
		final int generation = ++mGeneration;
		mRunning = true;
		if (mListener != null) {
			// The listener is pointed at this task before onStart, so getTask already works there.
			mListener.mTask = this;
			mListener.onStart();
		}
		// 会话 cookie 和 User-Agent 在调用线程上读取
		final String sessionCookie = UserSession.getCookie();
		final String userAgent = Youku.userAgent;
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// send runs off the main thread and returns a separate Response; nothing is
				// written to the task until the main-thread post.
				final Response response = send(sessionCookie, userAgent);
				mainHandler().post(new Runnable() {
					@Override
					public void run() {
						// 只交付最近一次请求的结果
						if (generation != mGeneration) {
							return;
						}
						deliver(response);
					}
				});
			}
		});
	}

	/** 在调用线程上发送并保存结果，不通知监听器 */
	private void runNow() {
		mRunning = true;
		// Same send and apply path as the async one, but with no generation check, listener or
		// adapter call.
		apply(send(UserSession.getCookie(), Youku.userAgent));
		mRunning = false;
	}

	private void deliver(Response response) {
		// apply runs before mRunning is cleared and before the listener, so onResponse sees the
		// new fields through getTask.
		apply(response);
		mRunning = false;
		if (mListener != null) {
			mListener.mTask = this;
			mListener.onResponse(mResponse, mException);
		}
		if (mBoundAdapter != null) {
			mBoundAdapter.notifyDataSetChanged();
		}
	}

	/** 一次请求的结果，在后台线程上得到，之后一起写进任务 */
	private static final class Response {
		String body;
		int code;
		Exception exception;
		Map<String, List<String>> headers;
		JSONObject json;
		List<Object> items;
	}

	private Response send(String sessionCookie, String userAgent) {
		String url;
		String postData;
		String method;
		Class<?> resultType;
		String cookie;
		// Takes a consistent snapshot of the settings under the lock, so setters called meanwhile
		// affect only the next send.
		synchronized (this) {
			url = mUrl;
			postData = mPostData;
			method = getMethod();
			resultType = mResultType;
			cookie = mCookie;
		}
		Response response = new Response();
		// With auto-load, a failed connection is tried once more; any received response, whatever
		// its status, ends the loop at break.
		int attempts = mAutoLoad ? 2 : 1;
		for (int i = 0; i < attempts; i++) {
			response = new Response();
			try {
				// 任务自己的 cookie 优先，没有时带登录会话的 cookie
				request(url, method, postData, cookie != null ? cookie : sessionCookie, userAgent, response);
				break;
			} catch (Exception e) {
				response.exception = e;
			}
		}
		// Success means no exception and a 2xx code, the same test apply uses for mSuccess.
		boolean ok = response.exception == null && response.code >= 200 && response.code < 300;
		// Only GET uses the cache: 2xx bodies are stored, and when the connection failed a stored
		// body comes back as 200 with no exception. Error responses such as 404 are neither stored
		// nor replaced.
		if (mCacheEnabled && METHOD_GET.equals(method) && url != null) {
			if (ok && response.body != null) {
				sCache.put(url, response.body);
			} else if (response.exception != null && sCache.containsKey(url)) {
				// 没连上时用这个 URL 上次的成功响应
				response.body = sCache.get(url);
				response.code = HttpURLConnection.HTTP_OK;
				response.exception = null;
			}
		}
		// Parsed whatever the status, so an error body that is a JSON object still reaches
		// getJson.
		response.json = parseJson(response.body);
		// Items come only from 2xx bodies; a parse error leaves items null, and apply then keeps
		// the previous list.
		if (resultType != null && response.body != null && response.code >= 200 && response.code < 300) {
			try {
				response.items = parseItems(response.body, resultType);
			} catch (RuntimeException e) {
				// 格式不符时没有列表项
				response.items = null;
			}
		}
		return response;
	}

	private static void request(String url, String method, String postData, String cookie,
			String userAgent, Response response) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			connection.setRequestMethod(method);
			if (cookie != null) {
				connection.setRequestProperty("Cookie", cookie);
			}
			if (!TextUtils.isEmpty(userAgent)) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			if (METHOD_POST.equals(method)) {
				byte[] body = postData.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is that of the UTF-8 bytes, not of the string, so non-ASCII bodies
				// are sent whole.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			response.code = connection.getResponseCode();
			response.headers = connection.getHeaderFields();
			// For codes of 400 and above the body comes from the error stream, because
			// getInputStream throws there; a missing stream gives an empty body.
			InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response.body = in == null ? "" : readString(in);
		} finally {
			connection.disconnect();
		}
	}

	private static String readString(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding the whole buffer at once keeps multi-byte UTF-8 characters split between
			// reads intact.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private static JSONObject parseJson(String body) {
		// The leading "{" check skips arrays and plain text, and a malformed object also yields
		// null.
		if (body == null || !body.trim().startsWith("{")) {
			return null;
		}
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 把响应解析成 itemType 的对象：数组响应的每一项，或对象响应里 "results" 数组的每一项；
	 * 没有 "results" 的对象响应整个算一项。
	 */
	static List<Object> parseItems(String body, Class<?> itemType) {
		List<Object> items = new ArrayList<Object>();
		JsonElement root = new JsonParser().parse(body);
		JsonArray array = null;
		if (root.isJsonArray()) {
			array = root.getAsJsonArray();
		} else if (root.isJsonObject()) {
			JsonObject object = root.getAsJsonObject();
			if (object.has("results") && object.get("results").isJsonArray()) {
				array = object.getAsJsonArray("results");
			} else {
				// An object without a "results" array becomes a single item; for example {"id":1}
				// gives a list of one.
				items.add(new Gson().fromJson(object, itemType));
				return items;
			}
		}
		if (array != null) {
			Gson gson = new Gson();
			for (JsonElement element : array) {
				items.add(gson.fromJson(element, itemType));
			}
		}
		return items;
	}

	private synchronized void apply(Response response) {
		mResponse = response.body;
		mResponseCode = response.code;
		mException = response.exception;
		mSuccess = response.exception == null && response.code >= 200 && response.code < 300;
		mResult = response.json;
		// A failed connection has no headers, so the earlier headers and cookie are kept.
		if (response.headers != null) {
			setHeaders(response.headers);
		}
		if (response.items != null) {
			mItems.clear();
			mItems.addAll(response.items);
		}
	}

	private static synchronized Handler mainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}

	private String getMethod() {
		if (mMethod != null) {
			return mMethod;
		}
		return mPostData != null ? METHOD_POST : METHOD_GET;
	}

	public synchronized void setUrl(String url) {
		mUrl = url;
	}

	public synchronized String getUrl() {
		return mUrl;
	}

	/** 设置请求体；之后的请求是 POST */
	public synchronized void setPostData(String postData) {
		mPostData = postData;
	}

	public synchronized String getPostData() {
		return mPostData;
	}

	/** 保存响应头，其中的 Set-Cookie 成为这个任务之后请求带的 cookie */
	public synchronized void setHeaders(Map<String, List<String>> headers) {
		mHeaders = headers;
		if (headers == null) {
			return;
		}
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getKey() != null && "Set-Cookie".equalsIgnoreCase(entry.getKey())
					&& entry.getValue() != null && !entry.getValue().isEmpty()) {
				StringBuilder cookie = new StringBuilder();
				for (String value : entry.getValue()) {
					// 只要 name=value，去掉 path、expires 等属性
					String pair = value.split(";", 2)[0].trim();
					if (pair.length() > 0) {
						if (cookie.length() > 0) {
							cookie.append("; ");
						}
						cookie.append(pair);
					}
				}
				// A response without Set-Cookie leaves the earlier cookie in place.
				if (cookie.length() > 0) {
					mCookie = cookie.toString();
				}
			}
		}
	}

	/** 这个任务的 cookie（上次响应设置的），没有时为 null */
	public synchronized String getCookie() {
		return mCookie;
	}

	/** 响应正文；没连上时为 null */
	public synchronized String getResponse() {
		return mResponse;
	}

	public synchronized int getResponseCode() {
		return mResponseCode;
	}

	public synchronized void setResponseCode(int responseCode) {
		mResponseCode = responseCode;
	}

	/** 得到 2xx 响应时为 true */
	public synchronized boolean isSuccess() {
		return mSuccess;
	}

	public synchronized void setSuccess(boolean success) {
		mSuccess = success;
	}

	public synchronized boolean hasJson() {
		return mResult != null;
	}

	/** 响应解析成的 JSON 对象，响应不是 JSON 对象时为 null */
	public synchronized JSONObject getJson() {
		return mResult;
	}

	public synchronized JSONObject getResult() {
		return mResult;
	}

	/** 直接设置结果（自己发送请求的调用者用），解析结果类型的列表项 */
	public synchronized void setResult(JSONObject result) {
		mResult = result;
		if (result != null && mResultType != null) {
			try {
				mItems.clear();
				// Reparses through the JSON text, so the parseItems rules apply, and a failure
				// after clear leaves the list empty.
				mItems.addAll(parseItems(result.toString(), mResultType));
			} catch (RuntimeException e) {
				// 格式不符时没有列表项
			}
		}
	}

	/** 按结果类型解析出的列表项；没有设置结果类型时为空 */
	public synchronized List<Object> getItems() {
		return mItems;
	}

	/** 响应用 Gson 解析成的类型 */
	public synchronized void setResultClass(Class<?> resultClass) {
		mResultType = resultClass;
	}

	/** 同 setResultClass */
	public void setResultType(Class<?> resultType) {
		setResultClass(resultType);
	}

	/** 开启后 GET 的成功响应按 URL 保存；之后没连上时交付保存的响应 */
	public void setCacheEnabled(boolean enabled) {
		mCacheEnabled = enabled;
	}

	/** 开启后没连上的请求自动再发一次 */
	public void setAutoLoad(boolean autoLoad) {
		mAutoLoad = autoLoad;
	}

	/** 正在发送中 */
	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * 请求的监听器。onStart() 在请求发出前（start 的调用线程上）调用，onResponse 在主线程上
	 * 带着响应正文（没连上时为 null）和异常（连上了为 null）调用；getTask() 给出发出请求的任务。
	 */
	public static abstract class RequestListener {

		/**
		 * Set by launch and deliver before each callback, so a listener shared by several tasks
		 * reports the one notified last.
		 */
		HttpRequestTask mTask;

		/** 请求发出前调用；默认没有要准备的 */
		public void onStart() {
		}

		public abstract void onResponse(String response, Exception exception);

		/** 最近一次通知这个监听器的任务 */
		public final HttpRequestTask getTask() {
			return mTask;
		}
	}
}
