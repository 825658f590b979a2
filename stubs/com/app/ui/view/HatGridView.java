// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid under a "hat". The title view is pinned at the top; below it one scrolling column holds
 * the hat body, the brim, then the adapter's items in rows of numColumns cells (each group, if the
 * adapter has groups, under a full-width title row), or the adapter's empty view when it has no
 * items. Views are given back to the adapter as convertViews when the items change.
 */
public class HatGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(HatGridView view, View itemView, int position);
	}

	public interface OnItemLongPressListener {
		void onItemLongPress(HatGridView view, View itemView, int position);
	}

	public static abstract class GridAdapter {
		private final List<HatGridView> mHosts = new ArrayList<HatGridView>();

		public abstract int getItemCount();

		public Object getItem(int index) {
			return null;
		}

		public abstract View getItemView(int index, View convertView, ViewGroup parent);

		/**
		 * Shown instead of the items while there are none; null shows nothing.
		 */
		public View getEmptyView(View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * 0 means no groups: the items form one untitled run.
		 */
		public int getGroupCount() {
			return 0;
		}

		public int getGroupSize(int groupIndex) {
			return 0;
		}

		public View getGroupTitleView(int groupIndex, View convertView, ViewGroup parent) {
			return null;
		}

		/**
		 * {group, index in group} of a flat item index; without groups {0, flatIndex}.
		 */
		public int[] getGroupPosition(int flatIndex) {
			final int groupCount = getGroupCount();
			if (groupCount <= 0) {
				return new int[] { 0, flatIndex };
			}
			int index = flatIndex;
			for (int group = 0; group < groupCount; ++group) {
				int size = getGroupSize(group);
				if (index < size) {
					return new int[] { group, index };
				}
				index -= size;
			}
			return new int[] { -1, -1 };
		}

		public void notifyItemsChanged() {
			for (HatGridView each : new ArrayList<HatGridView>(mHosts)) {
				each.bindItems();
			}
		}
	}

	private View mTitleView;
	private final ScrollView mScrollView;
	private final FrameLayout mHeadFrame;
	private final FrameLayout mHatFrame;
	private final FrameLayout mBrimFrame;
	private final LinearLayout mItemsView;
	private final FrameLayout mFootFrame;
	private GridAdapter mAdapter;
	private int mNumColumns = 1;
	private int mRowSpacing = 0;
	private int mColumnSpacing = 0;
	private OnItemClickListener mOnItemClickListener;
	private OnItemLongPressListener mOnItemLongPressListener;
	// Bound views by flat item index and by group, kept to be handed back as convertViews.
	private final List<View> mItemViews = new ArrayList<View>();
	private final List<View> mGroupTitleViews = new ArrayList<View>();
	private View mEmptyView;
	private ValueAnimator mScrollAnimator;
	// A new adapter's rows are built at the next measure, so the host can finish setting up what
	// its adapter reads (DeviceListView sets the adapter before the views its empty view checks).
	private boolean mBindPending = false;

	public HatGridView(Context context) {
		this(context, null);
	}

	public HatGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollView = new ScrollView(context);
		mScrollView.setFillViewport(true);
		mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				onContentScrolled();
			}
		});
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		mHeadFrame = new FrameLayout(context);
		mHatFrame = new FrameLayout(context);
		mBrimFrame = new FrameLayout(context);
		mItemsView = new LinearLayout(context);
		mItemsView.setOrientation(LinearLayout.VERTICAL);
		mFootFrame = new FrameLayout(context);
		column.addView(mHeadFrame, matchWrap());
		column.addView(mHatFrame, matchWrap());
		column.addView(mBrimFrame, matchWrap());
		column.addView(mItemsView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		column.addView(mFootFrame, matchWrap());
		mScrollView.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mScrollView);
	}

	public void setTitleView(View view) {
		if (mTitleView != null) {
			removeView(mTitleView);
		}
		mTitleView = view;
		if (view != null) {
			addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public void setHatBodyView(View view) {
		setSlot(mHatFrame, view);
	}

	public void setBrimView(View view) {
		setSlot(mBrimFrame, view);
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = Math.max(1, numColumns);
		bindItems();
	}

	public void setRowSpacing(int spacing) {
		mRowSpacing = spacing;
		bindItems();
	}

	public void setColumnSpacing(int spacing) {
		mColumnSpacing = spacing;
		bindItems();
	}

	/**
	 * Padding around the item area.
	 */
	public void setListPadding(int left, int top, int right, int bottom) {
		mItemsView.setPadding(left, top, right, bottom);
	}

	public void setAdapter(GridAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.mHosts.remove(this);
		}
		if (mAdapter != adapter) {
			// Views of another adapter are no convertViews for this one.
			mItemViews.clear();
			mGroupTitleViews.clear();
			mEmptyView = null;
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.mHosts.add(this);
		}
		mBindPending = true;
		requestLayout();
	}

	public GridAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongPressListener(OnItemLongPressListener listener) {
		mOnItemLongPressListener = listener;
	}

	public int getItemCount() {
		return mAdapter == null ? 0 : mAdapter.getItemCount();
	}

	/**
	 * The view showing the item, or null if it has none.
	 */
	public View getItemView(int index) {
		if (mBindPending) {
			bindItems();
		}
		return index >= 0 && index < mItemViews.size() ? mItemViews.get(index) : null;
	}

	public int[] getGroupPosition(int flatIndex) {
		return mAdapter == null ? new int[] { 0, flatIndex } : mAdapter.getGroupPosition(flatIndex);
	}

	/**
	 * Scrolls the content to (x, y) over durationMs; onCancel runs instead of onFinish if a touch or
	 * another scroll interrupts it.
	 */
	public void forceScrollSmoothlyTo(final int x, final int y, int durationMs, final Runnable onFinish,
			final Runnable onCancel) {
		stopScrollAnimation();
		final int startX = mScrollView.getScrollX();
		final int startY = mScrollView.getScrollY();
		mScrollAnimator = ValueAnimator.ofFloat(0, 1);
		mScrollAnimator.setDuration(Math.max(durationMs, 0));
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = animation.getAnimatedFraction();
				mScrollView.scrollTo(Math.round(startX + (x - startX) * f), Math.round(startY + (y - startY) * f));
			}
		});
		mScrollAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mScrollAnimator == animation) {
					mScrollAnimator = null;
				}
				Runnable done = mCanceled ? onCancel : onFinish;
				if (done != null) {
					done.run();
				}
			}
		});
		mScrollAnimator.start();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return mScrollView.canScrollVertically(direction);
	}

	/**
	 * A full-width view above the hat body, scrolling with the content.
	 */
	protected void setHeadView(View view) {
		setSlot(mHeadFrame, view);
	}

	/**
	 * A full-width view after the items, scrolling with the content.
	 */
	protected void setFootView(View view) {
		setSlot(mFootFrame, view);
	}

	/**
	 * Called whenever the content under the title moves.
	 */
	protected void onContentScrolled() {
	}

	/**
	 * The view shown while the adapter has no items; the adapter's empty view by default.
	 */
	protected View obtainEmptyView(View convertView) {
		return mAdapter == null ? null : mAdapter.getEmptyView(convertView, this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			stopScrollAnimation();
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mBindPending) {
			bindItems();
		}
		final int padW = getPaddingLeft() + getPaddingRight();
		final int padH = getPaddingTop() + getPaddingBottom();
		int titleHeight = 0;
		int width = 0;
		if (mTitleView != null && mTitleView.getVisibility() != GONE) {
			mTitleView.measure(getChildMeasureSpec(widthMeasureSpec, padW, LayoutParams.MATCH_PARENT),
					getChildMeasureSpec(heightMeasureSpec, padH, mTitleView.getLayoutParams().height));
			titleHeight = mTitleView.getMeasuredHeight();
			width = mTitleView.getMeasuredWidth();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int rest = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padH - titleHeight);
		mScrollView.measure(getChildMeasureSpec(widthMeasureSpec, padW, LayoutParams.MATCH_PARENT),
				heightMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
						: MeasureSpec.makeMeasureSpec(rest, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY
								: MeasureSpec.AT_MOST));
		width = Math.max(width, mScrollView.getMeasuredWidth());
		setMeasuredDimension(resolveSize(width + padW, widthMeasureSpec),
				resolveSize(titleHeight + mScrollView.getMeasuredHeight() + padH, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		final int left = getPaddingLeft();
		if (mTitleView != null && mTitleView.getVisibility() != GONE) {
			mTitleView.layout(left, top, left + mTitleView.getMeasuredWidth(), top + mTitleView.getMeasuredHeight());
			top += mTitleView.getMeasuredHeight();
		}
		mScrollView.layout(left, top, left + mScrollView.getMeasuredWidth(), top + mScrollView.getMeasuredHeight());
	}

	/**
	 * Rebuilds the rows from the adapter, handing the previous views back as convertViews.
	 */
	private void bindItems() {
		mBindPending = false;
		final List<View> oldItems = new ArrayList<View>(mItemViews);
		final List<View> oldTitles = new ArrayList<View>(mGroupTitleViews);
		mItemViews.clear();
		mGroupTitleViews.clear();
		for (View each : oldItems) {
			detach(each);
		}
		mItemsView.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		final int count = mAdapter.getItemCount();
		final int groupCount = mAdapter.getGroupCount();
		if (groupCount <= 0) {
			addRows(0, count, oldItems);
		} else {
			int flat = 0;
			for (int group = 0; group < groupCount; ++group) {
				View title = mAdapter.getGroupTitleView(group, group < oldTitles.size() ? oldTitles.get(group) : null,
						this);
				mGroupTitleViews.add(title);
				if (title != null) {
					detach(title);
					mItemsView.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							title.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : title.getLayoutParams().height));
				}
				int size = mAdapter.getGroupSize(group);
				addRows(flat, size, oldItems);
				flat += size;
			}
		}
		if (count <= 0) {
			View empty = obtainEmptyView(mEmptyView);
			mEmptyView = empty;
			if (empty != null) {
				detach(empty);
				mItemsView.addView(empty, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
	}

	private void addRows(int start, int size, List<View> oldItems) {
		for (int rowStart = 0; rowStart < size; rowStart += mNumColumns) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int column = 0; column < mNumColumns; ++column) {
				FrameLayout cell = new FrameLayout(getContext());
				LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				cellParams.leftMargin = column > 0 ? mColumnSpacing : 0;
				row.addView(cell, cellParams);
				if (rowStart + column < size) {
					bindCell(cell, start + rowStart + column, oldItems);
				}
			}
			LinearLayout.LayoutParams rowParams = matchWrap();
			rowParams.topMargin = rowStart > 0 ? mRowSpacing : 0;
			mItemsView.addView(row, rowParams);
		}
	}

	private void bindCell(FrameLayout cell, final int index, List<View> oldItems) {
		final View itemView = mAdapter.getItemView(index, index < oldItems.size() ? oldItems.get(index) : null, this);
		mItemViews.add(itemView);
		if (itemView == null) {
			return;
		}
		detach(itemView);
		ViewGroup.LayoutParams src = itemView.getLayoutParams();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				src == null ? LayoutParams.MATCH_PARENT : src.width,
				src == null ? LayoutParams.WRAP_CONTENT : src.height);
		if (src instanceof MarginLayoutParams) {
			MarginLayoutParams m = (MarginLayoutParams) src;
			lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
		}
		cell.addView(itemView, lp);
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(HatGridView.this, itemView, index);
				}
			}
		});
		cell.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemLongPressListener == null) {
					return false;
				}
				mOnItemLongPressListener.onItemLongPress(HatGridView.this, itemView, index);
				return true;
			}
		});
	}

	private void setSlot(FrameLayout slot, View view) {
		slot.removeAllViews();
		if (view != null) {
			detach(view);
			slot.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					view.getLayoutParams() == null ? LayoutParams.WRAP_CONTENT : view.getLayoutParams().height));
		}
	}

	private void stopScrollAnimation() {
		if (mScrollAnimator != null) {
			ValueAnimator animator = mScrollAnimator;
			mScrollAnimator = null;
			animator.cancel();
		}
	}

	private static void detach(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	private static LinearLayout.LayoutParams matchWrap() {
		return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}
