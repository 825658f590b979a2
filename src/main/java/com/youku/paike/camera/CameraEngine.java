/*
 * Drives one Android camera and its MediaRecorder through preview and recording, and reports each
 * outcome by posting an integer message code to the supplied CameraHandler. Each public action
 * calls a private inner method that returns 0 on success or a negative code, then posts the
 * matching success or failure code; for example, 101 or 102 for starting preview and 401 or 402
 * for stopping recording. A failure code carries the negative result in arg1. Preview must start
 * first, because it opens the camera, builds the CameraProfile and stores the surface holder and
 * the static quality that recording later reads. The release methods tear down the recorder before
 * the camera, and the preview and recording flags are cleared only there.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.youku.paike.camera.CameraConstant.Filter;
import com.youku.paike.camera.CameraConstant.Oriention;
import com.youku.paike.camera.CameraConstant.Quality;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 摄像控制引擎
 * 
 */
public class CameraEngine implements ICamera{
    
    /**
     * Message of the IllegalArgumentException thrown by init and initCamera when the chosen lens
     * is missing or cannot be opened.
     */
    private static final String ERROR_NOT_FIND_CAMERA = "can't not find camera";
    
    final Handler handler = new Handler();
    
    private Context context;
    
    private CameraHandler cameraHandler;
    
    /**
     * One-shot lens override: when non-null it beats frontCamera, and initCamera sets it back to
     * null, so only the first camera open uses it; init reads it without clearing it.
     */
    private Boolean bootFrontCamera;
    
    /**
     * Capabilities of the last opened camera, rebuilt by each initCamera; releaseCamera does not
     * clear it, so it can outlive the camera it describes.
     */
    private CameraProfile cameraProfile;
    
    /**
     * Null whenever no camera is open; set only by initCamera and cleared only by releaseCamera.
     */
    private Camera camera;
    
    private MediaRecorder mediaRecorder;
    
    /**
     * Surface of the last successful preview, reused by lens and quality switches and passed to
     * the recorder as its preview display.
     */
    private SurfaceHolder surfaceHolder;
    
    /**
     * Volatile so that callbacks and other threads see the current state; set true only at the end
     * of a successful preview start and cleared in releaseCamera.
     */
    private volatile boolean isPreviewing;
    
    /**
     * Set true only after mediaRecorder.start returns, and cleared only in releaseMediaRecorder.
     */
    private volatile boolean isRecording;
    
    /**
     * Static, so it is shared by every engine instance; it holds the quality actually used by the
     * last successful preview (after any fallback), and recording and lens switching read it.
     */
    private static Quality quality;
    
    private volatile int orientation;
    
    /**
     * Absolute path of the latest recording file; it is assigned before the recorder is prepared,
     * so it still holds that path if prepare or start then fails.
     */
    private String videoPath;
    
    /**
     * True when the front lens is in use; initCamera sets it to the lens actually opened and
     * controlCameraSwitch flips it.
     */
    private boolean frontCamera;
    
    /**
     * Without a boot override, the first open follows frontCamera, which starts false, so the back
     * lens is used.
     */
    public CameraEngine(Context context, CameraHandler cameraHandler) {
        this.context = context;
        this.cameraHandler = cameraHandler;
    }

    /**
     * A null bootFrontCamera means no override, which gives the same behaviour as the two-argument
     * constructor.
     */
    public CameraEngine(Context context, Boolean bootFrontCamera,
            CameraHandler cameraHandler) {
        this.context = context;
        this.bootFrontCamera = bootFrontCamera;
        this.cameraHandler = cameraHandler;
    }
    
    /**
     * Opens the chosen lens only long enough to build cameraProfile, then releases it, leaving the
     * camera field untouched; unlike initCamera it leaves bootFrontCamera set.
     */
    private void init() throws IllegalArgumentException {
        boolean camera = this.frontCamera;
        if (this.bootFrontCamera != null) {
            camera = this.bootFrontCamera;
        }
        if (!CameraUtil.checkCameraHardware(this.context, camera)) {
            throw new IllegalArgumentException(ERROR_NOT_FIND_CAMERA);
        }
        Camera cameraInstance = getCameraInstance(camera);
        if (cameraInstance == null) {
            throw new IllegalArgumentException(ERROR_NOT_FIND_CAMERA);
        }
        CameraProfile cameraProfile = new CameraProfile(context, cameraInstance, camera);
        this.cameraProfile = cameraProfile;
        if (cameraInstance != null) {
            // Releases the probe instance so that a later open can get the hardware again; a
            // failing release is only printed.
            try {
                cameraInstance.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void startPreview(SurfaceHolder sfHoder, Quality quality) {
        // On any negative result, release() runs before 102 is posted, so a failed start leaves
        // neither camera nor recorder open; this includes the already-previewing code -4, so that
        // case also ends the running preview.
        int innerStartPreview = innerStartPreview(sfHoder, quality);
        if (innerStartPreview >= 0) {
            sendCameraHandlerMsg(101, null, null, null);
        } else {
            release();
            sendCameraHandlerMsg(102, innerStartPreview, null, null);
        }
    }

    @Override
    public void stopPreview() {
        // No release is needed on failure here, because innerStopPreview already releases in its
        // own catch block; codes -2 and -3 mean that no camera or no preview was active.
        int innerStopPreview = innerStopPreview();
        if (innerStopPreview >= 0) {
            sendCameraHandlerMsg(201, null, null, null);
        } else {
            sendCameraHandlerMsg(202, innerStopPreview, null, null);
        }
    }

    @Override
    public void startRecord(Oriention oriention) {
        // A failed start releases both recorder and camera, so the caller must start the preview
        // again before another recording.
        int innerStartRecord = innerStartRecord(oriention);
        if (innerStartRecord >= 0) {
            sendCameraHandlerMsg(301, null, null, null);
        } else {
            release();
            sendCameraHandlerMsg(302, innerStartRecord, null, null);
        }
    }

    @Override
    public void pauseRecord() {
    }

    @Override
    public void stopRecord() {
        // Failure codes -2 and -3 mean that no recorder existed or no recording was running; on an
        // exception the recorder has already been released.
        int innerStopRecord = innerStopRecord();
        if (innerStopRecord >= 0) {
            sendCameraHandlerMsg(401, null, null, null);
        } else {
            sendCameraHandlerMsg(402, innerStopRecord, null, null);
        }
    }

    @Override
    public boolean controlCameraFlash(boolean isFlashOpened) {
        // Returns true only when the mode actually changes; for example, if torch mode is already
        // on, a request for true leaves the parameters alone and returns false. It also does
        // nothing for the front lens, without flash hardware, or with no open camera.
        boolean changed = false;
        try {
            if (CameraUtil.checkFlashLightHardware(this.context) && !this.frontCamera && this.camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                // getFlashMode can return null, and calling equals on the constant keeps that case
                // from throwing.
                boolean flashMode = "torch".equals(parameters.getFlashMode());
                if (isFlashOpened != flashMode) {
                    if (isFlashOpened) {
                        parameters.setFlashMode("torch");
                        camera.setParameters(parameters);
                    } else {
                        parameters.setFlashMode("off");
                        camera.setParameters(parameters);
                    }
                    changed = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return changed;
    }

    @Override
    public void controlCameraFilter(Filter filter) {
        // Applies the filter's name as the colour effect; a value the driver rejects throws inside
        // setParameters and is only printed.
        try {
            if (this.camera != null && filter != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setColorEffect(filter.getFilterName());
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void controlCameraFocus(List<Rect> focusAreas) {
        try {
            // Focus requests are honoured only while a preview runs.
            if (this.camera == null || this.cameraProfile == null || !this.isPreviewing) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            String focusMode = parameters.getFocusMode();
            // Under continuous-video focus, set at preview start when supported, the whole request
            // is skipped. A null focus mode throws here and is caught below.
            if (!focusMode.equals("continuous-video")) {
                // Focus and metering areas are set only from API level 14; below that the method
                // only triggers autofocus.
                if (Youku.API_LEVEL >= 14) {
                    // A null or empty list sets the areas back to null, which returns area
                    // selection to the driver.
                    if (focusAreas != null && !focusAreas.isEmpty()) {
                        List<Camera.Area> areaList = new ArrayList<Camera.Area>();
                        Iterator<Rect> it = focusAreas.iterator();
                        while (it.hasNext()) {
                            // Each rectangle gets the same weight, 1000, the top of the
                            // Camera.Area weight range, so all areas count equally; the rectangles
                            // must already be in the camera's -1000 to 1000 coordinate space.
                            areaList.add(new Camera.Area(it.next(), 1000));
                        }
                        // Areas are set only when the profile reports at least one supported area,
                        // so that setParameters is not given a list the device cannot take.
                        if (this.cameraProfile.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(areaList);
                        }
                        if (this.cameraProfile.getMaxNumMeteringAreas() > 0) {
                            parameters.setMeteringAreas(areaList);
                        }
                    } else {
                        if (this.cameraProfile.getMaxNumFocusAreas() > 0) {
                            parameters.setFocusAreas(null);
                        }
                        if (this.cameraProfile.getMaxNumMeteringAreas() > 0) {
                            parameters.setMeteringAreas(null);
                        }
                    }
                    camera.setParameters(parameters);
                }
                // The autofocus result is ignored by the empty callback.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean controlCameraZoom(int zoomValue) {
        // A negative value is ignored and returns false; values above the maximum are clamped, for
        // example a request of 45 with a maximum of 30 sets 30 and returns true.
        boolean zoomed = false;
        if (zoomValue >= 0) {
            try {
                if (this.camera != null && this.cameraProfile != null && this.cameraProfile.isZoomSupported()) {
                    Camera.Parameters parameters = camera.getParameters();
                    int maxZoom = parameters.getMaxZoom();
                    if (zoomValue > maxZoom) {
                        zoomValue = maxZoom;
                    }
                    parameters.setZoom(zoomValue);
                    camera.setParameters(parameters);
                    zoomed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return zoomed;
    }

    @Override
    public void controlCameraSwitch() {
        // Flipping frontCamera before the restart makes initCamera open the other lens; the
        // restart reuses the stored surface and the static quality. If no preview was running,
        // stopPreview just posts 202 and startPreview still runs.
        if (isCameraSwitchSupported()) {
            this.frontCamera = !this.frontCamera;
            stopPreview();
            startPreview(this.surfaceHolder, quality);
        }
    }

    @Override
    public void controlQualitySwitch(Quality switchQuality) {
        // Before any preview the surface holder is null, so the restart fails with -2, releases
        // everything and posts 102.
        stopPreview();
        startPreview(this.surfaceHolder, switchQuality);
    }
    
    public boolean isPreviewing() {
        return this.isPreviewing;
    }
    
    public boolean isRecording() {
        return this.isRecording;
    }
    
    public boolean isFrontCamera() {
        return this.frontCamera;
    }
    
    /**
     * 查询闪光灯是否已打开
     */
    public boolean isFlashOpened() {
        boolean flashOpened = false;
        try {
            if (this.camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                String flashMode = parameters.getFlashMode();
                if (flashMode != null && flashMode.equals("torch")) {
                    flashOpened = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flashOpened;
    }
    
    /**
     * Unlike the neighbouring queries it has no try block, so an exception from getParameters
     * reaches the caller.
     */
    public boolean isCameraFocusModeContinuousOpened() {
        boolean continuousOpened = false;
        if (this.camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String focusMode = parameters.getFocusMode();
            if (focusMode != null && focusMode.equals("continuous-video")) {
                continuousOpened = true;
            }
        }
        return continuousOpened;
    }
    
    /**
     * 查询摄像是否支持变焦
     */
    public boolean isCameraZoomSupported() {
        boolean zoomSupported = false;
        if (this.camera != null && this.cameraProfile != null) {
            zoomSupported = this.cameraProfile.isZoomSupported();
        }
        return zoomSupported;
    }
    
    /**
     * 获取摄像支持的最大缩放值
     */
    public int getCameraMaxZoom() {
        // Returns 0 when no camera is open or the profile reports no zoom support.
        int maxZoom = 0;
        if (isCameraZoomSupported()) {
            maxZoom = camera.getParameters().getMaxZoom();
        }
        return maxZoom;
    }
    
    /**
     * 获取摄像当前的缩放倍数
     */
    public int getCameraCurrentZoom() {
        int currentZoom = 0;
        if (isCameraZoomSupported()) {
            currentZoom = camera.getParameters().getZoom();
        }
        return currentZoom;
    }
    
    /**
     * 查询摄像是否支持摄像头切换
     */
    public boolean isCameraSwitchSupported() {
        // Reports support when any camera has the facing value 1, the same test getCameraInstance
        // uses to find the front lens; it does not check that any other lens exists.
        boolean cameraSwitchSupported;
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 1) {
                id = i;
            }
        }
        if (id >= 0) {
            cameraSwitchSupported = true;
        } else {
            cameraSwitchSupported = false;
        }
        return cameraSwitchSupported;
    }
    
    /**
     * 获取摄像支持的滤镜列表
     */
    public List<Filter> getSupportedFilters() {
        // Returns null, not an empty list, when there is no profile or the device lists no
        // effects; effect names that Filter cannot map are dropped.
        List<Filter> list = null;
        if (this.cameraProfile != null) {
            List<String> supportedColorEffects = this.cameraProfile.getSupportedColorEffects();
            if (supportedColorEffects != null && !supportedColorEffects.isEmpty()) {
                list = new ArrayList<Filter>();
                for (String name : supportedColorEffects) {
                    Filter filter = Filter.mapFilterNameToFilter(name);
                    if (filter != null) {
                        list.add(filter);
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * 获取摄像支持视频清晰度列表
     */
    public List<Quality> getSupportedQuality() {
        // Null until a camera has been opened and a profile built.
        List<Quality> list = null;
        if (this.cameraProfile != null) {
            list = this.cameraProfile.getSupportedQualitys();
        }
        return list;
    }
    
    /**
     * 获取当前支持使用的滤镜
     */
    public Filter getCurrentFilter() {
        // Null when no camera is open or the current colour effect has no Filter mapping.
        Filter filter = null;
        if (this.camera != null) {
            Camera.Parameters parameters = this.camera.getParameters();
            filter = Filter.mapFilterNameToFilter(parameters.getColorEffect());
        }
        return filter;
    }
    
    /**
     * 获取当前支持使用的清晰度
     */
    public Quality getCurrentQuality() {
        // Because the field is static, this is the quality of the last successful preview in any
        // instance, and null before the first one.
        return quality;
    }
    
    public String getVideoPath() {
        return this.videoPath;
    }
    
    /**
     * 更新当前手机位置
     */
    public void updateScreenOriention(int orientation) {
        this.orientation = orientation;
    }
    
    /**
     * Result codes: 0 success, -2 null surface holder, -3 null quality, -4 already previewing, -5
     * camera could not be opened, -6 no recording profile at the requested or any lower quality,
     * -1 any other exception.
     */
    private int innerStartPreview(SurfaceHolder sfHoder, Quality quality) {
        int resultCode = 0;
        if (sfHoder == null) {
            resultCode = -2;
        } else if (quality == null) {
            resultCode = -3;
        } else {
            try {
                if (this.isPreviewing) {
                    resultCode = -4;
                } else {
                    try {
                        initCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (Config.DEBUG_MODE_OPENED) {
                            CameraUtil.L("start preview init failed");
                        }
                        return -5;
                    }
                    // initCamera either sets both fields or throws, so this check only guards
                    // against a partly failed open.
                    if (this.camera == null || this.cameraProfile == null) {
                        return -5;
                    }
                    // Fall back to lower qualities until a supported profile is found
                    CamcorderProfile camcorderProfile = null;
                    // The quality parameter itself is reassigned, so the quality stored later is
                    // the one actually found. For example, if the requested value is 2 and only
                    // value 1 has a profile, the loop stops at 1. It ends when mapIntToValue
                    // returns null or the value falls below 0.
                    for (; quality != null && quality.getIntValue() >= 0; quality = Quality.mapIntToValue(quality.getIntValue() - 1)) {
                        camcorderProfile = this.cameraProfile.getSupportedQualityVideoConfig(quality);
                        if (camcorderProfile != null) {
                            break;
                        }
                    }
                    if (camcorderProfile == null) {
                        return -6;
                    }
                    // These branches only log the chosen profile's size, frame rate, bit rate and
                    // file format when debug mode is on; they do not change any setting.
                    if (Quality.QUALITY_NORMAL == quality) {
                        if (Config.DEBUG_MODE_OPENED) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("普清标准");
                            sb.append("  >> ");
                            sb.append(camcorderProfile.videoFrameWidth);
                            sb.append("x");
                            sb.append(camcorderProfile.videoFrameHeight);
                            sb.append(" @");
                            sb.append(camcorderProfile.videoFrameRate);
                            sb.append("fps");
                            sb.append(" #bitrate:");
                            sb.append(camcorderProfile.videoBitRate);
                            sb.append("bps");
                            sb.append(" &format=");
                            sb.append(camcorderProfile.fileFormat);
                            CameraUtil.L(sb.toString());
                        }
                    } else if (Quality.QUALITY_HIGH == quality) {
                        if (Config.DEBUG_MODE_OPENED) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("高清标准");
                            sb2.append("  >> ");
                            sb2.append(camcorderProfile.videoFrameWidth);
                            sb2.append("x");
                            sb2.append(camcorderProfile.videoFrameHeight);
                            sb2.append(" @");
                            sb2.append(camcorderProfile.videoFrameRate);
                            sb2.append("fps");
                            sb2.append(" #bitrate:");
                            sb2.append(camcorderProfile.videoBitRate);
                            sb2.append("bps");
                            sb2.append(" &format=");
                            sb2.append(camcorderProfile.fileFormat);
                            CameraUtil.L(sb2.toString());
                        }
                    } else if (Quality.QUALITY_SUPER == quality && Config.DEBUG_MODE_OPENED) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("超清标准");
                        sb3.append("  >> ");
                        sb3.append(camcorderProfile.videoFrameWidth);
                        sb3.append("x");
                        sb3.append(camcorderProfile.videoFrameHeight);
                        sb3.append(" @");
                        sb3.append(camcorderProfile.videoFrameRate);
                        sb3.append("fps");
                        sb3.append(" #bitrate:");
                        sb3.append(camcorderProfile.videoBitRate);
                        sb3.append("bps");
                        sb3.append(" &format=");
                        sb3.append(camcorderProfile.fileFormat);
                        CameraUtil.L(sb3.toString());
                    }
                    Camera.Parameters parameters = this.camera.getParameters();
                    List<Camera.Size> supportedPreviewSizes = this.cameraProfile.getSupportedPreviewSizes();
                    int videoWidth = camcorderProfile.videoFrameWidth;
                    int videoHeight = camcorderProfile.videoFrameHeight;
                    // Camera.Size equality compares width and height, so the video frame size is
                    // used directly when the camera lists it; message 501 reports the chosen
                    // preview size in arg1 and arg2.
                    if (supportedPreviewSizes.contains(this.camera.new Size(videoWidth, videoHeight)))
                    {
                        parameters.setPreviewSize(videoWidth, videoHeight);
                        sendCameraHandlerMsg(501, videoWidth, videoHeight, null);
                    } else {
                        // Pick the preview size whose aspect ratio is closest to the video's
                        final float videoRatio = (float) videoWidth / videoHeight;
                        // Collections.min keeps the first of equally close sizes in list order.
                        // For example, with a 1280x720 video (ratio 1.778), a 640x480 size (gap
                        // 0.444) loses to 960x540 (gap 0).
                        Camera.Size min = Collections.min(supportedPreviewSizes, new Comparator<Camera.Size>() {
                            @Override
                            public int compare(Camera.Size s1, Camera.Size s2) {
                                float abs = Math.abs(((float) s1.width / s1.height) - videoRatio);
                                float abs2 = Math.abs(((float) s2.width / s2.height) - videoRatio);
                                if (abs < abs2) {
                                    return -1;
                                }
                                return abs > abs2 ? 1 : 0;
                            }
                        });
                        parameters.setPreviewSize(min.width, min.height);
                        sendCameraHandlerMsg(501, min.width, min.height, null);
                    }
                    // The recording hint is set only for device models on the profile's list, and
                    // only from API level 14.
                    if (Youku.API_LEVEL >= 14 && CameraProfile.needSetRecordHintList.contains(Youku.getDeviceModel())) {
                        parameters.setRecordingHint(true);
                    }
                    List<String> supportedFocusModes = this.cameraProfile.getSupportedFocusModes();
                    if (supportedFocusModes != null && !supportedFocusModes.isEmpty()) {
                        if (supportedFocusModes.contains("continuous-video")) {
                            // Continuous video focus is chosen whenever it is supported, and
                            // controlCameraFocus then skips its work.
                            parameters.setFocusMode("continuous-video");
                        }
                    }
                    // A camera error tears down both recorder and camera and posts 1000, so the
                    // caller must start the preview again.
                    this.camera.setErrorCallback(new Camera.ErrorCallback() {
                        @Override
                        public void onError(int error, Camera camera) {
                            if (Config.DEBUG_MODE_OPENED) {
                                CameraUtil.L("camera onError");
                            }
                            release();
                            sendCameraHandlerMsg(1000, null, null, null);
                        }
                    });
                    // The flags, surface and quality are updated only after startPreview returns;
                    // if any of these calls throws, the result is -1 with isPreviewing still
                    // false, and startPreview then releases the open camera.
                    this.camera.setParameters(parameters);
                    this.camera.setPreviewDisplay(sfHoder);
                    this.camera.startPreview();
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("start preview success");
                    }
                    this.isPreviewing = true;
                    this.surfaceHolder = sfHoder;
                    CameraEngine.quality = quality;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("start preview failure");
                }
                resultCode = -1;
            }
        }
        return resultCode;
    }
    
    /**
     * A successful stop releases the camera and any recorder completely, so the next preview
     * reopens the hardware and rebuilds the profile.
     */
    private int innerStopPreview() {
        int resultCode = 0;
        try {
            if (this.camera == null) {
                resultCode = -2;
            } else if (!this.isPreviewing) {
                resultCode = -3;
            } else {
                release();
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("stop preview success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (Config.DEBUG_MODE_OPENED) {
                CameraUtil.L("stop preview failure");
            }
            resultCode = -1;
        }
        return resultCode;
    }
    
    /**
     * Result codes: 0 success, -2 no camera or profile, -7 no preview surface, -3 already
     * recording, -5 external storage not mounted, -6 folder could not be created, -4 no profile
     * for the current quality, -1 any exception.
     */
    private int innerStartRecord(Oriention oriention) {
        int resultCode = 0;
        try {
            if (this.camera == null || this.cameraProfile == null) {
                resultCode = -2;
            } else if (this.surfaceHolder == null) {
                resultCode = -7;
            } else if (this.isRecording) {
                resultCode = -3;
            } else {
                // "mounted" is the storage state string for mounted, writable external storage.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    File folder = new File(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/youku/paike/").toString());
                    if (folder.exists() || folder.mkdirs()) {
                        // The static quality from the last preview start selects the profile, so
                        // recording matches what the preview was set up for.
                        CamcorderProfile camcorderProfile = this.cameraProfile.getSupportedQualityVideoConfig(quality);
                        if (camcorderProfile != null) {
                            // The camera must be unlocked before MediaRecorder.setCamera can use
                            // it; releaseCamera locks it again before stopping it.
                            this.camera.unlock();
                            // A profile file format of 1 gives a .3gp name, and any other value
                            // gives .mp4; the base name comes from a date-time string.
                            String fileFormat = camcorderProfile.fileFormat == 1 ? ".3gp" : ".mp4";
                            File file = new File(folder, YoukuUtil.getDateTime() + fileFormat);
                            this.videoPath = file.getAbsolutePath();
                            this.mediaRecorder = new MediaRecorder();
                            this.mediaRecorder.setCamera(this.camera);
                            // MediaRecorder needs the sources set before setProfile, and the
                            // output file and preview surface set before prepare, so this order
                            // must be kept.
                            this.mediaRecorder.setAudioSource(5);
                            this.mediaRecorder.setVideoSource(1);
                            this.mediaRecorder.setProfile(this.cameraProfile.getProfile(quality));
                            this.mediaRecorder.setOutputFile(file.getAbsolutePath());
                            this.mediaRecorder.setPreviewDisplay(this.surfaceHolder.getSurface());
                            try {
                                // A failed orientation hint is only printed, and recording goes on
                                // without it.
                                this.mediaRecorder.setOrientationHint(getOrientationHintDegrees(oriention));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A recorder error releases only the recorder, leaving the camera
                            // open, and posts 1001.
                            this.mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                                @Override
                                public void onError(MediaRecorder mr, int what,
                                        int extra) {
                                    if (Config.DEBUG_MODE_OPENED) {
                                        CameraUtil.L("mediaRecorder onError");
                                    }
                                    releaseMediaRecorder();
                                    sendCameraHandlerMsg(1001, null, null, null);
                                }
                            });
                            this.mediaRecorder.prepare();
                            if (Config.DEBUG_MODE_OPENED) {
                                CameraUtil.L("prepared record success");
                            }
                            this.mediaRecorder.start();
                            if (Config.DEBUG_MODE_OPENED) {
                                CameraUtil.L("start record success");
                            }
                            // If prepare or start throws, isRecording stays false while the
                            // recorder and the unlocked camera remain, until startRecord's
                            // release() clears them.
                            this.isRecording = true;
                        } else {
                            resultCode = -4;
                        }
                    } else {
                        resultCode = -6;
                    }
                } else {
                    resultCode = -5;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG_MODE_OPENED) {
                CameraUtil.L("start record failure");
            }
            resultCode = -1;
        }
        return resultCode;
    }
    
    /**
     * Stopping releases the recorder outright, so each recording needs a new recorder from
     * innerStartRecord.
     */
    private int innerStopRecord() {
        int resultCode = 0;
        try {
            if (this.mediaRecorder == null) {
                resultCode = -2;
            } else if (!this.isRecording) {
                resultCode = -3;
            } else {
                releaseMediaRecorder();
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("stop record success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            if (Config.DEBUG_MODE_OPENED) {
                CameraUtil.L("stop record failure");
            }
            resultCode = -1;
        }
        return resultCode;
    }
    
    /**
     * Consumes bootFrontCamera on the first open; every later open follows frontCamera, which is
     * then set to the lens just opened.
     */
    private void initCamera() throws IllegalArgumentException {
        boolean camera = this.frontCamera;
        if (this.bootFrontCamera != null) {
            camera = this.bootFrontCamera;
            this.bootFrontCamera = null;
        }
        if (!CameraUtil.checkCameraHardware(this.context, camera)) {
            throw new IllegalArgumentException(ERROR_NOT_FIND_CAMERA);
        }
        Camera cameraInstance = getCameraInstance(camera);
        if (cameraInstance == null) {
            throw new IllegalArgumentException(ERROR_NOT_FIND_CAMERA);
        }
        this.camera = cameraInstance;
        this.frontCamera = camera;
        this.cameraProfile = new CameraProfile(this.context, cameraInstance, camera);
    }
    
    /**
     * For the front lens it opens the highest index with facing value 1; otherwise Camera.open
     * picks the default back camera. With no front lens, open stays null, the call on it throws,
     * the exception is caught, and null is returned. The preview is always turned 90 degrees.
     */
    private Camera getCameraInstance(boolean camera) {
        int id = -1;
        if (camera) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == 1) {
                    id = i;
                }
            }
        }
        Camera open = null;
        try {
            if (camera) {
                if (id >= 0) {
                    open = Camera.open(id);
                }
            } else {
                open = Camera.open();
            }
            open.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG_MODE_OPENED) {
                StringBuilder sb = new StringBuilder();
                sb.append("camera ");
                sb.append(camera ? "front" : "back");
                sb.append(" is not fetched");
                CameraUtil.L(sb.toString());
            }
        }
        return open;
    }
    
    /**
     * Locking first takes the camera back from any recorder. Lock and stopPreview each have their
     * own try block so that a failure in either still reaches release, and isPreviewing is cleared
     * only after release succeeds.
     */
    private void releaseCamera() {
        try {
            if (this.camera != null) {
                try {
                    this.camera.lock();
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("releaseCamera camera.lock() success");
                    }
                } catch (Exception e) {
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("releaseCamera camera.lock() failure");
                    }
                    e.printStackTrace();
                }
                try {
                    this.camera.setPreviewCallback(null);
                    this.camera.stopPreview();
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("releaseCamera camera.stopPreview()");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.camera.release();
                this.camera = null;
                this.isPreviewing = false;
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("releaseCamera camera.release()");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG_MODE_OPENED) {
                CameraUtil.L("releaseCamera failure");
            }
        }
    }
    
    /**
     * Stop is called only during an active recording; a failing stop, for example right after
     * start, is printed and reset and release still run.
     */
    private void releaseMediaRecorder() {
        try {
            if (this.mediaRecorder != null) {
                try {
                    if (isRecording()) {
                        this.mediaRecorder.stop();
                    }
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("releaseMediaRecorder mediaRecorder.stop() success");
                    }
                } catch (Exception e) {
                    if (Config.DEBUG_MODE_OPENED) {
                        CameraUtil.L("releaseMediaRecorder mediaRecorder.stop() failure");
                    }
                    e.printStackTrace();
                }
                this.mediaRecorder.reset();
                this.mediaRecorder.release();
                this.mediaRecorder = null;
                this.isRecording = false;
                if (Config.DEBUG_MODE_OPENED) {
                    CameraUtil.L("releaseMediaRecorder mediaRecorder.release()");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Config.DEBUG_MODE_OPENED) {
                CameraUtil.L("releaseMediaRecorder failure");
            }
        }
    }
    
    /**
     * The recorder goes first because it uses the camera; releaseCamera then locks, stops and
     * frees the hardware.
     */
    public void release() {
        releaseMediaRecorder();
        releaseCamera();
    }
    
    /**
     * Does nothing without a handler; null arguments leave those message fields at the zero values
     * a freshly obtained Message has.
     */
    private void sendCameraHandlerMsg(int what, Integer arg1, Integer arg2,
            Object obj) {
        if (this.cameraHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            if (arg1 != null) {
                msg.arg1 = arg1.intValue();
            }
            if (arg2 != null) {
                msg.arg2 = arg2.intValue();
            }
            if (obj != null) {
                msg.obj = obj;
            }
            this.cameraHandler.sendMessage(msg);
        }
    }

    /**
     * Maps the device orientation to the recorder's rotation, for example ORIENTION_0 gives 90 on
     * the back lens and 270 on the front lens, and ORIENTION_90 gives 180. Brand 0 below API level
     * 14 forces 90 or 270, as does the one named device model with the front lens. A null
     * orientation throws in the switch, and the caller's try block catches it.
     */
    private int getOrientationHintDegrees(Oriention oriention) {
        int orientationHintDegrees = 0;
        switch (oriention) {
            case ORIENTION_0:
                orientationHintDegrees = this.frontCamera ? 270 : 90;
                if (Youku.BRAND_ID == 0 && Youku.API_LEVEL < 14) {
                    orientationHintDegrees = 90;
                }
                if (Youku.getDeviceModel().equals("htccn_chs_cu-HTC+Z710e") && this.frontCamera) {
                    orientationHintDegrees = 90;
                    break;
                }
                break;
            case ORIENTION_90:
                orientationHintDegrees = 180;
                break;
            case ORIENTION_180:
                orientationHintDegrees = this.frontCamera ? 90 : 270;
                if (Youku.BRAND_ID == 0 && Youku.API_LEVEL < 14) {
                    orientationHintDegrees = 270;
                }
                if (Youku.getDeviceModel().equals("htccn_chs_cu-HTC+Z710e") && this.frontCamera) {
                    orientationHintDegrees = 270;
                    break;
                }
                break;
            case ORIENTION_270:
                orientationHintDegrees = 0;
                break;
            default:
                break;
        }
        if (Config.DEBUG_MODE_OPENED) {
            StringBuilder sb = new StringBuilder();
            sb.append("Oriention = ");
            sb.append(oriention);
            sb.append(", OrientationHintDegrees = ");
            sb.append(orientationHintDegrees);
            CameraUtil.L(sb.toString());
        }
        return orientationHintDegrees;
    }
}
