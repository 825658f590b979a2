/*
 * Opens the video details screen and links local video files to known capture devices. The details
 * intent always carries the video id, plus an optional referrer, extra bundle and new-task flag.
 * findFileCreateDev matches a path against the device list from DeviceManager, and both
 * parseFileCreateDevId and appendHePlusVideoInfo build on it.
 */
package com.youku.paike.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yk.heplus.core.DeviceCache;
import com.yk.heplus.core.DeviceManager;
import com.youku.paike.domain.details.Constant;
import com.youku.paike.ui.common.VideoDetailsActivity;
import com.youku.upload.UploadVideo;

import java.util.List;

public class VideoInfoUtils {

    /**
     * 打开视频详情页
     * 
     * @param context
     * @param videoId
     */
    public static void startVideoInfo(Context context, String videoId) {
        startVideoInfo(context, videoId, null, null, false);
    }

    /**
     * 打开视频详情页
     * 
     * @param context
     * @param videoId
     * @param referString 来源，为空时不传
     * @param extras 附加参数，可为null
     * @param isNewTask 是否以新任务启动
     */
    public static void startVideoInfo(Context context, String videoId, String referString, Bundle extras, boolean isNewTask) {
        // Extras are merged after the id, so a bundle holding the key Constant.VIDEOINFO_VID
        // replaces it. isNewTask is needed when context is not an Activity, since Android then
        // requires FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent(context, VideoDetailsActivity.class);
        intent.putExtra(Constant.VIDEOINFO_VID, videoId);
        if (!TextUtils.isEmpty(referString)) {
            intent.putExtra(Constant.VIDEOINFO_REFER, referString);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 获取拍摄该文件的设备的平台ID，找不到设备时返回空串
     * 
     * @param filePath
     */
    public static String parseFileCreateDevId(String filePath) {
        DeviceCache createDev = findFileCreateDev(filePath);
        if (createDev == null) {
            return "";
        }
        return createDev.getDevPlatformId();
    }

    /**
     * Returns the first device, in list order, whose name occurs anywhere in the path, ignoring
     * case; a device with an empty name matches every non-empty path. Returns null when the list
     * is missing or empty, or the path is empty.
     */
    public static DeviceCache findFileCreateDev(String filePath) {
        List<DeviceCache> deviceCacheList = DeviceManager.get().getDeviceCacheList();
        if (deviceCacheList == null || deviceCacheList.isEmpty()) {
            return null;
        }

        if (!TextUtils.isEmpty(filePath)) {
            for (DeviceCache dc : deviceCacheList) {
                if (filePath.toLowerCase().contains(dc.getDevName().toLowerCase())) {
                    return dc;
                }
            }
        }
        return null;
    }

    public static void appendHePlusVideoInfo(UploadVideo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getFilePath())) {
            return;
        }
        DeviceCache createdDev = VideoInfoUtils.findFileCreateDev(videoInfo.getFilePath());
        if (createdDev != null) {
            String dev_brand = createdDev.getDevBrandName();
            String dev_model = createdDev.getDevName();
            // Each part is prefixed with a space, so brand Brand and model Model give " Brand
            // Model" and the profile reads 拍摄设备： Brand Model; with both empty no profile is set.
            String deviceTips = "";

            if (!TextUtils.isEmpty(dev_brand)) {
                videoInfo.appendTag(dev_brand);
                deviceTips += " " + dev_brand;
            }
            if (!TextUtils.isEmpty(dev_model)) {
                videoInfo.appendTag(dev_model);
                deviceTips += " " + dev_model;
            }
            if (!TextUtils.isEmpty(deviceTips)) {
                videoInfo.setExtraProfile("拍摄设备：" + deviceTips);
            }
        }
    }
}
