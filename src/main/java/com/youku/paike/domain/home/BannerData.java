/*
 * Holds one banner block: its entry count, category id, expiry value and list of cover entries,
 * all readable through getters only.
 */
package com.youku.paike.domain.home;

import java.util.List;

public class BannerData {

    // 总共有多少条数据
    private int total;

    private int category_id;

    // 过期时间
    private int expire_at;

    private List<CoverData> data;

    public int getTotal() {
        return total;
    }

    public int getCategoryId() {
        return category_id;
    }

    public int getExpireAt() {
        return expire_at;
    }

    public List<CoverData> getData() {
        return data;
    }
}
