/*
 * Holds one published video as private fields exposed only through getters. State is one of the
 * strings listed above. pubtime is a count of seconds, and published is its display text.
 */
package com.youku.paike.ui.personal;

/**
 * 一条已发布(上传)的视频. state: normal/limited 已发布, checking, encoding, fail, blocked.
 */
public class UploadVideoObject {

    private String id;

    private String title;

    private String thumbnail;

    private String bigThumbnail;

    // 秒
    private double duration;

    private String state;

    // 发布时间, 秒
    private int pubtime;

    // 发布时间的文字
    private String published;

    /**
     * The three counts are ints here, unlike VideoObject, which keeps its counts as display
     * strings. The underscore names also appear in the getter names.
     */
    private int total_played;

    private int up_count;

    private int comment_count;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBigThumbnail() {
        return bigThumbnail;
    }

    public double getDuration() {
        return duration;
    }

    public String getState() {
        return state;
    }

    public int getPubtime() {
        return pubtime;
    }

    public String getPublished() {
        return published;
    }

    public int getTotal_played() {
        return total_played;
    }

    public int getUp_count() {
        return up_count;
    }

    public int getComment_count() {
        return comment_count;
    }
}
