/*
 * Holds one entry of the user's video list behind read-only getters. Duration is a number of
 * seconds, while the counts and the publish time are kept as text.
 */
package com.youku.paike.ui.personal;

/**
 * 我的视频列表里的一条视频, 数字按显示的文字保存.
 */
public class VideoObject {

    private String vid;

    private String title;

    // 秒
    private double duration;

    /**
     * The counts are display strings, so sorting or adding them requires parsing them first.
     */
    private String playCount;

    private String upCount;

    private String commentCount;

    private String publishTime;

    private String videoImageUri;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public String getPlayCount() {
        return playCount;
    }

    public String getUpCount() {
        return upCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getVideoImageUri() {
        return videoImageUri;
    }
}
