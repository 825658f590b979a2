/*
 * Reads a banner's page link and image link from a JSON object, storing an empty string for either
 * key that is missing.
 */
package com.youku.paike.domain.store;

import org.json.JSONObject;

public class StoreBanner {
    private String mHtmlUri;
    private String mCoverUri;

    public StoreBanner(JSONObject doc) throws Exception {
        mHtmlUri = doc.optString("html5_url", "");
        mCoverUri = doc.optString("image_url", "");
    }

    public String getHtmlUri() {
        return mHtmlUri;
    }

    public String getCoverUri() {
        return mCoverUri;
    }
}
