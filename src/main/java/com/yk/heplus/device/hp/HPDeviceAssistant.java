/*
 * Parses this device's replies. Status JSON becomes an HPDeviceStatus. The media-list JSON becomes
 * a map from directory display name to its files, with download, preview and thumbnail addresses
 * built by the context's HPDeviceUries. The heartbeat hooks do nothing for this device type.
 */
package com.yk.heplus.device.hp;

import android.text.TextUtils;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.DeviceAssistant;
import com.yk.heplus.device.DeviceContext;
import com.yk.heplus.device.DeviceStauts;
import com.yk.heplus.domain.Media;
import com.youku.androidlib.net.ApiQueryResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPDeviceAssistant extends DeviceAssistant {

    public HPDeviceAssistant(DeviceContext context){
        super(context);
    }

    @Override
    protected void sendHeartBeatPackage() {
    }

    @Override
    public void setSendHBPackageEnable(boolean b) {
    }

    @Override
    public DeviceStauts parseStatus(String data) throws Exception {
        // Throws if the data is not a JSON object, and HPDeviceStatus throws if "settings" or
        // "device" is missing.
        JSONObject json = new JSONObject(data);
        return new HPDeviceStatus(json);
    }

    @Override
    public ApiQueryResult<Map<String, List<Media>>> parseMediaList(String response) throws Exception {
        Debugger.print("HPDeviceAssistant: " + response);
        JSONObject bodyJson = new JSONObject(response);

        // The context's URI builder must be an HPDeviceUries, as HPDevice.genDeviceUries creates,
        // or the cast throws.
        HPDeviceUries uries = (HPDeviceUries)getContext().getUries();
        // A missing "media" array throws, and so does a missing "fs" array in any directory entry.
        JSONArray mediaList = bodyJson.getJSONArray("media");
        Map<String, List<Media>> dataMap = new HashMap<String, List<Media>>();

        for(int i = 0; i < mediaList.length(); ++i){
            LinkedList<Media> list = new LinkedList<Media>();
            JSONObject dir = mediaList.getJSONObject(i);
            String dirName = dir.optString("dir", "");
            // Drops one leading slash so later paths are not doubled, e.g. "/photo" becomes
            // "photo".
            if(dirName.startsWith("/")){
                dirName = dirName.substring(1);
            }
            String prv_dirName = dir.optString("pv_dir", "");
            if(prv_dirName.startsWith("/")){
                prv_dirName = prv_dirName.substring(1);
            }
            JSONArray fs = dir.getJSONArray("fs");
            for(int j = 0; j < fs.length(); ++j){
                JSONObject file = fs.getJSONObject(j);
                String name = file.optString("mname","");
                Media media = new Media();
                media.mDir = dirName;
                media.mName = name;
                media.mSize = file.optLong("msize", 0);
                // The HD size reads the same "msize" field as the normal size.
                media.mHdSize = file.optLong("msize", 0);
                media.mLastMod = file.optLong("mtime", 0);

                media.mHdUri = uries.mediaUri(dirName, media.mName);
                // Without a preview directory, the preview address is the full-size file.
                // Otherwise it points into the preview directory, using pv_name or, if that is
                // empty, the file's own name.
                if(TextUtils.isEmpty(prv_dirName)){
                    media.mUri = media.mHdUri;
                }else{
                    String prv_mname = file.optString("pv_name", "");
                    if(TextUtils.isEmpty(prv_mname)){
                        prv_mname = media.mName;
                    }
                    media.mUri = uries.mediaUri(prv_dirName, prv_mname);
                }
                // An explicit "url" replaces both the full-size and the preview address, but not
                // the thumbnail.
                if(file.has("url")){
                    media.mHdUri = file.optString("url");
                    media.mUri = media.mHdUri;
                }

                media.mThumbnail = uries.mediaThumbnailUri(dirName, media.mName);

                media.print();

                list.add(media);
            }

            // Keys are display names, so two directories that map to the same name, such as
            // "photo" and "PHOTO", leave only the later list.
            dataMap.put(parseDirNiceName(dirName), list);
        }

        ApiQueryResult<Map<String, List<Media>>> queryResult = new ApiQueryResult<Map<String, List<Media>>>();
        // The whole list arrives in one reply, so it never reports more pages, and the status code
        // is 0.
        queryResult.mHasMoreData = false;
        queryResult.mValue = dataMap;
        queryResult.mStatusCode = 0;

        return queryResult;
    }

    /**
     * Replaces sos, photo, video and wonderful, in any letter case, with fixed display labels.
     * Other names pass through unchanged, and so do null and empty names.
     */
    private String parseDirNiceName(String dir){
        if(!TextUtils.isEmpty(dir)){
            if(dir.equalsIgnoreCase("sos")){
                dir = "紧急事件";
            }else if(dir.equalsIgnoreCase("photo")){
                dir = "照片";
            }else if(dir.equalsIgnoreCase("video")){
                dir = "视频";
            }else if(dir.equalsIgnoreCase("wonderful")){
                dir = "精彩视频";
            }
        }

        return dir;
    }
}
