/*
 * Carries one search result: a total count, a page size and the matched covers, each read and
 * written through plain accessors without checks.
 */
package com.youku.paike.domain.search;

import com.youku.paike.domain.home.CoverData;

import java.util.ArrayList;

public class SearchedVideosBean {
    private int total;
    private int pagesize;
    /**
     * Declared as ArrayList, so setData accepts only that concrete list type.
     */
    private ArrayList<CoverData> data;

    public int getTotal() {
        return total;
    }

    public void setTotal(int totoal) {
        this.total = totoal;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public ArrayList<CoverData> getData() {
        return data;
    }

    public void setData(ArrayList<CoverData> data) {
        this.data = data;
    }

}
