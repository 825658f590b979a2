/*
 * Turns a status reply into two flat string maps. Every key of the "settings" object goes into the
 * setting map and every key of the "device" object into the device map.
 */
package com.yk.heplus.device.hp;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.DeviceStauts;

import java.util.Iterator;

import org.json.JSONObject;

public class HPDeviceStatus extends DeviceStauts {
    public HPDeviceStatus(JSONObject json) throws Exception{
        super(json);
        Debugger.print("status: " + json.toString());

        // Both objects are required, and getJSONObject throws if either is missing.
        JSONObject settings = json.getJSONObject("settings");
        Iterator<String> it = settings.keys();
        while(it.hasNext()){
            String kName = it.next();
            // Values are stored as text, e.g. the number 1 becomes "1" and a nested object becomes
            // its JSON text.
            mSettingStatusMap.put(kName, settings.optString(kName));
        }

        JSONObject devObj = json.getJSONObject("device");
        it = devObj.keys();
        while(it.hasNext()){
            String kName = it.next();
            mDevStatusMap.put(kName, devObj.optString(kName));
        }
    }
}
