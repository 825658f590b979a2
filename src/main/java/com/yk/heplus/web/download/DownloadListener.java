package com.yk.heplus.web.download;

import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;

/**
 * Callbacks DownloadManager hands on to its listeners, on the looper each was added with.
 */
public interface DownloadListener {
    public void onTaskDataArrived(IDownloadTask task);
    public void onTaskStatusChanged(IDownloadTask task, TaskStatus newStatus);
    public void onTaskStateChanged(IDownloadTask task, TaskState newState);
}
