/*
 * Callbacks a DownloadTask makes to its owner. DownloadManager implements them to schedule worker
 * threads and to relay events to its DownloadListeners.
 */
package com.yk.heplus.web.download;

import com.yk.heplus.web.download.IDownloadTask.TaskState;
import com.yk.heplus.web.download.IDownloadTask.TaskStatus;

interface DownloadTaskListener {
    public void onHandshaked(DownloadTask task, boolean isFirstHandshake);
    public void onBlockDataArrived(DownloadTask task, long arrivedOffset, long arrivedLength);
    public void onTaskStateChanged(DownloadTask task, TaskState state);
    public void onTaskStatusChanged(DownloadTask task, TaskStatus status);
}
