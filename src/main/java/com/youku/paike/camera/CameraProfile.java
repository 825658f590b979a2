/*
 * Queries one opened camera's parameters once, when the profile is built, and caches what it
 * supports: zoom, preview formats, sizes and frame rates, video sizes, color effects, flash and
 * focus modes, and limits on focus and metering areas. init reads each parameter in its own try
 * block, so a failing query leaves only that field at its default of null, false or 0. It then
 * loads the platform recording profiles for the camera facing the requested way into profileArray.
 * Next it cuts the color effects down to a small allowed set, minus exclusions for some models.
 * Last, it derives one recording profile per quality level from the sorted sizes and profileArray.
 * Callers read the results through getters, and nothing is recomputed after construction.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.SparseArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CameraProfile {
	
	// ====== 声音参数
	public static final int AUDIO_SAMPLING_RATE = 44100;
	/**
	 * 65536 bits per second, that is 64 × 1024.
	 */
	public static final int AUDIO_BITRATE = 65536;
	
	// ===== 视频参数
	// 片源帧率
	private static int VIDEO_FRAMERATE = 30;
	
	// 普清码率 1.5M == 1536000
	private static final int VIDEO_BITRATE_NORMAL = 1536000;
	// 普清宽度
	private static final int VIDEO_WIDTH_NORMAL = 640;
	// 普清高度
	private static final int VIDEO_HEIGHT_NORMAL = 480;
	
	// 高清码率 2.5M == 2560000
	private static final int VIDEO_BITRATE_HIGH = 2560000;
	// 高清宽度
	private static final int VIDEO_WIDTH_HIGH = 1280;
	// 高清高度
	private static final int VIDEO_HEIGHT_HIGH = 720;
		
	// 超清码率 4M == 4096000
	private static final int VIDEO_BITRATE_SUPER = 4096000;
	// 超清宽度
	private static final int VIDEO_WIDTH_SUPER = 1920;
	// 超清高度
	private static final int VIDEO_HEIGHT_SUPER = 1080;
	
	
	/**
	 * Allowed effect names, all lowercase; filterColorEffects removes any supported effect that is
	 * not in this list.
	 */
	private static List<String> defaultColorEffects = new ArrayList<String>();
	/**
	 * Keys are compared with the device model ignoring case. A key without a suffix applies to
	 * both cameras.
	 */
	private static Map<String, String[]> unSupportedColorEffectsMap = new HashMap<String, String[]>();
	/**
	 * 需要调用 {@link Camera.Parameters#setRecordingHint(boolean)} 的机型
	 */
	public static List<String> needSetRecordHintList = new ArrayList<String>();
	static{
		// Entries use the same model-string form as the keys of unSupportedColorEffectsMap.
		needSetRecordHintList.add("google-Nexus+4");
	}
	
	/**
	 * 部分机型 不支持的滤镜效果<br>
	 * 键为 机型，可带 "@#@1"（前置）或 "@#@0"（后置）后缀
	 */
	static {
		unSupportedColorEffectsMap.put("google-Nexus+4", new String[] {
				"blackboard", "whiteboard" });
		unSupportedColorEffectsMap.put("samsung-GT-I9300@#@1", new String[] {
				"solarize", "posterize" });
		unSupportedColorEffectsMap.put("samsung-GT-N7100@#@1", new String[] {
				"solarize", "posterize" });
		unSupportedColorEffectsMap.put("samsung-GT-I9500", new String[] {
				"solarize", "whiteboard", "blackboard" });
		unSupportedColorEffectsMap.put("samsung-GT-I9505@#@1", new String[] {
				"whiteboard", "blackboard", "aqua" });
		unSupportedColorEffectsMap.put("samsung-GT-I9505@#@0", new String[] {
				"solarize", "posterize", "whiteboard", "blackboard", "aqua" });
		unSupportedColorEffectsMap.put("samsung-GT-I9502", new String[] {
				"solarize", "whiteboard", "blackboard" });
	}

	
	static {
		defaultColorEffects.add("none");
		defaultColorEffects.add("mono");
		defaultColorEffects.add("negative");
		defaultColorEffects.add("sepia");
	}

	private Context context;
	private Camera camera;
	/**
	 * Decides which camera id's recording profiles are loaded and which model exclusions apply;
	 * setFrontCamera changes it later without reloading anything.
	 */
	private boolean frontCamera;

	private boolean isZoomSupported;
	private boolean isSmoothZoomSupported;
	private List<Integer> supportedPreviewFormats;
	private List<Camera.Size> supportedPreviewSizes;
	private List<Integer> supportedPreviewFrameRates;
	private List<int[]>supportedPreviewFpsRange;
	private List<Camera.Size> supportedVideoSizes;
	private List<String> supportedColorEffects;
	private List<String> supportedFlashModes;
	private List<String> supportedFocusModes;

	private int maxNumFocusAreas;
	private int maxNumMeteringAreas;

	/**
	 * Video codecs of the LOW and HIGH platform profiles; a codec that both share appears only
	 * once in the set.
	 */
	private Set<Integer> supportedVideoEncoders = new HashSet<Integer>();
	/**
	 * Maps each quality level to its derived profile; the order of insertion (normal, high, super)
	 * is the order getSupportedQualitys returns.
	 */
	private Map<CameraConstant.Quality, CamcorderProfile> supportedQualityVideoConfigs = new LinkedHashMap<CameraConstant.Quality, CamcorderProfile>();
	/**
	 * Platform profiles keyed by CamcorderProfile quality constants; only the ones that could be
	 * fetched are present, and getOptimizedVideoConfig reads them from here.
	 */
	private SparseArray<CamcorderProfile> profileArray = new SparseArray<CamcorderProfile>();

	public CameraProfile(Context context, Camera camera, boolean frontCamera) {
		this.context = context;
		this.camera = camera;
		this.frontCamera = frontCamera;
		init();
	}

	private void init() {
		// Every query below reads this one Parameters snapshot, taken when the profile is built.
		Camera.Parameters p = camera.getParameters();

		// 获取是否支持缩放
		try {
			isZoomSupported = p.isZoomSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取是否支持平滑缩放
		try {
			isSmoothZoomSupported = p.isSmoothZoomSupported();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回该设备支持的预览格式
		try {
			supportedPreviewFormats = p.getSupportedPreviewFormats();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回支持的预览尺寸, 结果从小到大排序
		try {
			supportedPreviewSizes = p.getSupportedPreviewSizes();
			// The ascending sort lets loadSupportedQualityVideoConfig treat the first size that
			// meets a threshold as the smallest one. If the list is null, sort throws, the
			// exception is caught and the field stays null.
			Collections.sort(supportedPreviewSizes, sizeComparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取支持的预览帧率
		try {
			supportedPreviewFrameRates = p
					.getSupportedPreviewFrameRates();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取支持的预览帧率范围
		try {
			supportedPreviewFpsRange = p.getSupportedPreviewFpsRange();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取支持的视频尺寸, 结果从小到大排序
		try {
				// Below Honeycomb the field stays null, and quality selection falls back to
				// preview sizes.
				if (Youku.API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
				supportedVideoSizes = p.getSupportedVideoSizes();
				Collections.sort(supportedVideoSizes, sizeComparator);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取支持的滤镜效果
		try {
			supportedColorEffects = p.getSupportedColorEffects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取设备支持的闪光灯模式
		try {
			supportedFlashModes = p.getSupportedFlashModes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取设备支持的对焦模式
		try {
			supportedFocusModes = p.getSupportedFocusModes();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取设备支持的 最大对焦区域数量 和 最大测光区域数量
		try {
				// API level 14 method
			if (Youku.API_LEVEL >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				maxNumFocusAreas = p.getMaxNumFocusAreas();
			}
			// API level 14 method
			if (Youku.API_LEVEL >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				maxNumMeteringAreas = p.getMaxNumMeteringAreas();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 获取 支持的 CamcorderProfile
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId = 0;
		// The loop keeps the last camera that faces the requested way; if none matches, cameraId
		// stays 0.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == (frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT
					: Camera.CameraInfo.CAMERA_FACING_BACK)) {
				cameraId = i;
			}
		}
		try {
			// A RuntimeException from get is swallowed, so the LOW profile is then left out of
			// both profileArray and supportedVideoEncoders; the HIGH block below behaves the same
			// way.
			CamcorderProfile camcorderProfileLow = CamcorderProfile.get(
					cameraId, CamcorderProfile.QUALITY_LOW);
			supportedVideoEncoders.add(camcorderProfileLow.videoCodec);
			profileArray.put(CamcorderProfile.QUALITY_LOW, camcorderProfileLow);
		} catch (RuntimeException e) {
		}
		try {
			CamcorderProfile camcorderProfileHigh = CamcorderProfile.get(
					cameraId, CamcorderProfile.QUALITY_HIGH);
			supportedVideoEncoders.add(camcorderProfileHigh.videoCodec);
			profileArray.put(CamcorderProfile.QUALITY_HIGH,
					camcorderProfileHigh);
		} catch (RuntimeException e) {
		}
		// hasProfile is checked first, so 480P, 720P and 1080P are added only when the camera
		// reports them. On Honeycomb and later they are the first choice in
		// getOptimizedVideoConfig.
		if (Youku.API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) {
			if (CamcorderProfile.hasProfile(cameraId,
					CamcorderProfile.QUALITY_480P)) {
				profileArray.put(CamcorderProfile.QUALITY_480P,
						CamcorderProfile.get(cameraId,
								CamcorderProfile.QUALITY_480P));
			}
			if (CamcorderProfile.hasProfile(cameraId,
					CamcorderProfile.QUALITY_720P)) {
				profileArray.put(CamcorderProfile.QUALITY_720P,
						CamcorderProfile.get(cameraId,
								CamcorderProfile.QUALITY_720P));
			}
			if (CamcorderProfile.hasProfile(cameraId,
					CamcorderProfile.QUALITY_1080P)) {
				profileArray.put(CamcorderProfile.QUALITY_1080P,
						CamcorderProfile.get(cameraId,
								CamcorderProfile.QUALITY_1080P));
			}
		}
		
		// These steps run last because effect filtering reads supportedColorEffects and the
		// quality step reads profileArray and the sorted size lists.
		loadOptimizedZoomSupported();
		
		loadOptimizedColorEffects();

		loadSupportedQualityVideoConfig();
	}
	
	/**
	 * Gives null for any quality that loadSupportedQualityVideoConfig did not fill.
	 */
	public CamcorderProfile getProfile(CameraConstant.Quality quality){
		return supportedQualityVideoConfigs.get(quality);		
	}
	
	/**
	 * For each quality level, picks the smallest size that is at least that level's resolution and
	 * builds a profile for it. Video sizes are used first; preview sizes are used only when video
	 * sizes are null or empty, and in that case the super level is skipped. If both lists are
	 * empty, the map stays empty.
	 */
	private void loadSupportedQualityVideoConfig() {
		List<Camera.Size> supportedSize = null;
		if (supportedVideoSizes != null && !supportedVideoSizes.isEmpty()) {
			supportedSize = supportedVideoSizes;
		} else if (supportedPreviewSizes != null
				&& !supportedPreviewSizes.isEmpty()) {
			supportedSize = supportedPreviewSizes;
		}

		if (supportedSize != null) {
			//	普清标准
			for (Camera.Size size : supportedSize) {
				// Width and height must both reach the threshold. Example: with sorted sizes
				// 320x240, 640x480 and 1280x720, the normal level picks 640x480; a size of 720x400
				// would not qualify.
				if (size.width >= VIDEO_WIDTH_NORMAL && size.height >= VIDEO_HEIGHT_NORMAL) {
					CamcorderProfile profile = getOptimizedVideoConfig(
							CameraConstant.Quality.QUALITY_NORMAL, size);
					if (profile != null) {
						if(Config.DEBUG_MODE_OPENED){
							CameraUtil.L("普清标准  >> " + profile.videoFrameWidth+"x"+profile.videoFrameHeight+" @"+profile.videoFrameRate+"fps #bitrate:"+profile.videoBitRate +"bps &format=" + profile.fileFormat);
						}
						supportedQualityVideoConfigs.put(CameraConstant.Quality.QUALITY_NORMAL, profile);
					}
					// The loop stops at the first qualifying size even when no profile could be
					// built, so larger sizes are never tried for this level.
					break;
				}
			}
			//	高清标准
			for (Camera.Size size : supportedSize) {
				if (size.width >= VIDEO_WIDTH_HIGH && size.height >= VIDEO_HEIGHT_HIGH) {
					CamcorderProfile profile = getOptimizedVideoConfig(
							CameraConstant.Quality.QUALITY_HIGH, size);
					if (profile != null) {
						if(Config.DEBUG_MODE_OPENED){
							CameraUtil.L("高清标准  >> " + profile.videoFrameWidth+"x"+profile.videoFrameHeight+" @"+profile.videoFrameRate+"fps #bitrate:"+profile.videoBitRate +"bps &format=" + profile.fileFormat);
						}
						supportedQualityVideoConfigs.put(CameraConstant.Quality.QUALITY_HIGH, profile);
					}
					break;
				}
			}
			//	超清标准
			if (supportedVideoSizes != null && !supportedVideoSizes.isEmpty()) {
				for (Camera.Size size : supportedSize) {
					if (size.width >= VIDEO_WIDTH_SUPER && size.height >= VIDEO_HEIGHT_SUPER) {
						CamcorderProfile profile = getOptimizedVideoConfig(
								CameraConstant.Quality.QUALITY_SUPER, size);
						if (profile != null) {
							if(Config.DEBUG_MODE_OPENED){
								CameraUtil.L("超清标准  >> " + profile.videoFrameWidth+"x"+profile.videoFrameHeight+" @"+profile.videoFrameRate+"fps #bitrate:"+profile.videoBitRate +"bps &format=" + profile.fileFormat);
							}
							supportedQualityVideoConfigs.put(CameraConstant.Quality.QUALITY_SUPER, profile);
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * 从支持的视频配置中 获取 最优配置<br>
	 * 未找到时依次落到后面的清晰度分支继续查找
	 * @param quality
	 * @param size
	 * @return
	 */
	private CamcorderProfile getOptimizedVideoConfig(CameraConstant.Quality quality, Camera.Size size){
		CamcorderProfile profile = null;
		// On Honeycomb and later, each level first uses the matching platform profile stored in
		// profileArray and sets its bitrate on that shared instance. Otherwise it copies the HIGH
		// profile and replaces the frame size with size. The cases have no break between them, so
		// a level that finds nothing falls into the next case: HIGH falls into NORMAL and NORMAL
		// into SUPER, and the bitrate applied is the one of the case that succeeds.
		if(Youku.API_LEVEL >= Build.VERSION_CODES.HONEYCOMB) { 
			switch (quality) {
				case QUALITY_HIGH:
					profile = profileArray.get(CamcorderProfile.QUALITY_720P);
					if (profile != null) {
						// Only the bitrate changes here; width and height stay those of the
						// platform 720P profile, whatever size was passed.
						profile.videoBitRate = VIDEO_BITRATE_HIGH;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;
						profile.videoBitRate = VIDEO_BITRATE_HIGH;
						return profile;
					}
				// Reached from QUALITY_HIGH only when 720P and HIGH are both absent. Example: a
				// high request with neither ends up here, finds 480P and returns it at 1536000
				// bps.
				case QUALITY_NORMAL:
					profile = profileArray.get(CamcorderProfile.QUALITY_480P);
					if (profile != null) {
						profile.videoBitRate = VIDEO_BITRATE_NORMAL;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_NORMAL;
						return profile;
					}
				// Last fallback; if this case finds nothing either, the method returns null.
				case QUALITY_SUPER:
					profile = profileArray.get(CamcorderProfile.QUALITY_1080P);
					if (profile != null) {
						profile.videoBitRate = VIDEO_BITRATE_SUPER;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_SUPER;
						return profile;
					}
					break;
			}
		} else {
			// Below Honeycomb only LOW and HIGH can be in profileArray, so every level is a copy
			// of one of them with size and the level's bitrate applied.
			switch (quality) {
				case QUALITY_HIGH:
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;
						profile.videoBitRate = VIDEO_BITRATE_HIGH;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_LOW));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_HIGH;
						return profile;
					}
				case QUALITY_NORMAL:
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_NORMAL;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_LOW));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;
						profile.videoBitRate = VIDEO_BITRATE_NORMAL;
						return profile;
					}
				case QUALITY_SUPER:
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_HIGH));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_SUPER;
						return profile;
					}
					profile = newCamcorderProfileInstance(profileArray.get(CamcorderProfile.QUALITY_LOW));
					if (profile != null) {
						profile.videoFrameWidth = size.width;
						profile.videoFrameHeight = size.height;						
						profile.videoBitRate = VIDEO_BITRATE_SUPER;
						return profile;
					}
					break;
			}
		}
		// Null here means no case that was reached found a usable platform profile.
		return profile;
	}
	
	/**
	 * 根据 录制质量 获取 最优录制配置
	 */
	public CamcorderProfile getSupportedQualityVideoConfig(
			CameraConstant.Quality quality) {
		if (quality == null)
			return null;
		return getSupportedQualityVideoConfigs().get(quality);
	}

	/**
	 * 获取是否是前置摄像头；
	 * 
	 * @return true-前置 false-后置
	 */
	public boolean isFrontCamera() {
		return frontCamera;
	}

	/**
	 * Updates only the flag; profiles, effects and every other cached value still reflect the
	 * facing given at construction.
	 */
	public void setFrontCamera(boolean frontCamera) {
		this.frontCamera = frontCamera;
	}

	/**
	 * 获取是否支持缩放
	 */
	public boolean isZoomSupported() {
		return isZoomSupported;
	}
	
	/**
	 * 获取是否支持平缓缩放
	 */
	public boolean isSmoothZoomSupported() {
		return isSmoothZoomSupported;
	}
	
	/**
	 * 返回支持的预览尺寸，结果从小到大排序
	 */
	public List<Camera.Size> getSupportedPreviewSizes() {
		return supportedPreviewSizes;
	}
	
	/**
	 * 获取支持的预览帧率
	 */
	public List<Integer> getSupportedPreviewFrameRates() {
		return supportedPreviewFrameRates;
	}
	
	/**
	 * 获取支持的预览帧率范围
	 */
	public List<int[]> getSupportedPreviewFpsRange() {
		return supportedPreviewFpsRange;
	}
	
	/**
	 * 返回支持的视频尺寸，结果从小到大排序
	 */
	public List<Camera.Size> getSupportedVideoSizes() {
		return supportedVideoSizes;
	}
	
	/**
	 * 获取支持的滤镜效果
	 */
	public List<String> getSupportedColorEffects() {
		// After init, holds only allowed effects, with "none" first when present; null if the
		// query failed.
		return supportedColorEffects;
	}
	
	/**
	 * 获取设备支持的闪光灯模式
	 */
	public List<String> getSupportedFlashModes() {
		return supportedFlashModes;
	}

	
	/**
	 * 获取设备支持的对焦模式
	 */
	public List<String> getSupportedFocusModes() {
		return supportedFocusModes;
	}
	
	/**
	 * 获取设备支持的 最大对焦区域数量
	 */
	public int getMaxNumFocusAreas() {
		// Stays 0 below Ice Cream Sandwich or when the query failed; the same holds for the
		// metering count.
		return maxNumFocusAreas;
	}
	
	/**
	 * 获取设备支持的 最大测光区域数量
	 */
	public int getMaxNumMeteringAreas() {
		return maxNumMeteringAreas;
	}

	/**
	 * 获取设备支持的录制质量和对应的配置信息
	 */
	public Map<CameraConstant.Quality, CamcorderProfile> getSupportedQualityVideoConfigs() {
		// Returns the map held by this profile itself, so a caller's changes affect later lookups
		// through getProfile.
		return supportedQualityVideoConfigs;
	}
	
	/**
	 * Builds a new list from the keys in insertion order. Example: a device with only normal and
	 * high gives [QUALITY_NORMAL, QUALITY_HIGH]. Changing the list does not touch the map.
	 */
	public List<CameraConstant.Quality> getSupportedQualitys() {
		List<CameraConstant.Quality> qualitys = new ArrayList<CameraConstant.Quality>();
		Set<CameraConstant.Quality> supportedQualitys = supportedQualityVideoConfigs
				.keySet();
		Iterator<CameraConstant.Quality> iterator = supportedQualitys.iterator();
		while (iterator.hasNext()) {
			qualitys.add(iterator.next());
		}
		return qualitys;
	}
	
	public Set<Integer> getSupportedVideoEncoders() {
		return supportedVideoEncoders;
	}

	public List<Integer> getSupportedPreviewFormats() {
		return supportedPreviewFormats;
	}

	// 按面积从小到大排序，面积相同时按宽度排序
	private Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {

		@Override
		public int compare(Camera.Size lhs, Camera.Size rhs) {
			// Areas are compared first, as int products turned into float. Example: 640x480
			// (307200) sorts before 1280x720 (921600). On equal area the wider size sorts later:
			// comparing 600x800 with 800x600 leaves r at -1, so 600x800 comes first.
			int r = -1;
			float l = lhs.width * lhs.height;
			float r2 = rhs.width * rhs.height;
			if (l < r2) {
				r = -1;
			} else if (l > r2) {
				r = 1;
			} else {
				if (lhs.width > rhs.width) {
					r = 1;
				} else if (lhs.width == rhs.width) {
					r = 0;
				}
			}
			return r;
		}
	};
	
	/**
	 * 部分机型存在 有些不支持的滤镜效果，按机型过滤掉
	 * <br>
	 * {@link CameraProfile#unSupportedColorEffectsMap}
	 */
	private void loadOptimizedColorEffects() {
		// Nothing to filter when the list is null, empty, or holds only "none".
		if (supportedColorEffects == null
				|| supportedColorEffects.size() == 0
				|| (supportedColorEffects.size() == 1 && supportedColorEffects
						.get(0).toLowerCase().equals("none"))) {
			return;
		}
		// 先过滤掉一些特效;
		filterColorEffects();
		// 根据设备型号 是否支持一些特效
		Set<String> deviceInfos = unSupportedColorEffectsMap.keySet();
		for (String deviceInfo : deviceInfos) {
			// Example: "samsung-GT-I9505@#@0" splits into the model "samsung-GT-I9505" and "0",
			// which matches only the back camera. A key without a suffix gives a single part and
			// applies to either camera.
			String[] infos = deviceInfo.split("@#@");
			String _deviceModel = infos[0];
			if (Youku.getDeviceModel().equalsIgnoreCase(_deviceModel)) {
				if (infos.length > 1) {
					if (!((frontCamera && infos[1].equals("1")) || (!frontCamera && infos[1]
							.equals("0")))) {
						// 前置 后置摄像头
						continue;
					}
				}
				String[] unSupportedColorEffects = unSupportedColorEffectsMap
						.get(deviceInfo);
				for (String color : unSupportedColorEffects) {
					// Removal uses an exact, case-sensitive string match; names not in the list
					// are ignored.
					supportedColorEffects.remove(color);
				}
			}
		}
	}

	/**
	 * 过滤掉不在默认列表 {@link CameraProfile#defaultColorEffects} 中的滤镜效果
	 */
	private void filterColorEffects() {
		Iterator<String> iterator = supportedColorEffects.iterator();
		while (iterator.hasNext()) {
			// Lowercased only for the comparison; the iterator removes the original entry, and
			// allowed names are kept exactly as the platform gave them.
			String next = iterator.next().toLowerCase();
			if (!defaultColorEffects.contains(next)) {
				iterator.remove();
			}
		}

		// 如果 设备支持的滤镜中 存在空滤镜，放在第一项
		if (supportedColorEffects.contains("none")) {
			supportedColorEffects.remove("none");
			supportedColorEffects.add(0, "none");
		}
	}
	
	private void loadOptimizedZoomSupported() {
		
	}

	/* -------------------------- Tools ------------------------ */
	// 通过反射复制一个 CamcorderProfile
	private CamcorderProfile newCamcorderProfileInstance(CamcorderProfile src) {
		// Null in gives null out, so callers can pass profileArray.get directly even when the
		// entry is missing.
		if(src == null) return null;
		Class<CamcorderProfile> Clazz = CamcorderProfile.class;
		CamcorderProfile profile = null;
		Constructor<?>[] constructors = Clazz.getDeclaredConstructors();
		if (constructors.length == 0)
			return profile;
		// Takes the twelve-argument constructor (declared constructors come in no set order). The
		// twelve arguments must match its parameter order exactly, or newInstance throws and null
		// is returned.
		Constructor<?> defa_con = constructors[0];
		for (Constructor<?> each : constructors)
			if (each.getParameterTypes().length == 12)
				defa_con = each;
		// Lets the constructor be called even when it is not public. The int fields passed below
		// are boxed for newInstance and unboxed again into its parameters.
		defa_con.setAccessible(true);
		try {
			profile = (CamcorderProfile) defa_con.newInstance(
					src.duration, 
					src.quality, 
					src.fileFormat,
					src.videoCodec, 
					src.videoBitRate, 
					src.videoFrameRate, 
					src.videoFrameWidth,
					src.videoFrameHeight, 
					src.audioCodec, 
					src.audioBitRate,
					src.audioSampleRate, 
					src.audioChannels);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Any reflection failure is printed and leaves profile null, which getOptimizedVideoConfig
		// treats as not found.
		return profile;
	}
	/* -------------------------- Tools ------------------------ */
}
