/*
 * Hides and restores the fragment's list around full-screen video, keeping the first visible
 * position and its pixel offset between the two calls.
 */
package com.youku.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 显示一个列表的碎片。宿主里的视频全屏播放时 onVideoHide 记下列表的位置并隐藏列表，
 * 退出全屏时 onVideoRestore 重新显示列表，把播放的那一项滚回视频原来所在的高度。
 */
public abstract class BaseListFragment extends BaseFragment {

	private int mHiddenPosition = AbsListView.INVALID_POSITION;
	private int mHiddenTop = 0;

	/** 碎片里的列表：根视图或其中第一个 AbsListView */
	protected AbsListView getListView() {
		return findListView(getRootView());
	}

	private static AbsListView findListView(View view) {
		// Depth-first search that returns the first AbsListView in child order, or null when there
		// is none or no root view yet.
		if (view instanceof AbsListView) {
			return (AbsListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				AbsListView list = findListView(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** 视频全屏：记下第一个可见项及其位置，隐藏列表。offset 从记下的高度里减去 */
	public void onVideoHide(int offset) {
		AbsListView list = getListView();
		if (list == null) {
			return;
		}
		mHiddenPosition = list.getFirstVisiblePosition();
		View first = list.getChildAt(0);
		// Example: first child top -40 and offset 100 store -140.
		mHiddenTop = (first == null ? 0 : first.getTop()) - offset;
		list.setVisibility(View.GONE);
	}

	/** 退出全屏：显示列表，记下的那一项放在 top（相对列表顶部的像素）处 */
	public void onVideoRestore(int top) {
		AbsListView list = getListView();
		if (list == null) {
			return;
		}
		list.setVisibility(View.VISIBLE);
		if (mHiddenPosition != AbsListView.INVALID_POSITION) {
			// A positive top overrides the stored offset, and zero or less uses it; the position
			// is then reset, so a second restore does not scroll again.
			list.setSelectionFromTop(mHiddenPosition, top > 0 ? top : mHiddenTop);
			mHiddenPosition = AbsListView.INVALID_POSITION;
		}
	}
}
