/*
 * Parses the camera's description JSON into the maps the base class exposes: actions from
 * "services", settings from "modes" and status groups from the "status" object, plus the raw
 * "info" text. If any of the required keys is missing, the constructor throws; only "info" is
 * optional, and it becomes an empty string.
 */
package com.yk.heplus.device.third;

import com.yk.heplus.device.DeviceAuthen;
import com.yk.heplus.device.authen.ActionMap;
import com.yk.heplus.device.authen.SettingMap;
import com.yk.heplus.device.authen.StatusMap;
import com.yk.heplus.device.third.authen.GoProActionMap;
import com.yk.heplus.device.third.authen.GoProSettingMap;
import com.yk.heplus.device.third.authen.GoProStatusMap;

import org.json.JSONObject;

public class GoProAuthen extends DeviceAuthen {
    private GoProActionMap mActionMap;
    private String mPlatformInfo;
    private GoProSettingMap mSettingMap;
    private GoProStatusMap mStatusMap;

    public GoProAuthen(JSONObject data, String devmac,
            String ssid) throws Exception {
        super(data, devmac, ssid);
        mActionMap = new GoProActionMap(data);
        mPlatformInfo = data.optString("info");
        mSettingMap = new GoProSettingMap(data);
        mStatusMap = new GoProStatusMap(data.getJSONObject("status"));
    }

    /**
     * Read by the GoPro constructor to fill in the device info.
     */
    public String getPlatformInfo() {
        return mPlatformInfo;
    }
    
    @Override
    public ActionMap getActionMap() {
        return mActionMap;
    }

    @Override
    public StatusMap getStatusMap() {
        return mStatusMap;
    }

    @Override
    public void print() {
    }

    @Override
    public SettingMap getSettingMap() {
        return mSettingMap;
    }
}
