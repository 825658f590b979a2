package com.youku.paike.widget.waterfallstream;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of waterfall items. setData keeps the caller's list itself, so the caller
 * adds to it and calls notifyDataSetChanged.
 */
public abstract class WaterfallAdapterBase<T> extends BaseAdapter {

	protected List<T> mData = new ArrayList<T>();

	public void setData(List<T> data) {
		mData = data != null ? data : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
