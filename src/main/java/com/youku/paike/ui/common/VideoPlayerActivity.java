/*
 * Plays the video whose address arrives in the intent's "uri" extra, using a VideoView with a
 * standard MediaController. Playback is started right away, and the loading view is hidden once
 * the player reports it is prepared.
 */
package com.youku.paike.ui.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.yk.heplus.core.Debugger;
import com.youku.paike.R;

public class VideoPlayerActivity extends Activity {
    private View mLoadingView;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general__video_player_view);
        mLoadingView = findViewById(R.id.general__video_player_view__loading);
        mVideoView = (VideoView) findViewById(R.id.general__video_player_view__surface);

        // The "uri" extra must be present, because getStringExtra returns null when it is missing.
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.start();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // INVISIBLE hides the loading view but keeps its space in the layout.
                mLoadingView.setVisibility(View.INVISIBLE);
            }
        });

        Debugger.print("VideoPlayerActivity : " + Uri.parse(getIntent().getStringExtra("uri")));
    }
}
