/*
 * Parses the "server" array of a JSON object into Action instances and looks one up by key,
 * ignoring case. If there is no "server" entry, the array stays null, and print and getAction
 * treat that as empty.
 */
package com.yk.heplus.device.authen;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionMap {
	protected Action[] mActions;

	public ActionMap() {
	};

	public ActionMap(JSONObject rootOb) throws Exception {
		if (rootOb.has("server")) {
			JSONArray actionsOb = rootOb.getJSONArray("server");
			mActions = new Action[actionsOb.length()];

			for (int x = 0; x < actionsOb.length(); x++) {
				JSONObject actionOb = actionsOb.getJSONObject(x);
				mActions[x] = new Action(actionOb);
			}
		}
	}

	public void print() {
		if (mActions != null) {
			for (int x = 0; x < mActions.length; x++) {
				mActions[x].print();
			}
		}
	}

	/**
	 * Scans in array order and returns the first match, or null when nothing matches, including
	 * for a null key.
	 */
	public Action getAction(String key) {
		if (mActions == null) {
			return null;
		}

		for (int x = 0; x < mActions.length; x++) {
			Action action = mActions[x];
			if (action.getKey().equalsIgnoreCase(key)) {
				return action;
			}
		}

		return null;
	}
}
