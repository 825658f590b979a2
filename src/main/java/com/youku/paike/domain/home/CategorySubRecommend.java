/*
 * Holds recommendation groups in the field data, exposed by getRecommendDataList() and null until
 * filled.
 */
package com.youku.paike.domain.home;

import java.util.List;

/**
 * 主频道的推荐, 每组一个RecommendData.
 */
public class CategorySubRecommend {

    private List<RecommendData> data;

    public List<RecommendData> getRecommendDataList() {
        return data;
    }
}
