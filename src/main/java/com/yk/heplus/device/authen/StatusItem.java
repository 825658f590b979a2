/*
 * A status group: its name comes from "group", and a required "fields" array is parsed into
 * StatusData entries. getStatusData scans the fields in order and returns the first whose name
 * matches the argument ignoring case, or null if none does. StatusMap calls it after choosing a
 * group.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusItem {
	private String mName;
	private StatusData[] mDataList;

	public StatusItem(JSONObject rootOb) throws Exception {
		mName = rootOb.optString("group", "");

		// getJSONArray throws if "fields" is absent, so a group without fields fails the whole
		// status parse.
		JSONArray dataOb = rootOb.getJSONArray("fields");
		mDataList = new StatusData[dataOb.length()];

		for (int x = 0; x < dataOb.length(); x++) {
			mDataList[x] = new StatusData(dataOb.getJSONObject(x));
		}
	}

	public String getName() {
		return mName;
	}

	public StatusData getStatusData(String name) {
		if (mDataList == null || mDataList.length == 0) {
			return null;
		}

		for (int i = 0; i < mDataList.length; i++) {
			if (mDataList[i].getName().equalsIgnoreCase(name)) {
				return mDataList[i];
			}
		}

		return null;
	}

	public void print() {
		if (mDataList == null || mDataList.length == 0) {
			return;
		}

		Debugger.print("StatusItem............");
		Debugger.print("StatusItem[mName]: " + mName);

		for (StatusData data : mDataList) {
			data.print();
		}
	}
}
