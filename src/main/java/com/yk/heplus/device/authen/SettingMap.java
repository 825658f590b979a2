/*
 * Parses the required "setting_header" array into SettingItem objects and the required "settings"
 * array into ItemOptions, then build links each item to its options group. Callers reach the
 * options only through the items returned by getSettingItems.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingMap {
	protected SettingItem[] mItems;
	private ItemOptions[] mOptions;

	public SettingMap() {
	};

	public SettingMap(JSONObject rootOb) throws Exception {

		JSONArray itemsOb = rootOb.getJSONArray("setting_header");
		mItems = new SettingItem[itemsOb.length()];
		for (int x = 0; x < itemsOb.length(); x++) {
			mItems[x] = new SettingItem(itemsOb.getJSONObject(x));
		}

		JSONArray optionsOb = rootOb.getJSONArray("settings");
		mOptions = new ItemOptions[optionsOb.length()];
		for (int x = 0; x < optionsOb.length(); x++) {
			mOptions[x] = new ItemOptions(optionsOb.getJSONObject(x));
		}

		build();
	}

	public SettingItem[] getSettingItems() {
		return mItems;
	}

	private void build() {
		if (mItems == null || mOptions == null) {
			return;
		}

		// Each item takes the first group whose index equals its id; for example, id 2 picks the
		// first group with value 2. An item with no matching group keeps null options.
		for (SettingItem item : mItems) {
			for (ItemOptions options : mOptions) {
				if (item.getOptionIndex() == options.getIndex()) {
					item.setOptions(options);
					break;
				}
			}
		}
	}

	public void print() {
		if (mItems == null || mItems.length == 0) {
			return;
		}

		for (SettingItem item : mItems) {
			Debugger.print("");
			Debugger.print("");
			item.print();
		}
	}

}
