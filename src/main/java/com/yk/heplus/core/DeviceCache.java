/*
 * Pairs a device's SSID and type with its info object and converts all three to and from JSON. The
 * info object is kept as a nested JSON string under dev_info.
 */
package com.yk.heplus.core;

import com.yk.heplus.device.DeviceInfo;
import com.yk.heplus.device.DeviceType;
import com.yk.heplus.device.hp.HPDeviceInfo;
import com.yk.heplus.device.third.GoProInfo;

import org.json.JSONObject;

public class DeviceCache {
    public String mSSID;
    public DeviceType mType;
    private DeviceInfo mDevInfo;

    public DeviceCache(String ssid, DeviceInfo devInfo, DeviceType type)throws Exception{
        mSSID = ssid;
        mType = type;
        mDevInfo = devInfo;
    }

    public DeviceCache(JSONObject json)throws Exception{
        mSSID = json.optString("ssid");
        mType = DeviceType.valueOf(json.optString("type"));
        // An empty or unknown type string makes valueOf throw, which aborts building this cache.
        // GOPRO entries rebuild a GoProInfo, and every other type rebuilds an HPDeviceInfo.
        if(mType == DeviceType.GOPRO)
            mDevInfo = new GoProInfo(new JSONObject(json.optString("dev_info")));
        else
            mDevInfo = new HPDeviceInfo(new JSONObject(json.optString("dev_info")));
    }

    public JSONObject toJson()throws Exception{
        JSONObject json = new JSONObject();
        json.put("ssid", mSSID);
        json.put("type", mType.toString());
        json.put("dev_info", mDevInfo.toString());
        return json;
    }

    public String getDevName(){
        // A device named E2000 gets an empty name, and a null info object makes these getters
        // return empty strings.
        return  (mDevInfo != null && mDevInfo.getName().equals("E2000")) ? "" :
                (mDevInfo == null ? "" : mDevInfo.getName());
    }
    public String getDevBrandName(){
        return mDevInfo == null ? "" : mDevInfo.getBrandName();
    }
    public String getDevFmVersion(){
        return mDevInfo == null ? "" : mDevInfo.getFmVersion();
    }
    public String getDevPlatformId(){
        return mDevInfo == null ? "" : mDevInfo.getPlatformId();
    }
    @Override
    public String toString(){
        // Returns an empty string when serialization fails.
        try {
            return toJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
