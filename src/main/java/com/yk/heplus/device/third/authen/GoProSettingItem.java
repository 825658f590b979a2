/*
 * Wraps one mode entry. Its key and name come from "path_segment" and "display_name", and the same
 * JSON object is handed to GoProItemOptions for its choices.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.core.Debugger;
import com.yk.heplus.device.authen.ItemOptions;
import com.yk.heplus.device.authen.SettingItem;

import org.json.JSONObject;

public class GoProSettingItem extends SettingItem {
    private String mKey;
    private String mName;
    private GoProItemOptions mItemOptions;
    
    public GoProSettingItem(JSONObject item) throws Exception {
        mKey = item.optString("path_segment","");
        mName =item.optString("display_name","");
        mItemOptions = new GoProItemOptions(item);
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public ItemOptions getItemOptions() {
        return mItemOptions;
    }

    @Override
    public void print() {
        Debugger.print("SettingItem[mName]: " + mName);
        mItemOptions.print();
    }
}
