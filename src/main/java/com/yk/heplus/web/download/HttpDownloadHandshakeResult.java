package com.yk.heplus.web.download;

/**
 * HTTP validators kept with the handshake. They are null when absent.
 */
class HttpDownloadHandshakeResult
        extends DownloadHandshakeResult {

    // ETag.
    public String mETag = null;

    // Last modified time.
    public String mLastModifiedTime = null;
}
