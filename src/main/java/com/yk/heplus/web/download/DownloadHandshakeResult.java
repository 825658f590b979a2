package com.yk.heplus.web.download;

/**
 * What the handshake learns about the source before any data is fetched.
 */
class DownloadHandshakeResult {

    // Length of the source, -1 when the source does not tell.
    public long mDownloadLength = -1;

    // Whether the source can be fetched in ranges, so blocks and breakpoints work.
    public boolean mCanResume = false;

    /**
     * False when the source is no longer the one the saved blocks were cut from.
     */
    public boolean isSameSource(DownloadHandshakeResult other) {
        return other != null
                && other.mDownloadLength == mDownloadLength
                && other.mCanResume == mCanResume;
    }
}
