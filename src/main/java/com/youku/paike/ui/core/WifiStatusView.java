/*
 * Draws a four-bar signal meter whose bars grow taller from left to right. setLevel clamps the
 * level to 0..4 and asks for a redraw. onDraw then paints the first mLevel bars opaque white and
 * the remaining bars translucent white, all inside the view's padding.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a Wi-Fi signal level from 0 (no connection) to 4 as rising bars; bars above the level are
 * drawn faint.
 */
public class WifiStatusView extends View {
	private static final int MAX_LEVEL = 4;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mLevel = 0;

	public WifiStatusView(Context context) {
		super(context);
	}

	public WifiStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLevel(int level) {
		// Out-of-range input is clamped rather than rejected: setLevel(7) stores 4 and
		// setLevel(-1) stores 0, so onDraw only ever sees 0..4.
		mLevel = Math.max(0, Math.min(MAX_LEVEL, level));
		invalidate();
	}

	public int getLevel() {
		return mLevel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The width is split into seven equal slots, four bars with three gaps between them. For a
		// padded width of 70, barWidth is 10 and the bars start at x = 0, 20, 40 and 60 past the
		// left padding.
		float barWidth = width / (MAX_LEVEL * 2f - 1);
		for (int i = 0; i < MAX_LEVEL; i++) {
			mPaint.setColor(i < mLevel ? 0xffffffff : 0x55ffffff);
			float left = getPaddingLeft() + i * barWidth * 2;
			// Bar i's top lies (3 - i)/4 of the height below the top padding. With a height of 40
			// the tops are 30, 20, 10 and 0, and every bar reaches down to the bottom padding
			// edge.
			float top = getPaddingTop() + height * (MAX_LEVEL - 1 - i) / (float) MAX_LEVEL;
			canvas.drawRect(left, top, left + barWidth, getPaddingTop() + height, mPaint);
		}
	}
}
