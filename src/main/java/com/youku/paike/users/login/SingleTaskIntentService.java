/*
 * Runs each start of a service as a message on one HandlerThread, so onHandleIntent runs once per
 * start, in order, followed by stopSelf with a start id. onStart records lastStartId and queues
 * the message. cancelPendingTasks, called by tasks from the worker thread, removes every queued
 * message and records cancelledStartId so that stopSelf also covers the dropped starts.
 */
package com.youku.paike.users.login;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * 只开启一个工作线程处理所有任务的Service，任务应该避免耗时过多
 *
 */
public abstract class SingleTaskIntentService extends Service {

    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String name;
    private boolean redeliverIntent;
    /** The latest start, and the latest start whose task cancelPendingTasks dropped */
    private int lastStartId;
    private volatile int cancelledStartId;

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    public SingleTaskIntentService(String name) {
        super();
        this.name = name;
    }

    /**
     * 在工作线程中处理任务
     */
    protected abstract void onHandleIntent();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // With a null name the thread is called "IntentService[null]".
        HandlerThread thread = new HandlerThread("IntentService[" + name + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards any messages still queued.
        looper.quit();
    }

    /**
     * Shares the lock with cancelPendingTasks, so a cancel cannot fall between recording
     * lastStartId and queueing the message.
     */
    @Override
    public synchronized void onStart(Intent intent, int startId) {
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        lastStartId = startId;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    public final synchronized void cancelPendingTasks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Example: starts 1, 2 and 3 are queued and task 1 cancels. Messages 2 and 3 go,
            // cancelledStartId becomes 3, and stopSelf(max(1, 3)) = stopSelf(3) stops the service.
            // A start 4 arriving earlier would keep it running.
            cancelledStartId = lastStartId;
        }
    }

    /**
     * 工作线程上的Handler：每条消息是一次启动，依次执行任务，执行完后以该次的startId（任务取消了后来的启动时，以被取消的最后一次的startId）结束服务
     */
    private static final class ServiceHandler extends Handler {
        private final SingleTaskIntentService mService;

        ServiceHandler(SingleTaskIntentService service, Looper looper) {
            super(looper);
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            mService.onHandleIntent();
            // Stops only when no later start is pending, as IntentService does; the starts whose
            // tasks cancelPendingTasks dropped are not pending.
            mService.stopSelf(Math.max(msg.arg1, mService.cancelledStartId));
        }
    }
}
