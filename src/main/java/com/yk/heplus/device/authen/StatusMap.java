/*
 * Parses the required "status" array into StatusItem groups and resolves a field by group name and
 * field name, comparing both while ignoring case.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusMap {
	protected StatusItem[] mItems;

	public StatusMap() {
	};

	public StatusMap(JSONObject rootOb) throws Exception {
		JSONArray itemsOb = rootOb.getJSONArray("status");
		mItems = new StatusItem[itemsOb.length()];
		for (int x = 0; x < itemsOb.length(); x++) {
			mItems[x] = new StatusItem(itemsOb.getJSONObject(x));
		}
	}

	public StatusData getStatusData(String category, String statusName) {
		if (mItems == null || mItems.length == 0) {
			return null;
		}

		// Only the first group with a matching name is searched. If that group lacks the field,
		// the result is null even when a later group with the same name contains it.
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].getName().equalsIgnoreCase(category)) {
				return mItems[i].getStatusData(statusName);
			}
		}

		return null;
	}

	public void print() {
		if (mItems == null || mItems.length == 0) {
			return;
		}

		for (StatusItem item : mItems) {
			Debugger.print("");
			item.print();
		}
	}
}
