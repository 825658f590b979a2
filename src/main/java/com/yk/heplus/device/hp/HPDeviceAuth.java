/*
 * Parses the authentication reply. Besides the base fields, it builds status, action and setting
 * maps from the same JSON and keeps the raw dev_info text. HPDevice copies that text into its
 * device info, and HPDeviceUries resolves action paths through the action map.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.DeviceAuthen;
import com.yk.heplus.device.authen.ActionMap;
import com.yk.heplus.device.authen.SettingMap;
import com.yk.heplus.device.authen.StatusMap;

import org.json.JSONObject;

public class HPDeviceAuth extends DeviceAuthen {
    private ActionMap mActionMap;
    private StatusMap mStatusMap;
    private SettingMap mSettingMap;
    private String mPlatformInfo;
    public HPDeviceAuth(JSONObject json, String devmac, String ssid) throws Exception{
        super(json, devmac, ssid);

        Debugger.print("-------------------------------------------------");
        Debugger.print(json.toString());
        // All three maps read the same full JSON object; any exception they throw aborts
        // construction.
        mStatusMap = new StatusMap(json);
        mActionMap = new ActionMap(json);
        mSettingMap= new SettingMap(json);
        // Yields an empty string when dev_info is absent.
        mPlatformInfo = json.optString("dev_info");
    }

    @Override
    public void print(){
        // Prints nothing unless all three maps exist. Only the setting and action maps are
        // printed, never the status map.
        if(!isAvailable()){
            return;
        }

        Debugger.print("-------------------------------------------------");
        mSettingMap.print();
        mActionMap.print();
        Debugger.print("-------------------------------------------------");
    }

    public boolean isAvailable(){
        return mActionMap != null && mStatusMap != null && mSettingMap != null;
    }

    public String getPlatformInfo(){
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
    public SettingMap getSettingMap() {
        return mSettingMap;
    }
}
