/*
 * Holds one page of a collection's video list with its page number, page length and total count.
 * Getters and setters store values exactly as given and never check them against each other or
 * against the size of videos.
 */
package com.youku.paike.domain.personal;

import com.youku.paike.domain.home.CoverData;

import java.util.List;

public class CollectionVideosPo {
    private int page_length;
    private int total;
    private int page;

    /**
     * May be null until setVideos is called.
     */
    private List<CoverData> videos;

    public void setPage_length(int page_length) {
        this.page_length = page_length;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setVideos(List<CoverData> videos) {
        this.videos = videos;
    }

    public int getPage_length() {
        return page_length;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public List<CoverData> getVideos() {
        return videos;
    }
}
