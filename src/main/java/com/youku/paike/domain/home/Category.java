/*
 * Describes one home-page category: its name, id, version, banner, recommendation block,
 * sub-category references and cover list, plus the paging values total and more. Every field has a
 * getter and a setter with no logic between them. The static nested CategorySubRef holds one
 * sub-entry's texts and ids. toString flattens the category and its sub-references into one
 * string.
 */
package com.youku.paike.domain.home;

import java.util.List;

public class Category {

    private String name;

    // 分类ID
    private int id = 0;

    // 横幅数据
    private BannerData bannerData = null;

    // 下面的子分类信息
    private List<CategorySubRef> subRefList = null;

    // 分类推荐
    private CategorySubRecommend subRecommend = null;

    /**
     * total and more start at 0 and false and change only through their setters.
     */
    private int total = 0;

    private boolean more = false;

    private List<CoverData> coverDataList = null;

    private int isHomePage = 0;

    // 版本
    private int version;


    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public BannerData getBannerData() {
        return bannerData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBannerData(BannerData bannerData) {
        this.bannerData = bannerData;
    }

    @Override
    public String toString() {
        // Builds the sub-reference part first: each CategorySubRef's toString is appended with no
        // separator and the whole is wrapped in angle brackets, giving "<null ref list>" when the
        // list is null and "<>" when it is empty.
        StringBuffer sb = new StringBuffer();
        sb.append("<");
        if (null != subRefList) {
            for (int i = 0; i < subRefList.size(); i++) {
                sb.append(subRefList.get(i).toString());
            }
        } else {
            sb.append("null ref list");
        }
        sb.append(">");


        // bannerData and subRecommend are left out of this string; coverDataList prints through
        // List.toString, which calls each CoverData's toString, and appears as null when unset.
        return "Category [name=" + name +
                ", id=" + id +
                ", total=" + total +
                ", more=" + more +
                ", coverDataList=" + coverDataList +
                ", version=" + version +
                ", isHomePage=" + isHomePage +
                ", subRefList=" + sb.toString() +
                "]";
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public List<CategorySubRef> getSubRefList() {
        return subRefList;
    }

    public void setSubRefList(List<CategorySubRef> subRefList) {
        this.subRefList = subRefList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public List<CoverData> getCoverDataList() {
        return coverDataList;
    }

    public void setCoverDataList(List<CoverData> coverDataList) {
        this.coverDataList = coverDataList;
    }

    public int getIsHomePage() {
        return isHomePage;
    }

    public void setIsHomePage(int isHomePage) {
        this.isHomePage = isHomePage;
    }

    public CategorySubRecommend getSubRecommend() {
        return subRecommend;
    }

    public void setSubRecommend(CategorySubRecommend subRecommend) {
        this.subRecommend = subRecommend;
    }

    /**
     * Static nested class, so instances exist without any Category; it stores a subtitle, a name,
     * its own id and three *_ref_id values, which are only held and printed here.
     */
    public static class CategorySubRef {
        private String subtitle;
        private String name;

        private int banner_ref_id;
        private int recommend_ref_id;
        private int id;
        private int data_ref_id;

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBanner_ref_id() {
            return banner_ref_id;
        }

        public void setBanner_ref_id(int banner_ref_id) {
            this.banner_ref_id = banner_ref_id;
        }

        public int getRecommend_ref_id() {
            return recommend_ref_id;
        }

        public void setRecommend_ref_id(int recommend_ref_id) {
            this.recommend_ref_id = recommend_ref_id;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getData_ref_id() {
            return data_ref_id;
        }

        public void setData_ref_id(int data_ref_id) {
            this.data_ref_id = data_ref_id;
        }

        @Override
        public String toString() {
            // Output starts with the label RootCategorySub rather than the class name, so searches
            // in printed output must use that text.
            return "RootCategorySub [subtitle=" + subtitle + ", name=" +
                    name + ", banner_ref_id=" +
                    banner_ref_id + ", recommend_ref_id=" + recommend_ref_id +
                    ", id=" + id + ", data_ref_id=" + data_ref_id + "]";
        }
    }
}
