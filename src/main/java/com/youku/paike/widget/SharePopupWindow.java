/*
 * Builds a bottom sheet in the constructor: a vertical white list with one row per share target
 * and a cancel row. Tapping a target row closes the popup and passes the caller's share type and
 * the row's index to the listener, while cancel only closes it. show() anchors it to the
 * activity's decor view at the bottom of the screen.
 */
package com.youku.paike.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.paike.R;

/**
 * A menu that rises from the bottom of a screen with the places a thing can be shared to. A tap
 * on one closes it and tells the listener which place was picked, with the share type the screen
 * gave (what is shared).
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Each value equals the row index passed to onShareClick, so it must match the position of its
	 * label in TARGET_LABELS.
	 */
	public static final int TARGET_WEIXIN = 0;
	public static final int TARGET_WEIXIN_TIMELINE = 1;
	public static final int TARGET_SINA_WEIBO = 2;

	/**
	 * The order of these labels sets the rows top to bottom and the target number each row
	 * reports.
	 */
	private static final int[] TARGET_LABELS = {
			R.string.share_popup_weixin, R.string.share_popup_weixin_timeline, R.string.share_popup_sina_weibo
	};

	public interface OnShareClickListener {
		void onShareClick(int shareType, int target);
	}

	private final Activity mActivity;
	private final int mShareType;
	private final OnShareClickListener mListener;

	public SharePopupWindow(Activity activity, OnShareClickListener listener) {
		// Without a given share type, the listener receives 0.
		this(activity, 0, listener);
	}

	public SharePopupWindow(Activity activity, int shareType, OnShareClickListener listener) {
		super(activity);
		mActivity = activity;
		mShareType = shareType;
		mListener = listener;
		// Converts 14dp to pixels with the activity's metrics, so density 2 gives 28px of padding
		// on every side of each row.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				activity.getResources().getDisplayMetrics());
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < TARGET_LABELS.length; i++) {
			// A final copy of i is needed so each row's click handler reports its own index.
			final int target = i;
			TextView item = newItem(TARGET_LABELS[i], padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling the listener, so the menu is already gone when the
					// listener opens another screen.
					dismiss();
					// The listener may be null, in which case a tap only closes the menu.
					if (mListener != null) {
						mListener.onShareClick(mShareType, target);
					}
				}
			});
			content.addView(item);
		}
		TextView cancel = newItem(R.string.share_popup_cancel, padding);
		cancel.setTextColor(Color.GRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		content.addView(cancel);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the popup take the back key; outside touches, together with the transparent
		// background set below, let a tap outside close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private TextView newItem(int textResId, int padding) {
		TextView item = new TextView(mActivity);
		item.setText(textResId);
		item.setTextColor(Color.BLACK);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		return item;
	}

	public int getShareType() {
		return mShareType;
	}

	/** Shows the menu at the bottom of the screen. */
	public void show() {
		// Gravity.BOTTOM with zero offsets against the decor view places the menu flush with the
		// bottom of the screen.
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
