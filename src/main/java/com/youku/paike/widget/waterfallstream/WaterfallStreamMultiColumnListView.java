package com.youku.paike.widget.waterfallstream;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A list of items in two columns that asks its OnLoadMoreListener for more once it is scrolled
 * to its last row.
 */
public class WaterfallStreamMultiColumnListView extends GridView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int COLUMNS = 2;

	private OnLoadMoreListener mOnLoadMoreListener;
	/** The item count at the last load-more request, so that one end of the list asks once. */
	private int mLoadMoreCount = -1;

	public WaterfallStreamMultiColumnListView(Context context) {
		this(context, null);
	}

	public WaterfallStreamMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(COLUMNS);
		setStretchMode(STRETCH_COLUMN_WIDTH);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnLoadMoreListener != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != mLoadMoreCount) {
					mLoadMoreCount = totalItemCount;
					mOnLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}
}
