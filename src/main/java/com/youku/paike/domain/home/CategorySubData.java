/*
 * Builds a sub-category and its ordered cover list from a JSON object, then grows that list page
 * by page through the static append. The list and a map keyed by vid are updated together so each
 * vid appears once, with its first copy kept. The constructor sets name, id, sub heading and
 * version, append sets more and total, and the remaining paging and cache values change only
 * through setters.
 */
package com.youku.paike.domain.home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySubData {

    private int id;
    private String name;
    private String subHeadingString;

    private int pagenu = 0;

    private int categoryVersion;

    // 有没有更多数据可加载
    private boolean more = false;

    private int count = 0;

    // 保持分类下所有影片总数
    private int total = 0;

    private boolean needCache = false;

    // 顺序的影片列表
    private List<CoverData> coverDataList = new ArrayList<CoverData>();
    // 用于判断是否有相同的影片插入
    private Map<String, CoverData> coverDataMap = new HashMap<String, CoverData>();

    public CategorySubData(JSONObject json) {

        try {

            // The opt accessors fall back to defaults for missing keys instead of throwing.
            this.name = json.optString("category_name");
            this.id = json.optInt("category_id");
            this.subHeadingString = json.optString("sub_heading");
            this.categoryVersion = json.optInt("version");

            // 影片列表
            JSONArray covers = json.getJSONArray("data");
            // getJSONArray above throws when data is missing or not an array; the catch below then
            // leaves the cover list empty while the fields read earlier stay set.
            JSONObject data = null;
            CoverData coverData = null;
            int length = covers.length();
            for (int i = 0; i < length; i++) {

                data = covers.getJSONObject(i);
                coverData = new CoverData(data);

                // A vid already in the map is skipped, so the first entry with that vid wins: for
                // vids a, b, a the list ends as a, b.
                if (null == coverDataMap.get(coverData.getVid())) {
                    coverDataMap.put(coverData.getVid(), coverData);
                    coverDataList.add(coverData);
                }

            }

        } catch (JSONException e) {
            // A failure inside the loop, including one from CoverData's constructor, stops parsing
            // there; covers added before it remain.
            e.printStackTrace();
        }
    }

    /**
     * Updates sc in place and returns that same object; more and total are taken before the data
     * array is parsed, so they change even when that array is missing, with absent keys giving
     * false and 0.
     */
    public static CategorySubData append(CategorySubData sc, JSONObject json) {

        // 更新more和total字段
        sc.more = json.optBoolean("more");
        sc.total = json.optInt("total");
        try {
            // 解析data字段
            JSONArray covers = json.getJSONArray("data");
            JSONObject data = null;
            CoverData coverData = null;
            int length = covers.length();
            for (int i = 0; i < length; i++) {

                data = covers.getJSONObject(i);
                coverData = new CoverData(data);

                // The map holds vids from every earlier page, so overlaps are dropped: after a
                // page with a, b, appending b, c leaves the list a, b, c.
                if (null == sc.coverDataMap.get(coverData.getVid())) {
                    sc.coverDataMap.put(coverData.getVid(), coverData);
                    sc.coverDataList.add(coverData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryVersion() {
        return categoryVersion;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategoryVersion(int categoryVersion) {
        this.categoryVersion = categoryVersion;
    }

    @Override
    public String toString() {
        return "SubCategory [id=" + id + ", name=" + name +
                ", subHeadingString=" + subHeadingString +
                ", categoryVersion=" + categoryVersion +
                ", pagenu=" + pagenu +
                ", more=" + more +
                ", total=" + total +
                "]";
    }

    public String getSubHeadingString() {
        return subHeadingString;
    }

    public int getPagenu() {
        return pagenu;
    }

    public void setPagenu(int pagenu) {
        this.pagenu = pagenu;
    }

    public boolean isMore() {
        return more;
    }

    public int getTotal() {
        return total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    public void setNeedCache(boolean needCache) {
        this.needCache = needCache;
    }

    public List<CoverData> getCoverDataList() {
        return coverDataList;
    }

    /**
     * Replaces only the list; coverDataMap keeps its entries, so append still skips any vid
     * recorded before the swap.
     */
    public void setCoverDataList(List<CoverData> coverDataList) {
        this.coverDataList = coverDataList;
    }

    public Map<String, CoverData> getCoverDataMap() {
        return coverDataMap;
    }
}
