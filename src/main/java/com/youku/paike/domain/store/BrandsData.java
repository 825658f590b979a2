/*
 * Pairs a brand name with its covers; getDataList and setDataList read and write the videos field,
 * and toString shows only the brand, under the label name.
 */
package com.youku.paike.domain.store;

import com.youku.paike.domain.home.CoverData;

import java.util.List;

public class BrandsData {
    private String brand;
    private List<CoverData> videos;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String name) {
        this.brand = name;
    }

    public List<CoverData> getDataList() {
        return videos;
    }

    public void setDataList(List<CoverData> dataList) {
        this.videos = dataList;
    }

    @Override
    public String toString() {
        return "RecommendData [name=" + brand + "]";
    }
}
