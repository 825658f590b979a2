/*
 * Adapts a media player from an external library to a small subset of the Android MediaPlayer
 * calls. Construction creates and initialises the player, and setDataSource and setDisplay pass
 * the URL and surface through. Preparation is driven by messages the player sends to a handler on
 * the main thread.
 */
package com.yk.heplus.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.youku.mediaplayer.MediaPlayer;

public class HePlusPlayer {
    private MediaPlayer mPlayer;

    public HePlusPlayer(){
        mPlayer = new MediaPlayer();
        mPlayer.init();
    }

    /**
     * Does nothing here; preparation starts only when the player sends message 1 to the handler
     * installed by setOnPreparedListener.
     */
    public void prepareAsync(){

    }
    public void start(){
        Debugger.print("HePlusPlayer.... start");
        mPlayer.start();

    }
    public void stop(){
        Debugger.print("HePlusPlayer.... stop");
        mPlayer.stop();
    }
    public void pause(){
        mPlayer.pause();
    }
    public void release(){
        Debugger.print("HePlusPlayer.... release");
        mPlayer.releae();
    }
    public void setDataSource(Context context, String url) throws Exception{
        mPlayer.setSource(url);
    }

    public void setDisplay(SurfaceHolder holder){
        mPlayer.initWindow(holder.getSurface());
    }

    public void setOnPreparedListener(final android.media.MediaPlayer.OnPreparedListener l){

        // what == 1: ready to prepare, what == 2: prepared
        mPlayer.setHandler(new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 2) {
                    // The listener receives null instead of a player object.
                    l.onPrepared(null);
                }

                if(msg.what== 1)
                    mPlayer.prepare(false);
            }
        });
    }
}
