/*
 * Horizontal strip of items with single selection. addItem asks each item for its view, appends
 * the view to an internal horizontal LinearLayout, and keeps the item and the view in two parallel
 * lists at the same index. A click on a view selects its item. Scroll changes and visibility
 * changes are forwarded to optional listeners.
 */
package com.youku.paike.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动条，各项放在一个水平 LinearLayout 里；点击一项或 setSelectedItem 选中它。
 * 选中时先通知监听者（此时 getCurrentSelectedItem 仍是上一项），再记下新选中的项。
 */
public class HorizontalScrollWidget extends HorizontalScrollView {
	private LinearLayout mContentLayout;
	/**
	 * Parallel to mHswViews: the item at index i owns the view at index i, and every add or clear
	 * changes both lists.
	 */
	private List<HorizontalScrollWidgetItem> mHswItems = new ArrayList<HorizontalScrollWidgetItem>();
	private List<View> mHswViews = new ArrayList<View>();
	private HorizontalScrollWidgetItem mCurrentSelectedItem;
	private View mCurrentSelectedView;
	private HorizontalScrollWidgetItemListener mItemListener;
	private HorizontalScrollWidgetScrollListener mScrollListener;
	private HorizontalScrollWidgetVisibilityListener mVisibilityListener;

	public HorizontalScrollWidget(Context context) {
		super(context);
		initLayout(context);
	}

	public HorizontalScrollWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public HorizontalScrollWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Width WRAP_CONTENT lets the row grow wider than the scroll view, which is what makes it
		// scroll; the height fills the view.
		addView(mContentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	/** 加入一项；convertView 为 null 的项不加入 */
	public void addItem(final HorizontalScrollWidgetItem item) {
		// convertView is called once per addItem, so adding the same item twice adds two views,
		// and setSelectedItem maps that item to the first one.
		View view = item.convertView();
		if (view == null) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		HorizontalScrollWidgetItemLayoutParams ilp = item.getItemLayoutParams();
		// Without item layout params, the view gets no margins.
		if (ilp != null) {
			lp.setMargins(ilp.leftMargin, ilp.topMargin, ilp.rightMargin, ilp.bottomMargin);
		}
		mContentLayout.addView(view, lp);
		mHswItems.add(item);
		mHswViews.add(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedItem(item);
			}
		});
	}

	public void clearItems() {
		mContentLayout.removeAllViews();
		mHswItems.clear();
		mHswViews.clear();
		// The selection is reset along with the items, so no removed item stays selected.
		mCurrentSelectedItem = null;
		mCurrentSelectedView = null;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<HorizontalScrollWidgetItem> getHswItems() {
		return mHswItems;
	}

	public List<View> getHswViews() {
		return mHswViews;
	}

	public void setSelectedItem(HorizontalScrollWidgetItem item) {
		// indexOf uses equals and returns the first match; an item that was never added is ignored
		// without notifying anyone.
		int index = mHswItems.indexOf(item);
		if (index < 0) {
			return;
		}
		View view = mHswViews.get(index);
		if (mItemListener != null) {
			// The listener runs before the fields update, so it can compare against the previous
			// selection; selecting the current item again still notifies.
			mItemListener.onItemSelected(item, view);
		}
		mCurrentSelectedItem = item;
		mCurrentSelectedView = view;
	}

	public HorizontalScrollWidgetItem getCurrentSelectedItem() {
		return mCurrentSelectedItem;
	}

	public View getCurrentSelectedView() {
		return mCurrentSelectedView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScroll(l, t, oldl, oldt);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The listener is told the old and new values even when they are equal.
		int before = getVisibility();
		super.setVisibility(visibility);
		if (mVisibilityListener != null) {
			mVisibilityListener.onVisibilityState(before, visibility);
		}
	}

	public void setHorizontalScrollWidgetItemListener(HorizontalScrollWidgetItemListener listener) {
		mItemListener = listener;
	}

	public void setHorizontalScrollWidgetScrollListener(HorizontalScrollWidgetScrollListener listener) {
		mScrollListener = listener;
	}

	public void setHorizontalScrollWidgetVisibilityListener(HorizontalScrollWidgetVisibilityListener listener) {
		mVisibilityListener = listener;
	}

	public interface HorizontalScrollWidgetItemListener {
		public void onItemSelected(HorizontalScrollWidgetItem item, View view);
	}

	public interface HorizontalScrollWidgetScrollListener {
		public void onScroll(int l, int t, int oldl, int oldt);
	}

	public interface HorizontalScrollWidgetVisibilityListener {
		public void onVisibilityState(int before, int after);
	}
}
