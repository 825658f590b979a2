/*
 * Builds or refills a waterfall tile, a vertical layout with the cover image as its first child
 * and the one-line title as its second. The cover's height comes from the list's current width
 * split over its columns and the picture's proportions, and the picture itself is loaded through
 * the shared ImageLoader.
 */
package com.youku.paike.widget.waterfallstream;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Builds the tile of a waterfall item: its cover, as tall as the picture's proportions make it
 * at the column's width, above its title.
 */
public class WaterfallViewFactory {

	private final Activity mActivity;
	private final WaterfallStreamMultiColumnListView mListView;

	public WaterfallViewFactory(Activity activity, WaterfallStreamMultiColumnListView listView) {
		mActivity = activity;
		mListView = listView;
	}

	public View getView(LayoutInflater inflater, WaterfallItem item, View convertView, ViewGroup parent) {
		// A recycled tile is reused as it is, and its views are found by position, so the cover
		// must stay child 0 and the title child 1.
		LinearLayout tile = (LinearLayout) convertView;
		if (tile == null) {
			tile = new LinearLayout(mActivity);
			tile.setOrientation(LinearLayout.VERTICAL);
			tile.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			ImageView cover = new ImageView(mActivity);
			cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			tile.addView(cover);
			TextView title = new TextView(mActivity);
			title.setSingleLine(true);
			title.setEllipsize(TextUtils.TruncateAt.END);
			tile.addView(title);
		}
		ImageView cover = (ImageView) tile.getChildAt(0);
		TextView title = (TextView) tile.getChildAt(1);
		// Uses the list's width at this moment, for example a 720-pixel list over two columns
		// gives 360.
		int columnWidth = mListView.getWidth() / mListView.getNumColumns();
		// Before the list is laid out its width is 0: the cover then takes the picture's own height.
		int height = columnWidth > 0 ? columnWidth : LinearLayout.LayoutParams.WRAP_CONTENT;
		if (columnWidth > 0 && item.imageWidth > 0 && item.imageHeight > 0) {
			// Keeps the picture's proportions at column width with integer division: a 360-pixel
			// column and a 640x480 picture give 360*480/640 = 270.
			height = columnWidth * item.imageHeight / item.imageWidth;
		}
		cover.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		// Clears the last picture so that a recycled tile does not show the previous item's cover
		// while the new one loads or when there is no url.
		cover.setImageDrawable(null);
		if (!TextUtils.isEmpty(item.imageUrl) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(item.imageUrl, cover);
		}
		title.setText(item.title);
		return tile;
	}
}
