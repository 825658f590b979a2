package com.youku.paike.domain.account;

import org.json.JSONObject;

/**
 * 用户头像, 由头像地址对象 {small, middle, big, large} 生成.
 */
public class AccountIcon {
    public final String mSmallUri;

    public AccountIcon(JSONObject doc) {
        mSmallUri = doc.optString("small", "");
    }
}
