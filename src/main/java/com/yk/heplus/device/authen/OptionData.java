/*
 * One choice of an option: an integer value and a display name read from JSON, with 0 and an empty
 * string used when either is missing.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONObject;

public class OptionData {
	private String mName;
	private int mValue;

	public OptionData(JSONObject rootOb) throws Exception {
		mValue = rootOb.optInt("value", 0);
		mName = rootOb.optString("display_name", "");
	}

	public String getName() {
		return mName;
	}

	public int getValue() {
		return mValue;
	}

	public void print() {
		Debugger.print("OptionData: [" + mName + ", " + mValue + "]");
	}
}
