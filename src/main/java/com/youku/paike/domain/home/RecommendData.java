/*
 * Getter-only recommendation group; the field videos is exposed as getDataList(), and unfilled
 * fields read as 0 or null.
 */
package com.youku.paike.domain.home;

import java.util.List;

/**
 * 一组推荐视频: 组名, 副标题和视频列表.
 */
public class RecommendData {

    private int id;

    private String name;

    private String subtitle;

    private List<CoverData> videos;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<CoverData> getDataList() {
        return videos;
    }
}
