/*
 * Holds one setting option read from JSON: an id, a display name, a path segment, a widget type
 * mapped by WidgetUtils.praseType, an optional list of OptionData choices and a support flag.
 * ItemOptions builds these objects and orders them by the widget type held here.
 */
package com.yk.heplus.device.authen;

import com.yk.heplus.core.Debugger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Option {
	private int mId;
	private String mName;
	private String mPathSegment;

	private WidgetUtils.WidgetType mType;
	private OptionData[] mData;

	private boolean mSupport;

	public Option() {
	};

	public Option(JSONObject rootOb) throws Exception {
		mId = rootOb.optInt("id", 0);
		mName = rootOb.optString("display_name", "");
		mPathSegment = rootOb.optString("path_segment", "");
		mType = WidgetUtils.praseType(rootOb.optString("widget_type", ""));

		// Without "options" the choice array stays null, so getOptionData can return null and
		// print outputs nothing.
		if (rootOb.has("options")) {
			JSONArray optionsOb = rootOb.getJSONArray("options");
			mData = new OptionData[optionsOb.length()];
			for (int x = 0; x < optionsOb.length(); x++) {
				mData[x] = new OptionData(optionsOb.getJSONObject(x));
			}
		}

		// Only a "support" value of exactly 1 counts as supported; a missing field defaults to 0,
		// which means unsupported.
		mSupport = rootOb.optInt("support", 0) == 1;
	}

	public int getId() {
		return mId;
	}

	public boolean isSupport() {
		return mSupport;
	}

	public OptionData[] getOptionData() {
		return mData;
	}

	public WidgetUtils.WidgetType getWidgetType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public void print() {
		if (mData == null || mData.length == 0) {
			return;
		}

		Debugger.print("-----------");
		Debugger.print("Option[mName]: " + mName);
		Debugger.print("Option[mType]: " + mType.toString());
		for (OptionData item : mData) {
			item.print();
		}
		Debugger.print("-----------");
	}
}
