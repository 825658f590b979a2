package com.yk.heplus.web.download;

import android.text.TextUtils;

/**
 * HTTP validators kept with the handshake. They are null when absent.
 */
class HttpDownloadHandshakeResult
        extends DownloadHandshakeResult {

    // ETag.
    public String mETag = null;

    // Last modified time.
    public String mLastModifiedTime = null;

    /**
     * A validator saved as null reads back as "", so the two count as equal.
     */
    @Override
    public boolean isSameSource(DownloadHandshakeResult other) {
        if (!super.isSameSource(other) || !(other instanceof HttpDownloadHandshakeResult)) {
            return false;
        }
        HttpDownloadHandshakeResult httpOther = (HttpDownloadHandshakeResult) other;
        return TextUtils.equals(nonNull(mETag), nonNull(httpOther.mETag))
                && TextUtils.equals(nonNull(mLastModifiedTime), nonNull(httpOther.mLastModifiedTime));
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
