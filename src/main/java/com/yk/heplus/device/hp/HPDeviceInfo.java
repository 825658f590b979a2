/*
 * Device details parsed from two JSON strings. The platform string gives model name, brand and
 * platform id. The hardware string gives the live-preview URL, and the firmware version is read
 * from it on each call. Parse errors are printed and leave earlier values in place.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.device.DeviceInfo;

import org.json.JSONObject;

public class HPDeviceInfo extends DeviceInfo {
    private String mName;
    private String mBrandName;
    private String mPreViewUri;
    private String mPlatformid;
    /**
     * This constructor leaves all four fields null until a setter runs.
     */
    public HPDeviceInfo(JSONObject json) {
        super(json);
    }

    public HPDeviceInfo(){
        // Brand name is not initialized here, so getBrandName returns null until setPlatformInfo
        // parses valid JSON.
        mName = "";
        mPreViewUri = "";
        mPlatformid = "";
    }

    public String getName(){
        return mName;
    }

    public String getBrandName(){return mBrandName;}

    public String getPreViewUri() {
        return mPreViewUri;
    }

    public String getPlatformId(){
        return mPlatformid;
    }

    @Override
    public void setPlatformInfo(String platInfo){
        // The base class stores the raw string even when the parse below fails.
        super.setPlatformInfo(platInfo);
        try{
            JSONObject json = new JSONObject(platInfo);
            mName = json.optString("model_name", "");
            mBrandName = json.optString("brand_name", "");
            mPlatformid = json.optString("platformid", "");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setHardWareInfo(String hdwInfo){
        super.setHardWareInfo(hdwInfo);
        try{
            JSONObject json = new JSONObject(hdwInfo);
            // HPDeviceUries.liveShowUri returns this value through getPreViewUri.
            mPreViewUri = json.optString("video_ms_url", "");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Reparses the stored hardware text on every call. It returns an empty string when the text is
     * not JSON or has no firmware_version.
     */
    public String getFmVersion(){
        String version = "";
        try{
            JSONObject json = new JSONObject(mHardWareInfo);
            version = json.optString("firmware_version","");
        }catch(Exception e){
            e.printStackTrace();
        }
        return version;
    }
}
