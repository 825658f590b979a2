/*
 * Records video from an already opened Camera into a timestamped file under external storage with
 * MediaRecorder. startRecord unlocks the camera, configures the recorder from a CameraProfile
 * quality, applies a rotation from getOrientationHintDegrees, then prepares and starts. stopRecord
 * and the recorder's error listener both tear down through releaseMediaRecorder, which nulls the
 * recorder and clears isRecording. Callers set isFrontCamera before startRecord; stopRecord
 * without a prior successful start returns -2.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.SurfaceHolder;

import java.io.File;

public class RecordManager {
    private Context mContext;
    private MediaRecorder mediaRecorder;
    /**
     * Set true only after start() succeeds and cleared by releaseMediaRecorder; stopRecord and
     * releaseMediaRecorder read it to decide whether stop() is called.
     */
    protected volatile boolean isRecording = false;
    /**
     * Chooses the front-camera branch in getOrientationHintDegrees, so it must match the camera
     * passed to startRecord.
     */
    protected boolean isFrontCamera;    
    /**
     * Assigned before prepare(), so it holds the chosen path even when recording then fails.
     */
    private String videoPath;
    
    public RecordManager(Context context) {
        this.mContext = context;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public void isFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }
            
	 public String getVideoPath() {
		return videoPath;
	}

	/**
	 * Returns 301 once recording has started, -6 if the output folder cannot be made, -4 if no
	 * profile matches the quality, -1 on failure.
	 */
	public int startRecord(final Camera camera, CameraProfile cameraProfile,
            CameraConstant.Quality quality, SurfaceHolder surfaceHolder, CameraConstant.Oriention oriention) {
        int result = 301;
        // One-element array so the anonymous OnErrorListener can assign a code; result is read
        // from it once at the end of the try block.
        final int resultCode[] = {result};
        try {
            File dir = new File(
                    Environment.getExternalStorageDirectory() + "/youku/paike/");
            // An existing folder or a successful mkdirs lets recording go ahead; otherwise the
            // result is -6.
            if (dir.exists() || dir.mkdirs()) {
                CamcorderProfile profile = cameraProfile
                        .getSupportedQualityVideoConfig(quality);
                if (null != profile) {
                    // MediaRecorder.setCamera needs an unlocked camera; the failure path at
                    // prepare/start locks it again.
                    camera.unlock();
                    String fileExtension = ".mp4";
                    // The extension follows the profile's container, e.g. THREE_GPP gives ".3gp"
                    // and any other format ".mp4".
                    if (profile.fileFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                        fileExtension = ".3gp";
                    }
                    File rawFile = new File(dir, YoukuUtil.getDateTime() + fileExtension);
                    videoPath = rawFile.getAbsolutePath();
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setCamera(camera);
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                    mediaRecorder.setProfile(cameraProfile
                            .getProfile(quality));
                    mediaRecorder.setOutputFile(rawFile.getAbsolutePath());
                    mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
                    // A rejected orientation hint is only logged; recording still proceeds without
                    // it.
                    try {
                    	mediaRecorder.setOrientationHint(getOrientationHintDegrees(oriention));
                    } catch (Exception e) {
                    	e.printStackTrace();
                    }
                    mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                        @Override
                        public void onError(MediaRecorder mdr, int what,
                                int extra) { 
                            releaseMediaRecorder();
                            resultCode[0] = 1001;
                        }
                    });
                    // On failure the recorder is released and the camera relocked so the caller
                    // keeps control of it, and -1 is returned.
                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        isRecording = true;     
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultCode[0] = -1;
                        releaseMediaRecorder();
                        camera.lock();
                    }
                } else {
                    resultCode[0] = -4;
                }
            } else {
                resultCode[0] = -6;
            }
            result = resultCode[0];
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }
	

	/**
	 * Wraps stop() in its own try so reset and release still run when stop throws; nulling the
	 * field makes later calls do nothing.
	 */
	private void releaseMediaRecorder() {
		try {
			if(null != mediaRecorder) {
				try {
					if (isRecording()) {
						mediaRecorder.stop(); // stop the recording
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaRecorder.reset(); // clear recorder configuration
				mediaRecorder.release(); // release the recorder object
				mediaRecorder = null;
				isRecording = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns 401 after releasing, -2 when no recorder exists, -3 when one exists but isRecording
     * is false.
     */
    public int stopRecord() {
        int resultCode = 401;
        try {
            if (null == mediaRecorder) {
                resultCode = -2;
            } else {
                if (!isRecording) {
                    resultCode = -3;
                } else {
                	releaseMediaRecorder();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseMediaRecorder();
            resultCode = -1;
        }
        return resultCode;
    }

	/* 根据屏幕方向和前后摄像头计算录像的旋转角度 */
	private int getOrientationHintDegrees(CameraConstant.Oriention oriention) {
		// ORIENTION_0 gives 90 for the rear camera and 270 for the front; ORIENTION_180 gives 270
		// rear and 90 front; ORIENTION_90 gives 180 and ORIENTION_270 gives 0 for either camera;
		// any other value stays 0.
		int orientationHint = 0;
		switch (oriention) {
		case ORIENTION_0:
			if (!isFrontCamera) {
	    		orientationHint = 90;
			} else {
				orientationHint = 270;
			}
			/* 特殊处理异常机型的orientation_hint */
			if (Youku.BRAND_ID == 0 && Youku.API_LEVEL < 14) {
				// When BRAND_ID is 0 on API level below 14, the front camera gets the rear value
				// too.
				orientationHint = 90;
			}
			// This model's front camera also uses the rear value, 90.
			if (Youku.getDeviceModel().equals("htccn_chs_cu-HTC+Z710e") && isFrontCamera) {
				orientationHint = 90;
			}
	        break;
		case ORIENTION_90:
			orientationHint = 180;
			break;
		case ORIENTION_270:
			orientationHint = 0; 
			break;
		case ORIENTION_180:
			if (!isFrontCamera) {
	    		orientationHint = 270;
			} else {
				orientationHint = 90;
			}
			if (Youku.BRAND_ID == 0 && Youku.API_LEVEL < 14) {
				orientationHint = 270;
			}
			// Same model override as in the ORIENTION_0 case, here forcing 270.
			if (Youku.getDeviceModel().equals("htccn_chs_cu-HTC+Z710e") && isFrontCamera) {
				orientationHint = 270;
			}
			break;
		default:
			break;
		}
		// Logs the chosen angle only in debug builds.
		if(Config.DEBUG_MODE_OPENED) {
			CameraUtil.L("Oriention = "+oriention+", OrientationHintDegrees = "+orientationHint);
		}
		return orientationHint;
	}
	
	

}
