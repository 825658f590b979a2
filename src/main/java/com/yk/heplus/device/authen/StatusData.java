/*
 * A named status field with an integer id, read from JSON "id" and "name", with 0 and an empty
 * string as defaults.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONObject;

public class StatusData {
	private int mId;
	private String mName;

	public StatusData(JSONObject ob) throws Exception {
		mId = ob.optInt("id", 0);
		mName = ob.optString("name", "");
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public void print() {
		Debugger.print("StatusData: [" + mName + ", " + mId + "]");
	}
}
