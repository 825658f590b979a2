/*
 * Builds one server action from a JSON object: url, key and display_name become strings that
 * default to empty, and each entry of an optional "parameter" object is copied into a string map.
 * ActionMap creates these objects and finds them by key.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class Action {
	protected String mUri;
	protected String mName;
	protected String mKey;

	protected HashMap<String, String> mParam;

	public Action() {
	};

	public Action(JSONObject rootOb) throws Exception {
		mUri = rootOb.optString("url", "");
		mKey = rootOb.optString("key", "");
		mName = rootOb.optString("display_name", "");

		// The map is created even when "parameter" is absent, so after this constructor it is an
		// empty map rather than null.
		mParam = new HashMap<String, String>();
		if (rootOb.has("parameter")) {
			JSONObject paramOb = rootOb.getJSONObject("parameter");
			Iterator<String> iter = paramOb.keys();

			while (iter.hasNext()) {
				String key = iter.next();
				mParam.put(key, paramOb.optString(key));
			}
		}
	}

	public String getUri() {
		return mUri;
	}

	public String getKey() {
		return mKey;
	}

	public void print() {
		Debugger.print("");
		Debugger.print("Action............");
		Debugger.print("Action[mUri]: " + mUri);
		Debugger.print("Action[mName]: " + mName);
	}
}
