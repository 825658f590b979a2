// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose height never exceeds its maximum height.
 */
public class BoxView extends FrameLayout {

	private int mMaxHeight = -1;

	public BoxView(Context context) {
		super(context);
	}

	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMaxHeight >= 0) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			int size = MeasureSpec.getSize(heightMeasureSpec);
			if (mode == MeasureSpec.UNSPECIFIED) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
			} else if (size > mMaxHeight) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, mode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
