/*
 * Copies the reply's "status" object into mDevStatusMap and its "settings" object into
 * mSettingStatusMap as string values, and rescales status id "1" when it is read.
 */
package com.yk.heplus.device.third;

import android.text.TextUtils;

import com.yk.heplus.device.DeviceStauts;

import java.util.Iterator;

import org.json.JSONObject;

public class GoProStatus extends DeviceStauts {

    
    public GoProStatus(JSONObject staus) throws Exception{
        super(staus);
        // Both objects must be present, otherwise getJSONObject throws and no status is built.
        JSONObject devSettings = staus.getJSONObject("status");
        
        Iterator<String> keys = devSettings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            mDevStatusMap.put(key,devSettings.optString(key));
        }
        
        JSONObject devStatus = staus.getJSONObject("settings");
        Iterator<String> keysOfStatus = devStatus.keys();
        while (keysOfStatus.hasNext()) {
            String key = keysOfStatus.next();
            mSettingStatusMap.put(key,devStatus.optString(key));
        }
    }
    
    @Override
    public String getDevStatusValue(String id){
        String ret = super.getDevStatusValue(id);
        // Only id "1" is scaled, so "7" becomes "700". An empty or non-integer value is returned
        // unchanged, and a null id throws.
        if(id.equalsIgnoreCase("1") && !TextUtils.isEmpty(ret) ){
            try {
                ret = String.valueOf(Integer.valueOf(ret) * 100);
            } catch (Exception e) {
                // Do nothing
            }
        }
        return ret;
    }
}
