/*
 * Pull to refresh over a two-column waterfall list: the base classes put the list in a frame below
 * the header, and the list's first row decides when a downward drag may pull the header.
 */
package com.youku.paike.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.youku.paike.widget.waterfallstream.WaterfallStreamMultiColumnListView;

/** Pull to refresh over a WaterfallStreamMultiColumnListView. */
public class PullToRefreshWaterfallStreamListView extends PullToRefreshAdapterViewBase<WaterfallStreamMultiColumnListView> {

	public PullToRefreshWaterfallStreamListView(Context context) {
		super(context);
	}

	public PullToRefreshWaterfallStreamListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WaterfallStreamMultiColumnListView createRefreshableView(Context context, AttributeSet attrs) {
		WaterfallStreamMultiColumnListView listView = new WaterfallStreamMultiColumnListView(context, attrs);
		// Drops the id the list took from the layout attributes, so that id stays with this layout
		// alone.
		listView.setId(View.NO_ID);
		return listView;
	}
}
