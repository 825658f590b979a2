/*
 * Feeds the waterfall list: items come from the base adapter's data list, and the factory builds
 * or refills the tile for each position, with the inflater handed through as given.
 */
package com.youku.paike.widget.waterfallstream;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A waterfall adapter whose item views come from a WaterfallViewFactory. */
public class WaterfallAdapter<T extends WaterfallItem> extends WaterfallAdapterBase<T> {

	private final LayoutInflater mInflater;
	private final WaterfallViewFactory mFactory;

	public WaterfallAdapter(LayoutInflater inflater, WaterfallViewFactory factory) {
		mInflater = inflater;
		mFactory = factory;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mFactory.getView(mInflater, getItem(position), convertView, parent);
	}
}
