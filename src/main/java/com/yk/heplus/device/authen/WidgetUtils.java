/*
 * Maps a widget type string to WidgetType using exact, case-sensitive matching; null, empty or
 * unrecognized strings give UNKNOW. The enum's declaration order is also the sort order
 * ItemOptions uses.
 */
package com.yk.heplus.device.authen;

import android.text.TextUtils;

public class WidgetUtils {

	public enum WidgetType {
		UNKNOW, SELECT, TOGGLE, BUTTON,
	}

	public static WidgetType praseType(String type) {
		if (TextUtils.isEmpty(type)) {
			return WidgetType.UNKNOW;
		} else if (type.equals("select")) {
			return WidgetType.SELECT;
		} else if (type.equals("toggle")) {
			return WidgetType.TOGGLE;
		} else if (type.equals("button")) {
			return WidgetType.BUTTON;
		}

		return WidgetType.UNKNOW;
	}
}
