package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the StickyGridHeaders library's grid (the library is not served here): a plain
 * GridView that keeps the sticky-headers setting and draws no section headers.
 */
public class StickyGridHeadersGridView extends GridView {

	private boolean mAreHeadersSticky = true;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAreHeadersSticky(boolean useStickyHeaders) {
		mAreHeadersSticky = useStickyHeaders;
	}
}
