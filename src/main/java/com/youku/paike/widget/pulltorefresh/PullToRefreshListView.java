package com.youku.paike.widget.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Pull to refresh over a ListView. Besides its own header it can drive a PullRefreshHeader that
 * sits elsewhere (in the list's header) and tell a listener about each header state, and it
 * shows when the list was last refreshed.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/** Told each time the header changes state (STATE_* of PullToRefreshBase). */
	public interface OnMoniterHeaderStateChangeListener {
		void onHeaderStateChanged(int state);
	}

	private static final String PREFS_NAME = "pull_to_refresh";

	private PullRefreshHeader mMoniterHeader;
	private OnMoniterHeaderStateChangeListener mMoniterListener;
	private String mDataKey;
	private boolean mShowTime;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The id of this layout stays with it; the inner list has none of its own.
		listView.setId(View.NO_ID);
		return listView;
	}

	/** Adds the view as a list header of the given width and height. */
	public final void addHeaderView(View view, RelativeLayout.LayoutParams params) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		view.setLayoutParams(new AbsListView.LayoutParams(params.width, params.height));
		getRefreshableView().addHeaderView(view);
	}

	/** Lets a header outside this layout follow the pull states. */
	public final void setMoniterHeaderView(PullRefreshHeader header) {
		mMoniterHeader = header;
		header.setState(getState());
	}

	public final void setOnMoniterHeaderStateChangeListener(OnMoniterHeaderStateChangeListener listener) {
		mMoniterListener = listener;
	}

	/** Shows the refreshing state without calling the refresh listener: the caller loads itself. */
	public final void startRefresh() {
		if (!isRefreshing()) {
			setState(STATE_REFRESHING);
		}
	}

	/** Ends a refresh started by startRefresh (or any other). */
	public final void stopRefresh() {
		onRefreshComplete();
	}

	/**
	 * Names the data this list shows (its url): the time of its last refresh is kept under that
	 * name, and with showTime set it is written under the header text.
	 */
	public final void loadData(String key, boolean showTime) {
		mDataKey = key;
		mShowTime = showTime;
		TextView subText = getHeaderSubTextView();
		long time = getPrefs().getLong(key, 0);
		if (showTime && time > 0) {
			subText.setText(DateFormat.format("MM-dd kk:mm", time));
			subText.setVisibility(View.VISIBLE);
		} else {
			subText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefreshComplete() {
		boolean wasRefreshing = isRefreshing();
		super.onRefreshComplete();
		if (wasRefreshing && mDataKey != null) {
			long now = System.currentTimeMillis();
			getPrefs().edit().putLong(mDataKey, now).apply();
			getHeaderSubTextView().setText(DateFormat.format("MM-dd kk:mm", now));
			if (mShowTime) {
				getHeaderSubTextView().setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void setState(int state) {
		super.setState(state);
		if (mMoniterHeader != null) {
			mMoniterHeader.setState(state);
		}
		if (mMoniterListener != null) {
			mMoniterListener.onHeaderStateChanged(state);
		}
	}

	private SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
