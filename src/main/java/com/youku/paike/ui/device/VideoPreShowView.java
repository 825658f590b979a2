/*
 * Shows a device's live stream on a surface and keeps the screen on while attached. setShowLive
 * first asks HePlusStore to switch the device's live show on or off. Only on success does it start
 * playback from the device's live URI or stop the player. getPlayer creates the HePlusPlayer
 * lazily, and it is bound to the surface when the surface is created. Detaching stops and releases
 * the player and then releases the wake lock.
 */
package com.youku.paike.ui.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.core.HePlusPlayer;
import com.yk.heplus.device.Device;
import com.yk.heplus.web.HePlusStore;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.R;
import com.youku.paike.ui.core.ExternalSurfaceView;

public class VideoPreShowView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Created on first use and not reference counted, so a single release undoes any number of
     * acquires.
     */
    private PowerManager.WakeLock mScreenLock = null;
    private HePlusPlayer mPlayer;
    private final Device mDevice;

    public VideoPreShowView(Context context, Device device) {
        super(context);
        mDevice = device;
        LayoutInflater.from(context).inflate(R.layout.device__pre_show_view, this, true);
        ((ExternalSurfaceView)findViewById(R.id.device__pre_show_view__surface)).getHolder().addCallback(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        lockScreen();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is released before the wake lock, and a later getPlayer call creates a fresh
        // player.
        releasePlayer();
        unlockScreen();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // This may create the player, so a surface recreated after releasePlayer gets a new player
        // bound to it.
        getPlayer().setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void release() {
        releasePlayer();
    }

    public void setShowLive(final boolean show) {
        HePlusStore.get().doDeviceLiveShow(mDevice, show, new ApiWebQueryHandler<String>() {
            @Override
            public void onWebQueryOk(String result, boolean hasmore) {
                // Playback changes only after the device accepts the request.
                if(show) {
                    startShowLive();
                } else {
                    getPlayer().stop();
                }
            }

            @Override
            public void onWebQueryError(String reason) {
                // Errors are shown only when turning the show on; a failure to turn it off is
                // silent.
                if(show) {
                    // Falls back to a fixed message when the reason is empty.
                    String errorstr = TextUtils.isEmpty(reason) ? "无法开启预览视频流...." : reason;
                    Toast.makeText(VideoPreShowView.this.getContext(), errorstr, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void startOrStopShow(boolean isStart) {
        setShowLive(isStart);
    }

    /**
     * Starts or stops local playback without asking the device, unlike setShowLive.
     */
    public void pauseORrestart(boolean isStart) {
        if(isStart) {
            startShowLive();
        } else {
            getPlayer().stop();
        }
    }

    private void startShowLive() {
        try {
            Debugger.print("start show live view.....");
            // The data source and listener are set before prepareAsync, and start runs in
            // onPrepared once preparation ends. Any exception is printed, and playback is then not
            // started.
            getPlayer().setDataSource(getContext(), mDevice.getUries().liveShowUri());
            getPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    getPlayer().start();
                }
            });
            getPlayer().prepareAsync();
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    private HePlusPlayer getPlayer() {
        if(mPlayer == null) {
            mPlayer = new HePlusPlayer();
        }
        return mPlayer;
    }

    private void releasePlayer() {
        if(mPlayer != null) {
            // Stops and releases the player, then nulls the field so getPlayer builds a new one on
            // next use.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
    /**
     * 保持屏幕常亮
     */
    private final void lockScreen() {
        getScreenLock().acquire();
    }

    /**
     * 取消屏幕常亮
     */
    private final void unlockScreen() {
        getScreenLock().release();
    }

    private final PowerManager.WakeLock getScreenLock() {
        if (mScreenLock == null) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and the lock's tag
            // is an empty string.
            mScreenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "");
            mScreenLock.setReferenceCounted(false);
        }
        return mScreenLock;
    }
}
