/*
 * Keeps a list of update packages as a JSON array in a private SharedPreferences file. The
 * constructor loads the array. Adding or removing a package rewrites the whole array, and removing
 * one also deletes its local file.
 */
package com.yk.heplus.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevOtaPackageManage {
    public final static String DEV_OTA_FILE = "dev_ota_cache";
    public final static String DEV_OTA_DATA = "dev_ota_data";

    private Context mContext;
    private List<DevOtaPackage> mPackageList;

    public DevOtaPackageManage(Context context){
        mContext = context;
        mPackageList = new LinkedList<DevOtaPackage>();

        SharedPreferences sharedPreferences = context.getSharedPreferences(DEV_OTA_FILE, 0);
        String msgText = sharedPreferences.getString(DEV_OTA_DATA, "");
        if (!TextUtils.isEmpty(msgText)) {
            try {
                // A malformed element stops loading, and packages read before it are kept.
                JSONArray array = new JSONArray(msgText);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    mPackageList.add(new DevOtaPackage(json));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There is no duplicate check, so adding the same package twice stores it twice.
     */
    public void addNewPackage(DevOtaPackage otaPackage){
        mPackageList.add(otaPackage);
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeNewPackage(DevOtaPackage otaPackage){
        // Matching uses equals, which DevOtaPackage does not override, so only the same instance
        // is found, such as one taken from getPackages.
        if(mPackageList.contains(otaPackage)) {
            mPackageList.remove(otaPackage);
            try {
                save();
                // The file is deleted only after the save succeeds; if save throws, the list entry
                // is gone but the file stays.
                File f = new File(otaPackage.getFilePath());
                f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<DevOtaPackage> getPackages(){
        // Returns the live list; changes made to it directly are not persisted until the next add
        // or remove.
        return mPackageList;
    }

    private void save() throws Exception{
        JSONArray array = new JSONArray();
        // Each package is rebuilt from its JSON text to form the array element.
        for(DevOtaPackage pack : mPackageList)
            array.put(new JSONObject(pack.toString()));

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(DEV_OTA_FILE, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString(DEV_OTA_DATA, array.toString());
        editor.commit();
    }
}
