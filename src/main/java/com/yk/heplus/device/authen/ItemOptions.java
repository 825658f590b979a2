/*
 * Parses one options group: an index from "value", a display name, a path segment, and the
 * required "settings" array, each entry of which becomes an Option. The options are then sorted by
 * widget type in enum declaration order: UNKNOW first, then SELECT, TOGGLE and BUTTON. SettingMap
 * links groups to setting items by comparing this index with each item's id.
 */
package com.yk.heplus.device.authen;

import android.annotation.TargetApi;

import com.yk.heplus.core.Debugger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemOptions {
	private int mIndex;
	private String mName;
	private String mPathSegment;
	private List<Option> mOptions;

	public ItemOptions() {
	};

	public ItemOptions(JSONObject rootOb) throws Exception {
		mIndex = rootOb.optInt("value", 0);
		mName = rootOb.optString("display_name", "");
		mPathSegment = rootOb.optString("path_segment", "");

		// getJSONArray throws if "settings" is missing or is not an array, so the whole group
		// fails to parse.
		JSONArray settingsOb = rootOb.getJSONArray("settings");
		mOptions = new LinkedList<Option>();

		for (int x = 0; x < settingsOb.length(); x++) {
			mOptions.add(new Option(settingsOb.getJSONObject(x)));
		}

		// Collections.sort is stable, so options with the same widget type keep their JSON order.
		Collections.sort(mOptions, new Comparator<Option>() {
			@TargetApi(19)
			public int compare(Option lhs, Option rhs) {
				return Integer.compare(lhs.getWidgetType().ordinal(),
						rhs.getWidgetType().ordinal());
			}
		});
	}

	public int getIndex() {
		return mIndex;
	}

	public String getName() {
		return mName;
	}

	public List<Option> getOptions() {
		return mOptions;
	}

	public String getPathSegment() {
		return mPathSegment;
	}

	public void print() {
		if (mOptions == null || mOptions.size() == 0) {
			return;
		}

		Debugger.print("ItemOptions[mName]: " + mName);
		for (Option item : mOptions) {
			item.print();
		}
	}
}
