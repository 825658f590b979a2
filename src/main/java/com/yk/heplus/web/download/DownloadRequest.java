/*
 * Plain holder of the fields that addTask copies into a new tasks row.
 */
package com.yk.heplus.web.download;

public class DownloadRequest {
    public String mTitle = null;
    public String mSourceUri = null;
    public String mTargetUri = null;
    public String mMd5 = null;
    public String mTag = null;
    public String mUserValue = null;
}
