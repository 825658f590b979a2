/*
 * Builds one StatusItem for each entry of the "groups" array in the object that GoProAuthen reads
 * from "status". A missing "groups" array throws.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.StatusItem;
import com.yk.heplus.device.authen.StatusMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProStatusMap extends StatusMap {

    public GoProStatusMap(JSONObject data) throws Exception {
        JSONArray itemArray = data.getJSONArray("groups");
        mItems = new StatusItem[itemArray.length()];
        for (int i = 0; i < itemArray.length(); i++) {
            mItems[i] = new StatusItem(itemArray.getJSONObject(i));
        }
    }

}
