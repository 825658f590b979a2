/*
 * Runs a subclass's HTTP work as a session on a background executor, with retries and lifecycle
 * callbacks posted through MainThread.run. open schedules a SessionTask after a delay in
 * milliseconds. The task resets state and fires onSessionOpen if the session was closed, or counts
 * a retry, then calls onSessionTry on the executor thread, where execute sends requests through
 * the client. Afterwards it either schedules a retry or records a final state, fires the matching
 * callback and then onSessionClosed. The executor and client are static, so all sessions share one
 * worker thread and their tasks run one at a time.
 */
package com.yk.heplus.web.core;

import android.os.Looper;

import com.yk.heplus.core.MainThread;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * <code>WebSession</code><br>
 * 定义Http通讯会话协议，构建一个任务执行链，并支持重试以及多种缓存策略，
 * 此类只关注于会话的构建和关闭，至于怎么实现，这里不关注，由WebService类来实现，而本类是为WebService构建基础
 * 任务执行链：onSessionTry()(重试) ---> onSessionSucceeded()、onSessionCancelled()、onSessionFailed()
 */
public abstract class WebSession {

    /**
     * The value chosen at open travels in the SessionTask and is copied into mCacheStrategy when a
     * closed session starts; refresh uses DO_NOT_USE_CACHE.
     */
    public enum CacheStrategy {
        DISABLE_CACHE, // 无缓存，无缓存写、无缓存读
        DO_NOT_USE_CACHE, // 能缓存写，但是不能缓存读
        USE_CACHE_IF_FRESH, // 有新鲜缓存的话，就使用缓存
        USE_CACHE_IF_EXISTS, // 只要有缓存就使用
        USE_CACHE_ONLY, // 只使用缓存
    }

    /**
     * Reset to UNFINISHED when a session starts and set to one final value just before the
     * matching callback.
     */
    public static enum SessionState {
        UNFINISHED, // 未完成
        SUCCEEDED, // 成功
        CANCELLED, // 取消
        FAILED, // 失败
    }

    // 默认http客户端
    private static final DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
    // 默认的http执行器
    private static final ScheduledExecutorService mDefaultSessionExecutor = Executors.newSingleThreadScheduledExecutor();

    // 会话状态，true表示会话关闭，false表示正在执行
    private boolean mIsClosed = true;
    // 会话执行状态
    private SessionState mSessionState = SessionState.UNFINISHED;

    // 重试的次数
    private int mRetryCount = 0;
    // 最大重试次数
    private int mMaxRetryCount = 1;

    // 会话异常
    private Exception mSessionException = null;
    // 会话缓存策略
    private CacheStrategy mCacheStrategy = CacheStrategy.DISABLE_CACHE;

    // 会话执行上下文
    private SessionTask mScheduledSessionTask = null;
    // 会话提交任务
    private ScheduledFuture<?> mScheduledSessionFuture = null;
    // 会话http上一个请求、响应
    private HttpUriRequest mLastHttpRequest = null;
    private HttpResponse mLastHttpResponse = null;

    // 默认用户代理为空
    private String mDefaultUserAgent = null;

    /**
     * Both are the shared static instances, so one session's task waits while another session's
     * task runs on the single executor thread.
     */
    private final ScheduledExecutorService mScheduledSessionExecutor;
    private final DefaultHttpClient mHttpClient;

    /**
     * 默认的构造函数
     */
    public WebSession() {
        mScheduledSessionExecutor = mDefaultSessionExecutor;
        mHttpClient = mDefaultHttpClient;

        // 默认超时时间
        HttpParams httpParams = new BasicHttpParams();
        // Connect timeout 30 s, socket read timeout 15 s; setParams replaces the whole parameter
        // set of the shared client, so each new session resets it for every session.
        HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, 15 * 1000);
        mDefaultHttpClient.setParams(httpParams);
    }

    /**
     * 重新启动会话
     */
    public void refresh() {
        assert(checkAccess());
        // close marks the current task cancelled, which lets the following open schedule a fresh
        // task instead of ignoring the call; a task that was already running still reports its own
        // cancel and close callbacks first.
        close();
        open(CacheStrategy.DO_NOT_USE_CACHE);
    }

    /**
     * 打开会话
     */
    public void open() {
        open(CacheStrategy.DISABLE_CACHE);
    }

    /**
     * 打开会话，可以指定缓存策略
     * @param cacheStrategy
     */
    public void open(CacheStrategy cacheStrategy) {
        open(cacheStrategy, 0);
    }

    /**
     * 打开会话，可以指定会话开启的时间
     * @param when 多长时间后开启会话
     */
    public void open(long when) {
        open(CacheStrategy.DISABLE_CACHE, when);
    }

    /**
     * 打开会话，可以指定缓存策略以及多长时间后开启会话
     * @param cacheStrategy 缓存策略
     * @param when 多长时间后开启会话
     */
    public void open(CacheStrategy cacheStrategy, long when) {
        assert(checkAccess());
        // A task is scheduled only when none is current or the current one was cancelled; on a
        // running session the call does nothing and the given strategy and delay are dropped.
        if (null == mScheduledSessionTask || mScheduledSessionTask.mIsCancelled) {
            scheduleSessionTask(cacheStrategy, when);
        }
    }

    /**
     * 关闭会话
     */
    public void close() {
        assert(checkAccess());
        if (null != mScheduledSessionTask && !mScheduledSessionTask.mIsCancelled) {
            // cancel(false) does not interrupt a running task. That task sees mIsCancelled and
            // reports CANCELLED, while cancelExecution aborts the request it may be blocked on. A
            // task that had not started never runs; if it was a pending retry of an open session,
            // the cancel and close callbacks fire here instead.
            assert(mScheduledSessionFuture != null);
            mScheduledSessionTask.mIsCancelled = true;
            mScheduledSessionFuture.cancel(false);
            try {
                cancelExecution();
            } catch (Exception e) {}
            if (!mIsClosed && 0 == mScheduledSessionTask.mTaskThreadId) {
                mSessionState = SessionState.CANCELLED;
                onSessionCancelled();
                mIsClosed = true;
                onSessionClosed();
            }
        }
    }

    /**
     * 返回是否正在取消当前的会话
     * @return
     */
    public boolean isCancelling() {
        // Stays true after close until the cancelled task finishes and clears itself, or until
        // open schedules a new task.
        return null != mScheduledSessionTask && mScheduledSessionTask.mIsCancelled;
    }

    /**
     * 执行一条http的请求，可以在onSessionTry()方法中使用
     * @param httpUriRequest
     * @return
     * @throws Exception
     */
    protected HttpResponse execute(HttpUriRequest httpUriRequest) throws Exception {
        assert(mScheduledSessionTask != null);
        // These asserts restrict the call to the thread running the current task, so it belongs
        // inside onSessionTry; they are skipped when assertions are disabled.
        assert(mScheduledSessionTask.mTaskThreadId == Thread.currentThread().getId());
        assert(httpUriRequest != null);
        if (mIsClosed) {
            throw new Exception();
        }

        // 记录上一个请求，并执行
        mLastHttpRequest = httpUriRequest;
        // The request and response are recorded so close can abort the request from another thread
        // and closeLastExecution can release the response after the attempt.
        mLastHttpResponse = mHttpClient.execute(httpUriRequest);

        // 将响应实体缓冲到内存中
        HttpEntity entity = mLastHttpResponse.getEntity();
        if (null != entity) {
            // BufferedHttpEntity reads a non-repeatable body fully into memory, so callers can
            // read the content more than once.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            mLastHttpResponse.setEntity(bufferedHttpEntity);
        }

        // 返回该http请求的响应
        if (mIsClosed) {
            cancelExecution();
            throw new Exception();
        }
        if (null == mLastHttpResponse) {
            throw new Exception();
        }
        return mLastHttpResponse;
    }

    /**
     * 执行一条带上下文的http GET请求，未设置用户代理时添加默认用户代理
     * @param httpGet
     * @param context
     * @return
     * @throws Exception
     */
    public HttpResponse execute(HttpGet httpGet, HttpContext context) throws Exception {
        // Unlike the protected overload, this one makes no thread assertions and does not buffer
        // the entity, so the returned body still streams from the connection.
        if (mIsClosed) {
            throw new Exception();
        }

        // 记录当前请求，并添加用户代理
        mLastHttpRequest = httpGet;
        // The default agent is added only when set and when the request carries no User-Agent
        // header of its own.
        if (null != mDefaultUserAgent && !httpGet.containsHeader(HttpHeaders.USER_AGENT)) {
            httpGet.addHeader(HttpHeaders.USER_AGENT, mDefaultUserAgent);
        }
        // 执行http请求
        mLastHttpResponse = mHttpClient.execute(httpGet, context);

        // 返回该http请求的响应
        if (mIsClosed) {
            cancelExecution();
            throw new Exception();
        }
        if (null == mLastHttpResponse) {
            throw new Exception();
        }
        return mLastHttpResponse;
    }

    //============================================定义了部分可扩展的基础方法========================================================

    protected void onSessionOpen() { }

    /**
     * Runs on the executor thread; throwing counts as a failed attempt passed to
     * onSessionException, returning normally counts as success.
     */
    protected abstract void onSessionTry() throws Exception;

    protected abstract void onSessionSucceeded();

    protected void onSessionCancelled() { }

    protected abstract void onSessionFailed();

    protected void onSessionClosed() { }

    /**
     * 是否可以重试
     * @param exception
     * @param retryCount
     * @return
     */
    protected boolean onSessionException(Exception exception, int retryCount) {
        // retryCount counts retries already started: the first failure sees 0 and retries, the
        // retry sees 1 and, with mMaxRetryCount at 1, fails, so there are two attempts in all.
        if (retryCount < mMaxRetryCount) {
            return true;
        } else {
            return false;
        }
    }

    //============================================下面的是一堆私有类与私有方法=========================================================

    /**
     * 取消上一个http请求并释放其响应
     * @throws IllegalStateException
     * @throws IOException
     */
    private void cancelExecution() throws IllegalStateException, IOException {
        // This first abort is not wrapped, so its exception reaches the caller; closeLastExecution
        // then aborts again and consumes the response.
        if (null != mLastHttpRequest) {
            // 取消http请求
            mLastHttpRequest.abort();
        }
        closeLastExecution();
    }

    private void closeLastExecution() {
        if (null != mLastHttpRequest) {
            try {
                // 取消http请求
                mLastHttpRequest.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 消耗响应的内容
        HttpHelper.consumeResponse(mLastHttpResponse);
    }

    /**
     * 调度一个session会话
     * @param cacheStrategy
     * @param when
     */
    private void scheduleSessionTask(CacheStrategy cacheStrategy, long when) {
        // 创建一个会话任务
        mScheduledSessionTask = new SessionTask(cacheStrategy);
        // 调度会话任务
        mScheduledSessionFuture = mScheduledSessionExecutor.schedule(mScheduledSessionTask, when, TimeUnit.MILLISECONDS);
    }

    /**
     * 检测是否正在主线程
     * @return
     */
    private boolean checkAccess() {
        // Used only inside assert, so the main-thread rule is not enforced when assertions are
        // disabled.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * <code>SessionTask</code><br>
     * 会话任务的上下文，用来存储该会话任务的各种状态，以供外面的WebSession正确的管理会话
     * 使用缓存会话状态，使得可以支持重试等操作，确保会话的正确提交以及取消等操作
     */
    private class SessionTask implements Runnable {

        // 是否取消，true表示取消
        public boolean mIsCancelled = false;
        // 执行会话任务的线程ID
        public long mTaskThreadId = 0;
        // 此次会话任务的缓存策略
        public final CacheStrategy mTaskCacheStrategy;

        /**
         * 默认的构造函数
         * @param cacheStrategy
         */
        public SessionTask(CacheStrategy cacheStrategy) {
            mTaskCacheStrategy = cacheStrategy;
        }

        /**
         * 任务执行
         */
        @Override
        public void run() {
            // Recorded first: a nonzero id tells close that this task has started and will report
            // its own outcome, and execute asserts against it.
            mTaskThreadId = Thread.currentThread().getId();

            // 通过在主UI线程中，抛出事件
            MainThread.run(new Runnable() {
                @Override
                public void run() {
                    // 是否会话已经关闭
                    if (mIsClosed) {
                        // Only the first attempt after open finds the session closed; retries
                        // leave mIsClosed false, so onSessionOpen fires once per open.
                        mIsClosed = false;
                        mRetryCount = 0;
                        mSessionException = null;
                        mSessionState = SessionState.UNFINISHED;
                        mCacheStrategy = mTaskCacheStrategy;
                        // 开启会话成功，抛出开启事件
                        onSessionOpen();
                    }
                    // 会话出现异常
                    if (null != mSessionException) {
                        // An exception left by the previous attempt marks this task as a retry and
                        // raises the count used for the next delay.
                        ++mRetryCount;
                        mSessionException = null;
                    }
                }
            }, true);

            // Any exception is stored for the step that follows; the finally block releases the
            // last request and response even on failure.
            try {
                // 执行会话任务
                onSessionTry();
            } catch (final Exception e) {
                e.printStackTrace();
                // 将异常记录
                mSessionException = e;
            } finally {
                // 关闭本次服务
                closeLastExecution();
            }

            // 通过在主UI线程中，抛出事件
            MainThread.run(new Runnable() {
                @Override
                public void run() { // 这段代码需要在主线程中运行
                    // Cancellation wins: a cancelled task reports CANCELLED whether onSessionTry
                    // succeeded or threw.
                    if (!mIsCancelled) {
                        // 未取消的情况下
                        if (null != mSessionException) {
                            // 执行失败的，是否重试
                            boolean willRetry = onSessionException(mSessionException, mRetryCount);
                            if (willRetry) {
                                // 休息一点时间，再进行重试
                                scheduleSessionTask(mTaskCacheStrategy, 2 * mRetryCount * 1000);
                                return;
                            } else {
                                // 执行失败
                                mSessionState = SessionState.FAILED;
                            }
                        } else {
                            // 执行成功
                            mSessionState = SessionState.SUCCEEDED;
                        }
                    } else {
                        // 是取消的情况下
                        mSessionState = SessionState.CANCELLED;
                    }

                    // 调用不同情况下的回调
                    if (mSessionState == SessionState.SUCCEEDED) {
                        onSessionSucceeded();
                    } else if (mSessionState == SessionState.CANCELLED) {
                        onSessionCancelled();
                    } else if (mSessionState == SessionState.FAILED) {
                        onSessionFailed();
                    } else {
                        assert(false);
                    }

                    // 检测一下当前会话任务是否一致
                    if (mScheduledSessionTask == SessionTask.this) {
                        // Cleared only if still current, since close followed by open may already
                        // have installed a newer task that open and close must keep tracking.
                        mScheduledSessionTask = null;
                    }
                    // 标记一下关闭状态
                    mIsClosed = true;
                    // 放开关闭事件
                    onSessionClosed();
                }
            }, true);
        }
    }
}
