package com.youku.paike.domain.details;

import com.youku.paike.ui.personal.UploadVideoObject;

import java.util.List;

/**
 * 某用户发布的视频的一页: 总数, 本页条数和视频列表.
 */
public class UploadedVideoPo {

    private int total;

    private int count;

    private List<UploadVideoObject> videos;

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public List<UploadVideoObject> getVideos() {
        return videos;
    }
}
