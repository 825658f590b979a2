/*
 * Groups a channel's name, icon and covers with an expanded flag for display. The flag is set at
 * construction for short lists and can later be set but never cleared.
 */
package com.youku.paike.domain.store;

import com.youku.paike.domain.account.AccountIcon;
import com.youku.paike.domain.home.CoverData;

import java.util.List;

public class ChannelData {
    private String channelName;
    private AccountIcon mIcon;
    private List<CoverData> videos;
    private boolean mIsExpand;

    public ChannelData(AccountIcon icon, String name, List<CoverData> dataList) {
        this.mIcon = icon;
        this.videos = dataList;
        this.channelName = name;
        // Lists of zero, one or two items start expanded, and three or more start collapsed.
        // dataList must not be null here. Replacing the list through setDataList does not
        // recompute the flag.
        this.mIsExpand = dataList.size() <= 2 ? true : false;
    }

    public boolean isExpand() {
        return mIsExpand;
    }

    public void setExpand() {
        mIsExpand = true;
    }

    public AccountIcon getUserIcon() {
        return mIcon;
    }

    public String getName() {
        return channelName;
    }

    public List<CoverData> getDataList() {
        return videos;
    }

    public void setDataList(List<CoverData> dataList) {
        this.videos = dataList;
    }

    @Override
    public String toString() {
        return "RecommendData [name=" + channelName + "]";
    }
}
