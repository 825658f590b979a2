/*
 * Holds one mode's path segment, its display name and its list of options, each option parsed from
 * an entry of the mode's "settings" array.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.ItemOptions;
import com.yk.heplus.device.authen.Option;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProItemOptions extends ItemOptions{
    private int mId;
    private String mPathSegment;
    private String mName;
    private List<Option> mOptions;
    
    
    public GoProItemOptions(JSONObject data) throws Exception {
        mPathSegment = data.optString("path_segment","");
        mName = data.optString("display_name","");
        
        // A missing "settings" array, or any entry that is not an object, throws and aborts the
        // whole mode. An empty array gives an empty list.
        JSONArray optionArray = data.getJSONArray("settings");
        mOptions = new LinkedList<Option>();
        for (int j = 0; j < optionArray.length(); j++) {
            mOptions.add(new GoProOption(optionArray.getJSONObject(j)));
        }
    }

    @Override
    public String getPathSegment() {
        return mPathSegment;
    }

    @Override
    public List<Option> getOptions() {
        return mOptions;
    }

    @Override
    public void print() {
    }

    @Override
    public String getName() {
        return mName;
    }

}
