/*
 * Holds one page of covers for a category together with a total count, a version number and a more
 * flag. Values go in through setters and come out through getters; more has only the hasMore
 * reader.
 */
package com.youku.paike.domain.home;

import java.util.List;

public class CategoryData {

    private int total;

    private int ver;

    private int category_id;

    private boolean more;

    private List<CoverData> data;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setData(List<CoverData> data){
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getVer() {
        return ver;
    }

    public boolean hasMore(){
        return more;
    }

    public List<CoverData> getData(){
        return data;
    }
}
