/*
 * A horizontal scroll strip of single-select items built from MusicItem values. addWidgetItem
 * inflates one view per item into an inner horizontal LinearLayout, tags it with its index and
 * attaches an ItemClickHandler; the handler keeps selectedView and tells the
 * WidgetSelectedListener. setSelectedWidgetItem selects by index by simulating a click, so it
 * follows the same rules and callbacks.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.paike.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollWidget extends HorizontalScrollView
{
	private LayoutInflater inflater;
	private LinearLayout contentLayout;
	/**
	 * Item views in the order added; its size gives the next item's index.
	 */
	private List<View> itemViews = new ArrayList<View>();
	/**
	 * When true, tapping the selected item again deselects it.
	 */
	boolean itemSelfCancelable = false;
	/**
	 * The selected item view, or null when none is.
	 */
	View selectedView;
	WidgetSelectedListener widgetSelectedListener;

	/**
	 * Builds the content layout the same way as the attribute constructors.
	 */
	public HorizontalScrollWidget(Context context) {
		super(context);
		inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		initLayout(context);
	}

	public HorizontalScrollWidget(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initLayout(context);
	}

	public HorizontalScrollWidget(Context context, AttributeSet attributeset,
			int i) {
		super(context, attributeset, i);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initLayout(context);
	}

	private void initLayout(Context context) {
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The inner row fills the scroll view (-1 is match parent for both sides) and holds every
		// item.
		android.widget.FrameLayout.LayoutParams layoutparams = new android.widget.FrameLayout.LayoutParams(
				-1, -1);
		addView(contentLayout, layoutparams);
		setHorizontalFadingEdgeEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}

	public final void addWidgetItem(MusicItem item) {
		// A null item is ignored.
		if (item != null) {
			View i = inflater.inflate(R.layout.widget_music_item, null);
			// The index is the count so far: the third item gets tag 2 and setId(2), and that
			// value is the id reported to the listener.
			int position = itemViews.size();
			i.setTag(position);

			item.setId(position);
			
			ImageView iconView = (ImageView) i.findViewById(R.id.music_item_icon);
			TextView labelView = (TextView) i.findViewById(R.id.music_item_title);
			iconView.setBackgroundResource(item.getIconResId());
			labelView.setText(item.getTitle());
			labelView.setTextColor(getResources().getColorStateList(
					item.getTextColorResId()));
			// A width of 0 or less wraps content and margins of 0 or less become 0; the height
			// fills the row.
			int width = item.getWidth() <= 0 ? LayoutParams.WRAP_CONTENT
					: item.getWidth();
			int leftMargin = item.getLeftMargin() <= 0 ? 0 : item.getLeftMargin();
			int rightMargin = item.getRightMargin() <= 0 ? 0 : item.getRightMargin();
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					width, LayoutParams.FILL_PARENT);
			layoutParams2.leftMargin = leftMargin;
			layoutParams2.rightMargin = rightMargin;
			contentLayout.addView(i, layoutParams2);
			itemViews.add(i);
			// Each handler keeps its own item, which is passed to the listener on selection.
			i.setOnClickListener(new ItemClickHandler(this, item));

		}
	}

	public int getSelectedWidgetItemId() {
		// The selected view's tag is its index; -1 means nothing is selected.
		if (selectedView != null)
			return (Integer) selectedView.getTag();
		return -1;
	}

	protected void onScrollChanged(int i, int j, int k, int l) {
		super.onScrollChanged(i, j, k, l);
	}

	public void setItemSelfCancelable(boolean flag) {
		itemSelfCancelable = flag;
	}

	public void setOnWidgetSelectedListener(
			WidgetSelectedListener widgetselectedlistener) {
		widgetSelectedListener = widgetselectedlistener;
	}

	public void setSelectedWidgetItem(int i) {
		// Matches the Integer tag by equals, and an unknown index does nothing; as a click, it
		// deselects an already selected item only when items are self-cancelable.
		View view = findViewWithTag(Integer.valueOf(i));
		if (view != null)
			view.performClick();
	}
	

	/** Told when an item is picked, or (id -1, item null) when the picked item is let go. */
	public interface WidgetSelectedListener {
		void onWidgetSelected(int id, MusicItem item);
	}

	/**
	 * A tap on an item selects it and lets go of the one selected before; a tap on the selected
	 * item lets go of it only when items are self-cancelable.
	 */
	static final class ItemClickHandler implements View.OnClickListener {
		private final HorizontalScrollWidget widget;
		private final MusicItem item;

		ItemClickHandler(HorizontalScrollWidget widget, MusicItem item) {
			this.widget = widget;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Tapping the selected item does nothing unless self-cancelable; then it is deselected
			// and -1 with a null item is reported.
			if (widget.selectedView == v) {
				if (!widget.itemSelfCancelable) {
					return;
				}
				v.setSelected(false);
				widget.selectedView = null;
				if (widget.widgetSelectedListener != null) {
					widget.widgetSelectedListener.onWidgetSelected(-1, null);
				}
				return;
			}
			// The old selection is cleared first, so at most one view is selected.
			if (widget.selectedView != null) {
				widget.selectedView.setSelected(false);
			}
			v.setSelected(true);
			widget.selectedView = v;
			if (widget.widgetSelectedListener != null) {
				// Reports the tag index set in addWidgetItem.
				widget.widgetSelectedListener.onWidgetSelected((Integer) v.getTag(), item);
			}
		}
	}
}
