/*
 * A setting header entry: a key and display name from JSON, plus an options index taken from "id"
 * that defaults to 0. SettingMap later attaches the ItemOptions whose index equals that id through
 * setOptions. Until then getItemOptions returns null and print outputs nothing.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONObject;

public class SettingItem {
	private int mOptionsIndex;
	private String mKey;
	private String mName;
	private ItemOptions mOptions;

	public SettingItem() {
	};

	public SettingItem(JSONObject ob) throws Exception {
		mKey = ob.optString("key", "");
		mName = ob.optString("display_name", "");

		if (ob.has("id")) {
			mOptionsIndex = ob.optInt("id", 0);
		} else {
			mOptionsIndex = 0;
		}
	}

	public String getKey() {
		return mKey;
	}

	public String getName() {
		return mName;
	}

	public int getOptionIndex() {
		return mOptionsIndex;
	}

	public void setOptions(ItemOptions item) {
		mOptions = item;
	}

	public ItemOptions getItemOptions() {
		return mOptions;
	}

	public void print() {
		if (mOptions != null) {
			Debugger.print("SettingItem[mName]: " + mName);
			mOptions.print();
		}
	}
}
