/*
 * Camera preview view for standard recording that picks the best camcorder profile the camera
 * supports, matches the preview's aspect ratio to it, and hands recording to recordManager.
 * initParamAfaterInitCamera builds the CameraProfile that setCameraParam, getSupportedQuality and
 * startRecord all read. setCameraParam steps the stored quality down until a profile is found and
 * keeps that lower level. It then picks a preview size, resizes the view on the UI thread to the
 * video's proportions, and applies the focus mode and, on listed models, the recording hint.
 */
package com.youku.paike.camera.camera8s;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.youku.paike.camera.CameraConstant;
import com.youku.paike.camera.CameraProfile;
import com.youku.paike.camera.CameraUtil;
import com.youku.paike.camera.Config;
import com.youku.paike.camera.Youku;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StandardCameraSurfaceView extends CustomSurfaceView{
	/**
	 * This is the starting quality; setCameraParam overwrites it with any lower level it falls
	 * back to.
	 */
	private CameraConstant.Quality quality = CameraConstant.Quality.QUALITY_NORMAL;
	private CameraProfile cameraProfile;

	public StandardCameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void setCameraParam() {
		CamcorderProfile cprofile = null;
		// The loop asks for the current level and otherwise tries getIntValue()-1. It stops when a
		// profile is found, when the mapping returns null, or when the level goes negative. If no
		// profile is found, no parameters are applied.
		while( quality != null && quality.getIntValue() >= 0 ){
			cprofile = cameraProfile.getSupportedQualityVideoConfig(quality);
			if(cprofile != null){
				break;//找到最合适的分辨率!
			}
			//降级分辨
			quality = CameraConstant.Quality.mapIntToValue(quality.getIntValue()-1);
		}
		if(cprofile != null) {
			// These branches only log the chosen profile in debug mode and do not change
			// behaviour.
			if(CameraConstant.Quality.QUALITY_NORMAL == quality){/** 普清 */
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("普清标准  >> "+cprofile.videoFrameWidth+"x"+cprofile.videoFrameHeight
								+" @"+cprofile.videoFrameRate+"fps #bitrate:"+cprofile.videoBitRate+"bps &format="+cprofile.fileFormat);
				}
			}else if(CameraConstant.Quality.QUALITY_HIGH == quality){/** 高清 */
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("高清标准  >> "+cprofile.videoFrameWidth+"x"+cprofile.videoFrameHeight
							+" @"+cprofile.videoFrameRate+"fps #bitrate:"+cprofile.videoBitRate+"bps &format="+cprofile.fileFormat);
				}
			}else if(CameraConstant.Quality.QUALITY_SUPER == quality){/** 超清 */
				if(Config.DEBUG_MODE_OPENED){
					CameraUtil.L("超清标准  >> "+cprofile.videoFrameWidth+"x"+cprofile.videoFrameHeight
							+" @"+cprofile.videoFrameRate+"fps #bitrate:"+cprofile.videoBitRate+"bps &format="+cprofile.fileFormat);
				}
			}

			Camera.Parameters params = camera.getParameters();

			List<Camera.Size> previewSizes = cameraProfile.getSupportedPreviewSizes();

			int w = cprofile.videoFrameWidth;
			int h = cprofile.videoFrameHeight;
			
			//需要保证 预览尺寸 跟 录像尺寸 等比例，否则录像自动拉伸会有黑边等问题！
			Camera.Size videoSize = camera.new Size(w,h);
			
			if(previewSizes.contains(videoSize)){/** 最合适（理想）情况 */
				params.setPreviewSize(w, h);
				resetSize(w, h);
			}else{/** 找个接近的预览尺寸， 但是宽高比例仍然要与录像尺寸一致 */
				// Only the aspect ratio is compared, not pixel size. For a 1280x720 video (ratio
				// 1.778), 960x540 (difference 0) beats 640x480 (difference 0.444).
				final float videoRatio = w / (float) h;
				Camera.Size bestMatchPreviewSize = Collections.min(previewSizes, new Comparator<Camera.Size>() {
					@Override
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						float diffRatioLHS = Math.abs((lhs.width / (float)lhs.height ) - videoRatio);	//计算视频 宽高比
						float diffRatioRHS = Math.abs((rhs.width / (float)rhs.height ) - videoRatio);
						return (diffRatioLHS < diffRatioRHS) ? -1 : ((diffRatioLHS > diffRatioRHS) ? 1 : 0);
					}
				});
				params.setPreviewSize(bestMatchPreviewSize.width, bestMatchPreviewSize.height);
				// The view is sized from the video dimensions in both branches, not from the
				// chosen preview size.
				resetSize(w, h);
			}
			// The recording hint is set only on API level 14 and above, and only for device models
			// in needSetRecordHintList.
			if(Youku.API_LEVEL >= 14 && CameraProfile.needSetRecordHintList.contains(Youku.getDeviceModel())){
				//名单中的机型需要设置录制提示
				params.setRecordingHint(true);
			}
			List<String> focusModes = cameraProfile.getSupportedFocusModes();
			if(focusModes!= null && !focusModes.isEmpty() && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
				}
			});
			camera.setParameters(params);
		}
	}
	
	
	/**
	 * This is posted so it runs on the UI thread. If w*screenWidth > h*screenHeight, height is the
	 * screen height and width is h*screenHeight/w; otherwise width is the screen width and height
	 * is w*screenWidth/h. For example, 1280x720 on a 1080x1920 screen compares 1382400 with
	 * 1382400, takes the else branch, and gives 1080x1920. The cast requires the parent to be a
	 * RelativeLayout, or it throws ClassCastException.
	 */
	private void resetSize(final int w, final int h) {
		post(new Runnable() {
			@Override
			public void run() {
				int width;
				int height;
				int screenWidth = Youku.getScreenWidth(context);//屏幕比例宽
				int screenHeight = Youku.getScreenHeight(context);//屏幕比例高
				//当屏幕宽高乘积大于分辨率宽高乘积时
				if(w*screenWidth > h*screenHeight){
					//自适应屏幕的高，用分辨率的高乘以屏幕的高再除以分辨率的宽即为所需的宽度
					width = h*screenHeight/w;
					height = screenHeight;
				}else {
					//自适应屏幕的宽，用分辨率的宽乘以屏幕的宽再除以分辨率的高即为所需的高度
					width = screenWidth;
					height = w*screenWidth/h;
				}
				//设置尺寸，位置必须设置给当前view的父布局。lp是父布局属性，这里是RelativeLayout.LayoutParams，获取当前父布局属性params
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) StandardCameraSurfaceView.this.getLayoutParams();
				lp.width = width;
				lp.height = height;
				StandardCameraSurfaceView.this.setLayoutParams(lp);
			}
		});
	}


	@Override
	protected void setCameraCallback() {
		// do nothing
	}
	
	public CameraConstant.Quality getCurrentQuality() {
		return quality;
	}

	public void setCurrentQuality(CameraConstant.Quality quality) {
		this.quality = quality;
	}
	
	/**
	 * Returns null until initParamAfaterInitCamera has built the profile.
	 */
	public List<CameraConstant.Quality> getSupportedQuality() {
		List<CameraConstant.Quality> qualitys = null;//保存 清晰度等级
		if (cameraProfile != null) {
			qualitys = cameraProfile.getSupportedQualitys();
		}
		return qualitys;
	}
	
	/**
	 * Records at the current quality, which may be lower than the level that was requested.
	 */
	public int startRecord(CameraConstant.Oriention oriention) {
		return recordManager.startRecord(camera, cameraProfile, quality,
				holder, oriention);
	}

	public int stopRecord() {
		return recordManager.stopRecord();
	}
	
	/**
	 * The new quality is stored while preview is stopped, between the stop and the restart.
	 */
	public void controlQualitySwitch(CameraConstant.Quality quality) {
		stopPreview();
		setCurrentQuality(quality);
		startPreview();
	}
	
	@Override
	protected void initParamAfaterInitCamera() {
		// The profile is built for each opened camera, since the supported sizes and qualities
		// depend on which camera, front or back, is open.
		cameraProfile = new CameraProfile(context, camera, isFrontCamera);
	}
}
