/*
 * Holds one upload task's state: ids, title, file path and size, duration in milliseconds,
 * progress, speed in KB/s, the resulting vid and a status code. Only statusCode has a setter, so
 * it is the one value a holder can replace after the object is filled.
 */
package com.youku.paike.domain.upload;

/**
 * 上传任务的状态, 由上传库广播/任务队列的JSON (UploadTask.packBroadcastData) 生成.
 */
public class UploadInfo {

    private String taskId;

    private String title;

    private String filePath;

    private long fileSize;

    // 毫秒
    private long duration;

    private int progress;

    // KB/s
    private int speed;

    private String vid;

    private int statusCode;

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    public int getSpeed() {
        return speed;
    }

    public String getVid() {
        return vid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
