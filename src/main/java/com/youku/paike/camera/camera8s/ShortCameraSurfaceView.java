/*
 * Camera preview view for short clips that fixes the preview at Constant.width by Constant.height
 * and, while recording, pushes throttled preview frames to MediaMixer.putImage. setCameraParam
 * picks a frame rate the camera supports and writes it back into the shared Constant.frameRate. It
 * then applies the parameters, with one fallback retry that reports errors through the listener
 * instead of throwing. setCameraCallback installs a preview callback that drops frames arriving
 * too close together. For the front camera it mirrors each frame into a reused buffer, treating it
 * as a luma plane followed by an interleaved two-byte chroma plane, as in the default NV21 preview
 * format.
 */
package com.youku.paike.camera.camera8s;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;

import com.youku.paike.camera.Config;
import com.youku.paike.jni.MediaMixer;

import java.util.List;

public class ShortCameraSurfaceView extends CustomSurfaceView {

    /**
     * 640*480*3/2 = 460800 bytes: 307200 luma bytes followed by 153600 chroma bytes.
     */
    private byte[] newData = new byte[Constant.width * Constant.height * 3 / 2];
    private int real_count = 0;

    public ShortCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initParamAfaterInitCamera() {
    }


    @Override
    protected void setCameraParam() {

        Camera.Parameters params = camera.getParameters();

        params.setPreviewSize(Constant.width, Constant.height);

        // setRecordingHint exists only from API level 14.
        if (Build.VERSION.SDK_INT >= 14) {
            params.setRecordingHint(true);
        }
        //android 获取摄像头支持的预览帧率
        List<Integer> frameRates = params.getSupportedPreviewFrameRates();
        if (frameRates != null && !frameRates.isEmpty()) {
            // The preferred rate of 20 is kept if supported; otherwise 15, then 30, then the last
            // listed rate is chosen, so for a list of [24, 30] the rate becomes 30. Because
            // Constant.frameRate is static, the change carries over to later instances.
            if (!frameRates.contains(Constant.frameRate)) {
                if (frameRates.contains(15)) Constant.frameRate = 15;
                else if (frameRates.contains(30)) Constant.frameRate = 30;
                else Constant.frameRate = frameRates.get(frameRates.size() - 1);
            }
        } else {
            if (listener != null) {
                listener.cameraError();
            }
        }
        //设置预览帧率范围
        params.setPreviewFpsRange(Constant.frameRate * 1000, Constant.frameRate * 1000);
        //配置相机对焦模式参数 ，CONTINUOUS_VIDEO，这个对焦是联系对焦
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        try {
            //设置参数
            camera.setParameters(params);
        } catch (RuntimeException e1) {
            if (Config.DEBUG_MODE_OPENED) {
                e1.printStackTrace();
            }
            // try at most 2 times
            List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
            if (fpsRanges != null && !fpsRanges.isEmpty()) {
                params.setPreviewFpsRange(fpsRanges.get(0)[0], fpsRanges.get(0)[1]);
            }
            params.setPreviewFrameRate(Constant.frameRate);
            try {
                camera.setParameters(params);
            } catch (RuntimeException e2) {
                if (listener != null) {
                    listener.cameraError();
                }
            }
        }
    }

    @Override
    protected void setCameraCallback() {
        real_count = 0;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            int count = 0;
            long initT = 0;
            long lastT = 0;
            // The minimum spacing between forwarded frames, in ms: at 20 fps it is 2000/60 = 33
            // after integer division. It is computed once, when the callback is created.
            int gap = 2000 / (Constant.frameRate * 3);

            public void onPreviewFrame(byte[] data, Camera camera) {
                count++;
                long curT = System.currentTimeMillis();
                long diff = curT - lastT;
                // lastT starts at 0, so the first frame seen while recording always passes the gap
                // check.
                if (isRecording() && diff > gap) {
                    if (isFrontCamera) {
                        //mirror horizontally
                        for (int i = 0; i < Constant.height; i++) {
                            for (int j = 0; j < Constant.width; j++) {
                                newData[i * Constant.width + j] = data[(i + 1) * Constant.width - j - 1];
                            }
                        }
                        // Chroma rows run from 480 to data.length/640, which is 720 for a
                        // 460800-byte frame. Bytes are reversed in pairs so each two-byte chroma
                        // sample keeps its internal order: output columns 0 and 1 take the row's
                        // last two bytes, in order.
                        for (int i = Constant.height; i < data.length / Constant.width; i++) {
                            for (int j = 0; j < Constant.width; j = j + 2) {
                                newData[i * Constant.width + j] = data[(i + 1) * Constant.width - j - 2];
                                newData[i * Constant.width + j + 1] = data[(i + 1) * Constant.width - j - 1];
                            }
                        }
                        MediaMixer.putImage(newData);
                    } else {
                        MediaMixer.putImage(data);
                    }
                    real_count++;
                    lastT = curT;
                }
                // init counter
                if (initT == 0) {
                    initT = curT;
                }
                if ((curT - initT) >= 1000) {
                    count = 0;
                    initT = 0;
                    real_count = 0;
                }
            }
        });
    }

}
