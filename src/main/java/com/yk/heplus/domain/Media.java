/*
 * Plain data holder for one media file on a device: its name, directory, normal and HD URIs and
 * sizes, last-modified value and thumbnail; print writes the fields through Debugger.
 */
package com.yk.heplus.domain;

import com.yk.heplus.core.Debugger;

public class Media {
    public String mName;

    public String mDir;

    public String mUri;

    public String mHdUri;

    public long mSize;
    public long mHdSize;

    public long mLastMod;

    public String mThumbnail;

    /**
     * mDir is not printed; the rest go out one line each, prefixed with "Media[field]".
     */
    public void print() {
        Debugger.print("Media[mName]: " + mName);
        Debugger.print("Media[mUri]: " + mUri);
        Debugger.print("Media[mHdUri]: " + mHdUri);
        Debugger.print("Media[mSize]: " + mSize);
        Debugger.print("Media[mHdSize]: " + mHdSize);
        Debugger.print("Media[mLastMod]: " + mLastMod);
        Debugger.print("Media[mThumbnail]: " + mThumbnail);
    }
}
