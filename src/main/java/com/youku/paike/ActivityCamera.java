/*
 * Records short videos from the device camera, or lets the user pick an existing video, and hands
 * the chosen file path to the upload screen. onCreate wires the buttons, an orientation-sensor
 * listener and a Handler whose messages run recording start, stop and per-second progress on the
 * UI thread, then opens the preview from a delayed background thread. The camera's state is
 * tracked in shared flags (isCameraOpen, isStarting, isRecording, isReturn, isCreate) that
 * startPreview, switchCamera, the recorder methods and the teardown paths all check and reset. The
 * usual path is startPreview, prepareVideoRecorder, startRecord, stopRecord, then submit, which
 * finishes the activity.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.utils.YoukuUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ActivityCamera extends Activity implements SurfaceHolder.Callback{
    
    /**
     * Recording cap in seconds (three minutes); also the progress bar's maximum, and the base for
     * the blink window of the last 30 seconds.
     */
    public static final int MAX_RECORD_SECONDS = 180;
    public static final String BASE_PATH = "/youku/paike/";

    /**
     * Message codes for the Handler built in onCreate, so recording work and UI updates happen on
     * the thread that created it.
     */
    private static final int MSG_PROGRESS_CHANGE = 0;
    private static final int MSG_START = 1;
    private static final int MSG_STOP = 2;
    private static final int MSG_UPLOAD_UI = 3;

    /**
     * Request code for the video picker; onActivityResult compares against it.
     */
    private static int RESULT_SELECT_FILE = 1;

    /**
     * Static and mutable: setOptimizeCamcorderProfile resets these to 352x288 at 30 fps on each
     * preview start, then replaces them with the camera's best match, and both the preview and the
     * recorder read them.
     */
    private static int VIDEO_WIDTH = 352;
    private static int VIDEO_HEIGHT = 288;
    private static int VIDEO_FRAME_RATE = 30;

    private ImageButton back, flashLamp, switchCamera, localVideo, record;
    private ProgressBar sandGlass;
    private Chronometer chronometer;
    private TextView flashtext, text1;
    private Handler handler;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private BroadcastReceiver mReceiver;
    private boolean isCameraOpen = false;
    private boolean isFrontCamera = false;
    /**
     * Camera index of a front-facing camera, or -1 when none was found; -1 hides the switch
     * button.
     */
    private int indexOfFrontCamera = -1;
    private boolean isRecording = false;
    private boolean isOpenFlashLight = false;
    private long start_record_time = 0;
    private long lastBlinkTime = 0l;
    private String savePath = "";
    private SensorManager sensorMgr;
    /**
     * Latest orientation-sensor readings from values[1] and values[2], read by setOrientation when
     * recording starts.
     */
    private float y, z;
    private Sensor sensor;
    private SensorEventListener lsn;
    /**
     * True until the first successful startPreview, so onResume does not reopen the camera while
     * onCreate's delayed thread is doing it.
     */
    private boolean isCreate = true;
    /**
     * Set when the user leaves for the main tab or the picker, so the delayed start in onCreate
     * skips opening the preview.
     */
    private boolean isReturn = false;
    /**
     * Guards startPreview against running twice at once, since it is called from several
     * background threads.
     */
    private boolean isStarting = false;
    /**
     * Rotation hints in degrees passed to setOrientationHint for the back and front camera, chosen
     * by setOrientation.
     */
    private int correct_val = 0;
    private int correct_front_val = 0;

    // Orientation hints per device brand, indexed by Youku.getBrand()
    private int indexOfBrand = 0;
    /**
     * Each table has four entries, one per brand index, so the brand index must be 0 to 3.
     * Example: index 2 gives 90 for the back camera held upright and 0 when upside down.
     */
    private final int[] CORRECT_VERTICAL = new int[]{90, 90, 90, 90};
    private final int[] CORRECT_VERTICAL_REVERSE = new int[]{270, 270, 0, 270};
    private final int[] CORRECT_HORIZONTAL = new int[]{0, 0, 0, 0};
    private final int[] CORRECT_HORIZONTAL_REVERSE = new int[]{180, 180, 0, 180};
    
    /**
     * Front-camera counterparts; for index 1 the upright hint is 270 instead of the back camera's
     * 90, and the reverse is 90.
     */
    private final int[] CORRECT_FRONT_VERTICAL = new int[]{90, 270, 0, 270};
    private final int[] CORRECT_FRONT_VERTICAL_REVERSE = new int[]{270, 90, 0, 90};
    private final int[] CORRECT_FRONT_HORIZONTAL = new int[]{0, 0, 0, 0};
    private final int[] CORRECT_FRONT_HORIZONTAL_REVERSE = new int[]{180, 180, 0, 180};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        indexOfBrand = Youku.getBrand();
        F.out("BRAND::" + Youku.BRAND);
        
        back = (ImageButton) findViewById(R.id.exit);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, leaving needs confirmation because the cancel dialog also
                // deletes the partial file.
                if(isRecording){
                    showCancelDialog();
                }else{
                    isReturn = true;
                    Intent intent = new Intent(ActivityCamera.this, TabMain.class);
                    startActivity(intent);
                    ActivityCamera.this.finish();
                }
            }
        });
        
        // These early returns leave only the back button wired; no handler, preview or other
        // listeners are set up.
        if (!checkCameraHardware()) {
            Youku.showTips(getString(R.string.camera_not_support));
            return;
        }
        
        if(!YoukuUtil.checkSDCard()){
            Youku.showTips(getString(R.string.camera_not_sdcard));
            return;
        }
        
        // Camera.getNumberOfCameras and CameraInfo exist only from API 9, so older devices never
        // get a front-camera index. If several cameras face front, the last one listed wins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                CameraInfo info = new CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    indexOfFrontCamera = i;
                }
            }
        }
        
        flashLamp = (ImageButton) findViewById(R.id.flashLamp);
        sandGlass = (ProgressBar) findViewById(R.id.sandGlass);
        switchCamera = (ImageButton) findViewById(R.id.switchCamera);
        localVideo = (ImageButton) findViewById(R.id.localVideo);
        record = (ImageButton) findViewById(R.id.record);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        flashtext = (TextView) findViewById(R.id.flashtext);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are needed for the camera preview on older Android versions.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);

        text1 = (TextView) findViewById(R.id.oratation);
        
        // The tag records which of two backgrounds the record button shows; the progress message
        // flips it on each tick.
        record.setTag("highLight");
        
        if (!checkFlashLightHardware()) {
            flashLamp.setVisibility(View.INVISIBLE);
            flashtext.setVisibility(View.INVISIBLE);
        }

        lsn = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent e) {
                // values[1] and values[2] of the orientation sensor are pitch and roll in degrees;
                // the text view shows them live.
                y = e.values[1];
                z = e.values[2];
                text1.setText("y=" + y + "\nz=" + z);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };

        sensorMgr.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_UI);

        flashLamp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != camera) {
                    // The label follows the boolean, while the mode flips between torch and off
                    // based on the camera's current flash mode.
                    isOpenFlashLight = !isOpenFlashLight;
                    flashtext.setText(isOpenFlashLight ? "On" : "Off");
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode()) ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                }
            }
        });

        if(indexOfFrontCamera > -1){
            switchCamera.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the front camera with the flash flag off keeps the label in step
                    // with a freshly opened camera, whose torch starts off.
                    isFrontCamera = !isFrontCamera;
                    if(isFrontCamera){
                        isOpenFlashLight = false;
                    }
                    switchCamera();
                }
            });
        }else{
            switchCamera.setVisibility(View.INVISIBLE);
        }

        localVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isReturn = true;
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.camera_select_local_video)), RESULT_SELECT_FILE);
            }
        });

        record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecording){
                    record.setClickable(false);
                    handler.sendEmptyMessage(MSG_STOP);
                }else{
                    handler.sendEmptyMessage(MSG_START);
                }
            }
        });

        // Progress is counted in whole seconds, so a full bar equals MAX_RECORD_SECONDS.
        sandGlass.setMax(MAX_RECORD_SECONDS);

        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Each chronometer tick, about once a second while it runs, posts a progress
                // message instead of touching views here.
                handler.sendEmptyMessage(MSG_PROGRESS_CHANGE);
            }
        });

        // Created on the UI thread, so messages posted from the chronometer, the buttons or
        // background threads are handled there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROGRESS_CHANGE:
                        // Elapsed whole seconds since recording began. Example: 151234 ms since
                        // start gives 151, so the bar is at 151 of 180 and the blink branch is
                        // active.
                        int continue_seconds = (int)(System.currentTimeMillis() - start_record_time) / 1000;
                        sandGlass.setProgress(continue_seconds);
                        // Reaching the cap stops recording, which also submits the file and
                        // finishes the activity, so the rest of the case is skipped.
                        if(isRecording && continue_seconds >= MAX_RECORD_SECONDS){
                            stopRecord();
                            break;
                        }
                        // Blink the timer during the last 30 seconds
                        if(continue_seconds > MAX_RECORD_SECONDS - 30){
                            long curTime = System.currentTimeMillis();
                            // Blinking is limited to one colour change per 500 ms; with one tick
                            // per second the timer swaps red and white on every tick.
                            if (curTime - lastBlinkTime >= 500l) {
                                chronometer.setTextColor(chronometer.getCurrentTextColor() == Color.RED ? Color.WHITE : Color.RED);
                                lastBlinkTime = curTime;
                            }
                        }
                        // Alternates the record button's background each tick, so it flashes while
                        // recording.
                        if(record.getTag().toString().equals("highLight")){
                            record.setBackgroundResource(R.drawable.btn_record);
                            record.setTag("nohighLight");
                        }else{
                            record.setBackgroundResource(R.drawable.tab_camera_high_light);
                            record.setTag("highLight");
                        }
                        break;
                    case MSG_START:
                        startRecord();
                        break;
                    case MSG_STOP:
                        stopRecord();
                        break;
                    case MSG_UPLOAD_UI:
                        // Clears the surface's placeholder background once the preview is running.
                        surfaceView.setBackgroundDrawable(null);
                }
            }
        };

        // Waits one second before enabling recording and opening the preview off the UI thread;
        // isReturn skips the preview if the user already left.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                record.setClickable(true);
                if(!isReturn){
                    startPreview();
                }
            }
        }).start();
        
        // Screen-off is handled like losing the surface: any recording is stopped and the camera
        // is released.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                surfaceDestroyed(null);
            }
        };
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        // A null intent, such as when the picker is cancelled, falls through to restarting the
        // preview.
        if (requestCode == RESULT_SELECT_FILE && data != null) {
            // File URIs already carry a usable path; other schemes are resolved through the media
            // store's data column.
            if (data.getScheme().equals("file")) {
                savePath = data.getData().getPath();
            } else {
                savePath = getRealPathFromURI(data.getData());
            }
            
            if(!new File(savePath).exists()){
                Youku.showTips(getString(R.string.camera_file_no_found));
                // Reopens the picker so the user can choose again.
                localVideo.performClick();
                return;
            }
            
            // The location lookup runs in the background while submit starts the upload screen at
            // once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getLocation();
                }
            }).start();
            
            submit(false);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startPreview();
                }
            }).start();
        }
    }

    private boolean checkCameraHardware() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private boolean checkFlashLightHardware() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Both cameras get a 90-degree display rotation so the preview is upright in portrait. Any
     * failure to open shows a tip and returns null, which the callers check.
     */
    private Camera getCameraInstance() {
        Camera c = null;
        try {
            if(isFrontCamera){
                c = Camera.open(indexOfFrontCamera);
                c.setDisplayOrientation(90);
            }else{
                c = Camera.open();
                c.setDisplayOrientation(90);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Youku.showTips(getString(R.string.camera_no_open));
        }
        return c;
    }
    
    private void switchCamera(){
        // Only acts when a camera is open; the preview is stopped and released before startPreview
        // reopens it with the new isFrontCamera value.
        if(null == camera || !isCameraOpen)return;
        isCameraOpen = false;
        camera.stopPreview();
        camera.release();
        startPreview();
    }
    
    private void startPreview(){
        // Returns at once if a camera is already open or another thread is opening one.
        if(isCameraOpen || isStarting)return;
        
        isStarting = true;
        
        camera = getCameraInstance();
        
        // Opening failed; clearing isStarting lets a later call try again.
        if(null == camera){
            isStarting = false;
            return;
        }

        // Must run after the camera is open, because it reads the camera's supported sizes, and
        // before the preview size below is set.
        setOptimizeCamcorderProfile();
        
        try {
            Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the camera is released and nulled so isCameraOpen stays false
            // and a later start can retry.
            camera.release();
            camera = null;
            isStarting = false;
            return;
        }
        
        // Only now is the preview counted as open; isCreate turns false so onResume will restart
        // the preview from here on.
        isCameraOpen = true;
        isCreate = false;
        isStarting = false;
        
        // startPreview often runs on a background thread, so the background change is posted to
        // the UI thread.
        handler.sendEmptyMessage(MSG_UPLOAD_UI);
    }

    // Picks the landscape preview size whose width is closest to the default
    private void setOptimizeCamcorderProfile() {
        // Reset first so the previous camera's choice does not carry over when switching between
        // cameras.
        VIDEO_WIDTH = 352;
        VIDEO_HEIGHT = 288;
        VIDEO_FRAME_RATE = 30;
        
        int sdkInt = Build.VERSION.SDK_INT;

        try {
            // Skipped on versions below API 9, keeping the 352x288 at 30 fps defaults.
            if (sdkInt >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.Parameters parameters = camera.getParameters();
                 if(parameters.getSupportedPreviewSizes() != null){
                     List<Size> list = parameters.getSupportedPreviewSizes();
                     int offset[] = new int[list.size()];
                     int idx = 0;
                     for (Size i : list) {
                         F.out("支持尺寸：" + i.width + "x" +i.height);
                         // Portrait sizes get the largest offset, so they never win.
                         if(i.width > i.height){
                             offset[idx] = Math.abs(i.width - VIDEO_WIDTH);
                         }else{
                             offset[idx] = Integer.MAX_VALUE;
                         }
                         idx++;
                     }
                     // Starts at 99999 so any landscape size within that distance wins. Strict
                     // comparison keeps the first of equal offsets. Example: 640x480, 320x240,
                     // 176x144, 480x640 give offsets 288, 32, 176 and the maximum, so 320x240 is
                     // chosen.
                     int minOffset = 99999;
                     int minOffsetIdx = -1;
                     idx = 0;
                     for(int i : offset){
                         if(i < minOffset){
                             minOffset = i;
                             minOffsetIdx = idx;
                         }
                         idx++;
                     }
                     // If no landscape size exists, the 352x288 default stays.
                     if(minOffsetIdx > -1){
                         VIDEO_WIDTH = list.get(minOffsetIdx).width;
                         VIDEO_HEIGHT = list.get(minOffsetIdx).height;
                         F.out("优化分辨率::" + VIDEO_WIDTH + "x" + VIDEO_HEIGHT);
                     }
                 }
                if (parameters.getSupportedPreviewFrameRates() != null) {
                    for (Integer frame : parameters.getSupportedPreviewFrameRates()) {
                        F.out("支持帧率：" + frame);
                        // Every listed rate overwrites the field, so it ends as the last listed
                        // rate capped at 30. Example: [15, 24, 60] gives 30; [30, 15] gives 15.
                        if(frame > 30)frame = 30;
                        VIDEO_FRAME_RATE = frame;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean prepareVideoRecorder() {
        // Recording needs the preview started by startPreview.
        if (!isCameraOpen) {
            return false;
        }
        
        // New file name under BASE_PATH on external storage, built from the current date-time;
        // submit and the cancel dialog use this path later.
        savePath = Environment.getExternalStorageDirectory() + BASE_PATH + YoukuUtil.getDateTime() + ".mp4";
        
        File file = new File(Environment.getExternalStorageDirectory() + BASE_PATH);
        if (!(file.exists() && file.isDirectory())) {
            file.mkdirs();
        }
        
        if(null == camera){
            camera = getCameraInstance();
        }
        
        if(null == camera){
            return false;
        }

        // The camera must be unlocked before MediaRecorder can take it over; stopRecord locks it
        // again.
        camera.unlock();

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then size, rate and
        // encoders, then output file, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // Records at the preview size chosen in setOptimizeCamcorderProfile.
        mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        mediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        // setOrientationHint exists from API 9; the hint is taken from the sensor readings at the
        // moment recording starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOrientation();
            F.out("setOrientationHint::" + (isFrontCamera ? correct_front_val : correct_val));
            mediaRecorder.setOrientationHint(isFrontCamera ? correct_front_val : correct_val);
        }
        // 614400 bits per second, which is 600 × 1024.
        mediaRecorder.setVideoEncodingBitRate(614400);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        mediaRecorder.setOutputFile(savePath);
        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

        try {
            // Either exception leaves no usable recorder; it is released and the caller is told to
            // back off.
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    /**
     * Both buttons are disabled first so a second tap cannot start another recording while this
     * one is being prepared.
     */
    private void startRecord() {
        record.setClickable(false);
        localVideo.setClickable(false);

        if (prepareVideoRecorder()) {
            start_record_time = System.currentTimeMillis();
            // The chronometer base uses elapsed realtime for its display, while progress is
            // measured from start_record_time in wall-clock time.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.setTextColor(Color.WHITE);
            chronometer.start();
            lastBlinkTime = 0L;
            flashLamp.setVisibility(View.INVISIBLE);
            flashtext.setVisibility(View.INVISIBLE);
            switchCamera.setVisibility(View.INVISIBLE);
            sandGlass.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.VISIBLE);
            // Started only after the UI is set, and isRecording is set afterwards, so a progress
            // tick seen before it cannot stop a recording that has not begun.
            mediaRecorder.start();
            isRecording = true;
        } else {
            // On failure isRecording stays false and the preview camera remains as it was.
            releaseMediaRecorder();
        }

        // Runs whether or not recording started: after two seconds the record button is enabled
        // again, so a stop tap cannot follow the start too closely, and the location is fetched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                record.setClickable(true);
                getLocation();
            }
        }).start();
    }

    private void stopRecord() {
        // Does nothing unless recording, so the screen-off, surface and destroy paths can all call
        // it.
        if(isRecording){
            chronometer.stop();
            mediaRecorder.stop();
            releaseMediaRecorder();
            // Locks the camera back from MediaRecorder before its preview is stopped and it is
            // released.
            camera.lock();
            camera.stopPreview();
            camera.release();
            camera = null;
            isRecording = false;
            // Passing true marks the file as newly recorded, which also triggers a media scan.
            submit(true);
        }
    }

    private void submit(boolean isNewVideo) {
        if (isNewVideo) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Asks the media scanner to index the new file so it shows up in media
                    // queries.
                    ActivityCamera.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
                }
            }).start();
        }
        
        Intent intent = new Intent(ActivityCamera.this, ActivityUpload.class);
        intent.putExtra("savePath", savePath);
        intent.putExtra("isNewVideo", isNewVideo);
        startActivity(intent);
        
        // Finishing here means the camera screen is not on the back stack behind the upload
        // screen.
        ActivityCamera.this.finish();
    }

    /**
     * Nulling the field makes repeat calls do nothing.
     */
    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }
    
    private void setOrientation(){
        // A negative brand index leaves the hints at their last values, 0 before any are set.
        if(indexOfBrand < 0)return;
        
        // Roll beyond 45 degrees either way means the device is held sideways. Example: z = -80
        // with brand index 1 gives the reverse-horizontal hints, 180 for both cameras.
        if(Math.abs(z) > 45){
            if(z > 0){
                correct_val = CORRECT_HORIZONTAL[indexOfBrand];
                correct_front_val = CORRECT_FRONT_HORIZONTAL[indexOfBrand];
            }else{
                correct_val = CORRECT_HORIZONTAL_REVERSE[indexOfBrand];
                correct_front_val = CORRECT_FRONT_HORIZONTAL_REVERSE[indexOfBrand];
            }
        }else{
            // Upright when pitch is negative, upside down otherwise. Example: y = -60 with brand
            // index 2 gives 90 for the back camera and 0 for the front.
            if(y < 0){
                correct_val = CORRECT_VERTICAL[indexOfBrand];
                correct_front_val = CORRECT_FRONT_VERTICAL[indexOfBrand];
            }else{
                correct_val = CORRECT_VERTICAL_REVERSE[indexOfBrand];
                correct_front_val = CORRECT_FRONT_VERTICAL_REVERSE[indexOfBrand];
            }
        }
        
        F.out("CORRECT_ORIENTATION::" + correct_val);
        F.out("CORRECT_FRONT_ORIENTATION::" + correct_front_val);
    }
    
    private void showCancelDialog(){
        new AlertDialog.Builder(this)
        .setTitle(getString(R.string.camera_cancel))
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setMessage(getString(R.string.camera_cancel_info))
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Same teardown as stopRecord, but without submit, so nothing goes to the upload
                // screen.
                if(isRecording){
                    chronometer.stop();
                    mediaRecorder.stop();
                    releaseMediaRecorder();
                    camera.lock();
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    isRecording = false;
                }
                // Removes the file just recorded; savePath holds the path built in
                // prepareVideoRecorder.
                YoukuUtil.deleteFile(new File(savePath));
                Intent intent = new Intent(ActivityCamera.this, TabMain.class);
                startActivity(intent);
                ActivityCamera.this.finish();
            }
        })
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
        .setCancelable(true)
        .create()
        .show();
    }
    
    /**
     * Returns the DATA column of the first row, so it expects the query to return at least one
     * row. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public void onBackPressed() {
        // Same handling as the on-screen back button.
        if(isRecording){
            showCancelDialog();
        }else{
            isReturn = true;
            Intent intent = new Intent(ActivityCamera.this, TabMain.class);
            startActivity(intent);
            ActivityCamera.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first preview has opened. Afterwards, returning to the activity
        // reopens the camera after one second in the background; startPreview's guards make it
        // return at once if the camera is still open.
        if(!isCreate){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread().sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    startPreview();
                }
            }).start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {}

    /**
     * Also called with a null holder from the screen-off receiver. Stopping a recording submits it
     * and finishes the activity; the camera is then released and isCameraOpen cleared so
     * startPreview can reopen it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(isRecording){
            stopRecord();
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        
        isCameraOpen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the sensor listener and the screen-off receiver registered in onCreate, then
        // runs the same stop and release steps as surfaceDestroyed.
        if(null != lsn){
            sensorMgr.unregisterListener(lsn);
        }
        if(null != mReceiver){
            unregisterReceiver(mReceiver);
        }
        
        if(isRecording){
            stopRecord();
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        
        isCameraOpen = false;
    }
    
    private void getLocation(){
        // Only runs when location sharing is on. The GPS tip is shown at most once while the
        // shared isAlertGPS flag stays set, and only when GPS is off and no location was found.
        if(Youku.getLBShareState()){
            LocationManager loctionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Start time for measuring how long the location lookup takes, in whole seconds.
            long t = System.currentTimeMillis();
            Youku.USER_LOCATION = YoukuUtil.getLocation(this, loctionManager);
            if(!Youku.isAlertGPS && !loctionManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && Youku.USER_LOCATION == null){
                Youku.showTips(R.string.camera_no_open_gps);
                Youku.isAlertGPS = true;
            }
            F.out("LBS耗时::" + ((System.currentTimeMillis() - t)/1000) + ">>" + Youku.USER_LOCATION);
        }
    }
}
