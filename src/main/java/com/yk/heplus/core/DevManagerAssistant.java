/*
 * Keeps a per-SSID cache of device details, plus the SSID of the last connected device, as one
 * JSON string in a private SharedPreferences file. The constructor loads that string into the map.
 * saveDeviceInfo and deleteDeviceCache change the map and then rewrite the whole string, so memory
 * and storage match after each change.
 */
package com.yk.heplus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yk.heplus.device.Device;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevManagerAssistant {
    public final static String DEV_CACHE_FILE = "dev_cache";
    public final static String DEV_CACHE_DATA = "data";

    private Context mContext;
    private Map<String, DeviceCache> mDevCacheMap;
    private String mLastConDevSSID;

    public DevManagerAssistant(Context context){
        mContext = context;
        mDevCacheMap = new HashMap<>();
        load();
    }

    public void saveDeviceInfo(Device device){
        String ssid = device.getAuthInfo().getDevSSID();
        // An older entry for the same SSID is dropped so the new details replace it.
        if(mDevCacheMap.containsKey(ssid)){
            mDevCacheMap.remove(ssid);
        }
        try {
            Debugger.print("saveDeviceInfo DeviceCache: "+ssid);
            // The SSID is set before the cache is built, so if building or saving throws, the
            // in-memory last SSID is already updated.
            mLastConDevSSID = ssid;
            DeviceCache cache = new DeviceCache(ssid, device.getDeviceInfo(), device.getType());
            mDevCacheMap.put(ssid, cache);
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void uploadToService(){
    }
    /**
     * Returns a fresh list whose order follows HashMap iteration, not the order devices were
     * saved.
     */
    public List<DeviceCache> getDeviceCacheList(){
        LinkedList<DeviceCache> cacheList = new LinkedList<DeviceCache>();
        Iterator<Map.Entry<String, DeviceCache>> iter = mDevCacheMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceCache> entry = iter.next();
            cacheList.add(entry.getValue());
            Debugger.print("DeviceCache: "+entry.getKey());
        }
        return cacheList;
    }
    /**
     * Returns null when no SSID was recorded or its entry has since been deleted.
     */
    public DeviceCache getLastConnectDeviceCache(){
        if(!TextUtils.isEmpty(mLastConDevSSID) && mDevCacheMap.containsKey(mLastConDevSSID)) {
            return mDevCacheMap.get(mLastConDevSSID);
        }
        return null;
    }

    public void deleteDeviceCache(DeviceCache cache){
        // The last-connected SSID is left as it is, so getLastConnectDeviceCache returns null for
        // it once the map no longer holds it.
        mDevCacheMap.remove(cache.mSSID);
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() throws Exception{
        JSONArray array = new JSONArray();
        Iterator<Map.Entry<String, DeviceCache>> iter = mDevCacheMap.entrySet().iterator();
        while (iter.hasNext()) {
            JSONObject json = new JSONObject();
            // Each entry is stored as its JSON text inside a wrapper object, so load has to parse
            // it twice.
            json.put("cache", iter.next().getValue().toString());
            array.put(json);
        }
        JSONObject _json = new JSONObject();
        _json.put("last_conn_dev", mLastConDevSSID);
        _json.put("dev_data", array);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DEV_CACHE_FILE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing first leaves only the single data key in this preferences file, and commit
        // writes synchronously.
        editor.clear();
        editor.putString(DEV_CACHE_DATA, _json.toString());
        editor.commit();
    }

    private void load(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DEV_CACHE_FILE, 0);
        String msgText = sharedPreferences.getString(DEV_CACHE_DATA, "");
        if (!TextUtils.isEmpty(msgText)) {
            try {
                JSONObject _json = new JSONObject(msgText);
                // A missing key yields an empty string, which getLastConnectDeviceCache treats as
                // having no last device.
                mLastConDevSSID = _json.optString("last_conn_dev");
                JSONArray array = _json.getJSONArray("dev_data");
                for(int i=0; i< array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    DeviceCache cache = new DeviceCache(new JSONObject(json.optString("cache")));
                    mDevCacheMap.put(cache.mSSID, cache);
                }
            } catch (Exception e) {
                // A malformed entry stops loading, and entries read before it stay in the map.
                e.printStackTrace();
            }
        }
    }
}
