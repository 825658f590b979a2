package com.youku.paike.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Pull to refresh over a list or grid: the header can be pulled while the first row shows its
 * top or while the list is empty, and an empty view can stand in for the rows.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPull() {
		T view = getRefreshableView();
		Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty() || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getListPaddingTop();
	}

	/**
	 * Moves the view out of its parent into the frame of the refreshable view, sized by the
	 * given params, where it shows instead of the rows while the adapter has none.
	 */
	public final void setEmptyView(View emptyView, ViewGroup.LayoutParams params) {
		ViewParent parent = emptyView.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(emptyView);
		}
		int width = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
		int height = params != null ? params.height : ViewGroup.LayoutParams.MATCH_PARENT;
		getRefreshableViewWrapper().addView(emptyView, new FrameLayout.LayoutParams(width, height));
		getRefreshableView().setEmptyView(emptyView);
	}

	/** The same as setEmptyView: the view shows while there are no rows. */
	public final void addEmptyView(View emptyView, ViewGroup.LayoutParams params) {
		setEmptyView(emptyView, params);
	}
}
