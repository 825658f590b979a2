/*
 * Stacks a ViewAnimator of pages above an AnchorsView tab bar that has a center anchor. A click on
 * an anchor shows the page at the same index and reports the old and new indexes to the registered
 * listener, while the center anchor opens a CameraSelectorDialog instead. Pages and their anchors
 * are added together through addPageViews.
 */
package com.youku.paike.ui.surfing;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.youku.paike.R;
import com.youku.paike.ui.camera.CameraSelectorDialog;
import com.youku.paike.ui.core.AnchorsView;

public class SurfingView extends LinearLayout implements AnchorsView.AnchorsViewClickListener {

	private ViewAnimator mViewPages;
	private AnchorsView mSurfingBarView;
	/**
	 * Starts at 0, the child a ViewAnimator shows first, so a click on the first anchor at start
	 * changes nothing.
	 */
	private int mOldIndex = 0;

	private SurfingPageChangedListener mListener;

	public interface SurfingPageChangedListener {
		public void onSurfingPageChanged(int oldIndex, int newIndex);
	}

	public SurfingView(Context context) {
		super(context);

		setClipChildren(false);
		setOrientation(VERTICAL);

		mViewPages = new ViewAnimator(context);
		mSurfingBarView = new AnchorsView(getContext());

		mSurfingBarView.setBackgroundColor(Color.WHITE);
		mSurfingBarView.setCenterAnchor(R.drawable.surfing__anchor_view__shoot);

		// Height 0 with weight 1 gives the pages all the height the bar leaves.
		addView(mViewPages, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mSurfingBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mSurfingBarView.setAnchorsViewClickListener(this);
	}   

	public void setSelectPage(int select) {
		mSurfingBarView.setSelectAnchor(select);
	}

	public void setSurfingPageChangedListener(SurfingPageChangedListener l) {
		mListener = l;
	}

	public void addPageViews(View[] pageViews, int[] anchorTexts, int[] anchorIcons) {
		for (int i = 0; i < pageViews.length; i++) {
			mViewPages.addView(pageViews[i], mViewPages.getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		mSurfingBarView.addAnchors(anchorTexts, anchorIcons);
	}

	@Override
	public void onAnchorViewClick(int index) {
		// Repeat clicks on the current anchor are ignored; the listener receives the old index
		// before mOldIndex is updated.
		if (mOldIndex != index) {
			mViewPages.setDisplayedChild(index);

			if (mListener != null) {
				mListener.onSurfingPageChanged(mOldIndex, index);
			}

			mOldIndex = index;
		}
	}

	@Override
	public void onCenterAnchorViewClick() {
		new CameraSelectorDialog(getContext()).show();
	}
}
