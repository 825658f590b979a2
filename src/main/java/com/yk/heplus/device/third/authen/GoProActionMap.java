/*
 * Builds a three-entry action table from the "services" object, in this order: live stream start,
 * live stream stop, media list.
 */
package com.yk.heplus.device.third.authen;

import com.yk.heplus.device.authen.Action;
import com.yk.heplus.device.authen.ActionMap;

import org.json.JSONObject;

public class GoProActionMap extends ActionMap {

    public GoProActionMap(JSONObject data) throws Exception {
        JSONObject itemArray = data.getJSONObject("services");
        
        // Each of the three service objects must exist or the constructor throws. A missing "url"
        // gives an empty URI, which getActionUri then prefixes with the device address.
        GoProAction liveStreamStart = new GoProAction("live_stream_start", "live_stream_start",
                itemArray.getJSONObject("live_stream_start").optString("url"));
        GoProAction liveStreamStop = new GoProAction("live_stream_stop","live_stream_stop",
                itemArray.getJSONObject("live_stream_stop").optString("url"));
        GoProAction mediaList = new GoProAction("media_list","media_list",
                itemArray.getJSONObject("media_list").optString("url"));

        mActions = new Action[3];
        mActions[0] = liveStreamStart;
        mActions[1] = liveStreamStop;
        mActions[2] = mediaList;
    }
}
