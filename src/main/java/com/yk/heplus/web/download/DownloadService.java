/*
 * Starts the DownloadManager singleton when the service is created, returns it from onBind, and
 * registers the service as a listener whose callbacks are posted to the main looper. Each task
 * status or state change makes it check for tasks still RUNNING or PENDING and stop itself when
 * none remain; data-arrival events are ignored. onDestroy unregisters with the same listener and
 * looper pair, so removeDownloadListener's identity match finds it.
 */
package com.yk.heplus.web.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;

public class DownloadService
        extends Service
        implements DownloadListener {

    @Override
    public IBinder onBind(Intent intent) {
        DownloadManager downloadManager = DownloadManager.get();
        return downloadManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create and start the download manager.
        DownloadManager.startup(getApplicationContext());

        // Add myself as download status listener.
        DownloadManager.get().addDownloadListener(this, Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove myself download status listener.
        DownloadManager.get().removeDownloadListener(this, Looper.getMainLooper());
    }

    @Override
    public void onTaskDataArrived(IDownloadTask task) {
        // Do nothing.
    }

    @Override
    public void onTaskStatusChanged(IDownloadTask task,
                                    TaskStatus newStatus) {
        // Runs on the main thread, because the listener was registered with the main looper.
        stopSelfIfNoRunningOrPenddingTask();
    }

    @Override
    public void onTaskStateChanged(IDownloadTask task,
                                   TaskState newState) {
        stopSelfIfNoRunningOrPenddingTask();
    }

    private void stopSelfIfNoRunningOrPenddingTask() {
        if (!DownloadManager.get().getHasRunningOrPendingTask()) {
            stopSelf();
        }
    }

}
