/*
 * Extends the platform MediaPlayer with four methods that do nothing, including a setDataSource
 * overload that sets no source, and with getHLSCurrentPosition, which returns the ordinary current
 * position.
 */
package com.youku.uplayer;

import android.media.MediaPlayer;

import java.io.IOException;

public class OriginalMediaPlayer extends MediaPlayer {
    public void setDataSource (String path, boolean isHLS) throws IOException{ }
    public void changeVideoSize(int width, int height) {
    }
    public void setVideoOrientation(int degree){}
    public void setHttpUserAgent(String userAgent){}
    public int getHLSCurrentPosition(){
        return super.getCurrentPosition();
    }
}
