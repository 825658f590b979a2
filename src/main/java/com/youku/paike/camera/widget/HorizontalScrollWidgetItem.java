/*
 * Base class for strip entries: subclasses build the view, while the layout resource and optional
 * margins are only stored here, for the subclasses and for HorizontalScrollWidget.
 */
package com.youku.paike.camera.widget;

import android.view.View;

/**
 * HorizontalScrollWidget 中的一项：布局资源、外边距和由子类生成的 View。
 */
public abstract class HorizontalScrollWidgetItem {
	private int mLayoutResId;
	/**
	 * Null means the widget adds the item's view without margins. addItem reads this value only
	 * once, so changing it afterwards does not affect a view already added.
	 */
	private HorizontalScrollWidgetItemLayoutParams mItemLayoutParams;

	public HorizontalScrollWidgetItem(int layoutResId) {
		this(layoutResId, null);
	}

	public HorizontalScrollWidgetItem(int layoutResId, HorizontalScrollWidgetItemLayoutParams itemLayoutParams) {
		mLayoutResId = layoutResId;
		mItemLayoutParams = itemLayoutParams;
	}

	public int getLayoutResId() {
		return mLayoutResId;
	}

	public HorizontalScrollWidgetItemLayoutParams getItemLayoutParams() {
		return mItemLayoutParams;
	}

	public void setItemLayoutParams(HorizontalScrollWidgetItemLayoutParams itemLayoutParams) {
		mItemLayoutParams = itemLayoutParams;
	}

	/** 生成这一项显示的 View，不能生成时返回 null */
	public abstract View convertView();
}
