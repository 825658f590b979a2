/*
 * Holds the upload check result for one video: its id string, a state string and an integer key,
 * each set and read without validation.
 */
package com.youku.paike.domain.upload;

public class VideoUploadCheckState {
    private String videoid;
    private String state;
    private int pk_video;

    public void setState(String param) {
        this.state = param;
    }

    public void setPk_video(int param) {
        this.pk_video = param;
    }

    public void setVideoid(String param) {
        this.videoid = param;
    }

    public String getState() {
        return state;
    }

    public int getPk_video() {
        return pk_video;
    }

    public String getVideoid() {
        return videoid;
    }
}
