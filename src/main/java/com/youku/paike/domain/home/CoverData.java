/*
 * Holds one video cover entry parsed from a JSON object: ids, title texts, cover address,
 * duration, type, counters, uploader and publish time. The constructor fills every field except
 * device_upload, which changes only through setDeviceUpload; the getters return the fields, some
 * under different names.
 */
package com.youku.paike.domain.home;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverData {

    private String title;

    private String subtitle;

    private String vid;

    private String cover;

    private double duration;

    private int total_played;

    private int device_upload;

    private int total_liked;

    private int total_disliked;

    private int total_comment;

    private String user_id;

    private String user_name;

    private int pubtime;

    private String type;

    public CoverData(JSONObject data) throws JSONException {

        // Every key is read with an opt accessor, so a missing key gives that accessor's default
        // rather than an error: optString yields an empty string, optInt 0 and optDouble NaN.
        title = data.optString("title");
        subtitle = data.optString("subtitle");
        vid = data.optString("vid");
        cover = data.optString("cover");
        // Kept as a double, unlike the int counters; an absent or non-numeric duration becomes
        // NaN, which compares unequal to everything, itself included.
        duration = data.optDouble("duration");
        type = data.optString("type");
        total_played = data.optInt("total_played");

        total_liked = data.optInt("total_liked");
        total_disliked = data.optInt("total_disliked");
        total_comment = data.optInt("total_comment");
        pubtime = data.optInt("pubtime");
        user_id = data.optString("user_id");
        user_name = data.optString("user_name");
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * vid is the key CategorySubData uses to drop duplicate covers.
     */
    public String getVid() {
        return vid;
    }

    /**
     * getCoverURL and getPlayCount return cover and total_played under other names.
     */
    public String getCoverURL() {
        return cover;
    }

    public double getDuration() {
        return duration;
    }

    public int getPlayCount() {
        return total_played;
    }

    public String getType() {
        return type;
    }

    public int getDeviceUpload() {
        return device_upload;
    }

    /**
     * device_upload is never read from JSON, so it stays 0 until this is called.
     */
    public void setDeviceUpload(int device_upload) {
        this.device_upload = device_upload;
    }

    public int getTotal_liked() {
        return total_liked;
    }

    public void setTotal_liked(int total_liked) {
        this.total_liked = total_liked;
    }

    public int getTotal_disliked() {
        return total_disliked;
    }

    public void setTotal_disliked(int total_disliked) {
        this.total_disliked = total_disliked;
    }

    public int getTotal_comment() {
        return total_comment;
    }

    public void setTotal_comment(int total_comment) {
        this.total_comment = total_comment;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public int getPubtime() {
        return pubtime;
    }

    public void setPubtime(int pubtime) {
        this.pubtime = pubtime;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null prints as 'null' and an empty
        // value as ''.
        return "CoverData{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", vid='" + vid + '\'' +
                ", cover='" + cover + '\'' +
                ", duration=" + duration +
                ", total_played=" + total_played +
                ", device_upload=" + device_upload +
                ", total_liked=" + total_liked +
                ", total_disliked=" + total_disliked +
                ", total_comment=" + total_comment +
                ", user_id='" + user_id + '\'' +
                ", user_name='" + user_name + '\'' +
                ", pubtime=" + pubtime +
                ", type='" + type + '\'' +
                '}';
    }
}
