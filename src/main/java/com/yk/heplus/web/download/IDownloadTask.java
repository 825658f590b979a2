package com.yk.heplus.web.download;

import org.json.JSONObject;

/**
 * TaskState is the outcome and TaskStatus is run control. Only UNFINISHED tasks that are PENDING
 * or RUNNING get downloaded.
 */
public interface IDownloadTask {

    // Get task tag.
    public String getTaskTag();

    // Get task title.
    public String getTaskTitle();

    // Get target uri.
    public String getTargetUri();

    // Get downloaded length.
    public long getDownloadedLength();

    // Get download length.
    public long getDownloadLength();

    // Get download speed.
    public long getDownloadSpeed();

    // Get download progress.
    public float getDownloadProgress();

    // Get task state.
    public TaskState getTaskState();

    // Get task status.
    public TaskStatus getTaskStatus();

    // Get fail code.
    public DownloadFailCode getFailCode();

    // Get if this type of task can be resumed from breakpoint.
    public boolean getCanResumeFromBreakpoint();

    // Get finished time.
    public long getFinishedTime();

    // Get user value.
    public JSONObject getUserValue();

    // Set user value.
    public void setUserValue(JSONObject value);

    public static enum TaskState {
        SUCCEEDED,
        FAILED,
        UNFINISHED            // Download not finished.
    }

    public static enum TaskStatus {
        RUNNING,
        PENDING,                     // Waiting for downloading.
        PAUSED,
        STOPPED,
    }

}
