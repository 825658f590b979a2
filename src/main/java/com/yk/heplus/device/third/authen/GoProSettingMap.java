/*
 * Turns each entry of the "modes" array into a GoProSettingItem; a failure in any entry aborts the
 * whole map.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.SettingMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProSettingMap extends SettingMap {

    public GoProSettingMap(JSONObject data) throws Exception {
        JSONArray itemArray = data.getJSONArray("modes");
        mItems = new GoProSettingItem[itemArray.length()];
        for (int i = 0; i < itemArray.length(); i++) {
            mItems[i] = new GoProSettingItem(itemArray.getJSONObject(i));
        }
    }
}
