/*
 * Device info whose display name and brand name are the camera model read from the platform info
 * JSON, falling back to "GoPro".
 */
package com.yk.heplus.device.third;

import com.yk.heplus.device.DeviceInfo;

import org.json.JSONObject;

public class GoProInfo extends DeviceInfo {

    private String mName = "GoPro";

    public GoProInfo() {
        super();
    }

    public GoProInfo(JSONObject obj) {
        super(obj);
        // super() parsed the name before the field initializer reset it to "GoPro": parse again.
        setPlatformInfo(mPlatformInfo);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getBrandName() {
        return getName();
    }

    @Override
    public String getPlatformId() {
        return "YDV00001";
    }

    @Override
    public void setPlatformInfo(String platformInfo) {
        super.setPlatformInfo(platformInfo);

        try {
            JSONObject json = new JSONObject(platformInfo);
            mName = json.optString("model_name", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
