/*
 * HorizontalScrollWidget.addItem copies these four fields into LinearLayout margins; they default
 * to 0.
 */
package com.youku.paike.camera.widget;

/**
 * HorizontalScrollWidget 中一项的外边距（像素）。
 */
public class HorizontalScrollWidgetItemLayoutParams {
	public int leftMargin;
	public int rightMargin;
	public int topMargin;
	public int bottomMargin;
}
