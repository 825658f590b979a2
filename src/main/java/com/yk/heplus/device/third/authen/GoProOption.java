/*
 * Parses one setting entry into an option with an id, a display name and its choices, and picks
 * the widget the UI shows from how many choices there are.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.Option;
import com.yk.heplus.device.authen.OptionData;
import com.yk.heplus.device.authen.WidgetUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoProOption extends Option {
    private int mId;
    private String mName;
    private String mPathSegment;
    private OptionData[] mData;

    public GoProOption(JSONObject data) throws Exception {
        mId = data.optInt("id",0);
        mName = data.optString("display_name","");
        mPathSegment = data.optString("path_segment","");
        
        // Without an "options" key, mData stays null, so getOptionData can return null.
        if(data.has("options")){
            JSONArray dataArray = data.getJSONArray("options");
            mData = new OptionData[dataArray.length()];
            for (int i = 0; i < dataArray.length(); i++) {
                mData[i]=new OptionData(dataArray.getJSONObject(i));
            }
        }
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public boolean isSupport() {
        return true;
    }

    @Override
    public OptionData[] getOptionData() {
        return mData;
    }

    @Override
    public WidgetUtils.WidgetType getWidgetType() {
        // Two or more choices give SELECT. No choices, one choice, or a null array give BUTTON.
        return mData != null && mData.length > 1 ? WidgetUtils.WidgetType.SELECT :WidgetUtils.WidgetType.BUTTON;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void print() {
    }

}
