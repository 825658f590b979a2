/*
 * Maps each panel position to a vertical offset in pixels from the panel's layout position.
 */
package com.youku.paike.activity;

import com.youku.paike.Youku;
import com.youku.paike.utils.DimenUtils;

/**
 * 活动页下方面板的位置。面板在布局里的顶边离内容顶部 190dip（HALF_ACTIVITY_INFO，偏移 0）；
 * ALL_VIDEO_INFO 把面板移到最上面，只看视频列表；ALL_ACTIVITY_INFO 把面板移到底部，
 * 只留出 50dip，活动介绍占满屏幕。getOffset() 为相对布局位置的纵向偏移（像素）。
 */
public enum PanelPosition {

	HALF_ACTIVITY_INFO,

	ALL_VIDEO_INFO,

	ALL_ACTIVITY_INFO;

	public int getOffset() {
		switch (this) {
			case ALL_VIDEO_INFO:
				return -DimenUtils.dipToPx(190.0F);
			case ALL_ACTIVITY_INFO:
				// Example: for a 1920 px screen with a 75 px status bar, where dipToPx(190) is 570
				// and dipToPx(50) is 150, the offset is 1920 − 75 − 570 − 150 = 1125 px downward.
				return Youku.screenHeight - Youku.statusBarHeight - DimenUtils.dipToPx(190.0F)
						- DimenUtils.dipToPx(50.0F);
			default:
				return 0;
		}
	}
}
