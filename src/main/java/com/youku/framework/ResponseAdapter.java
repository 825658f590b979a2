/*
 * Adapts the item list of one HttpRequestTask for an AdapterView through a two-way link. The
 * adapter holds the task, and the task's mBoundAdapter points back to the adapter. Items are read
 * from the task on every call rather than copied, and nothing shows until a Listener is set.
 */
package com.youku.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 显示一个请求任务的列表项（HttpRequestTask.getItems()）的适配器。bindRequest 之后任务每次
 * 得到响应都会刷新它；每一项的视图由 setListener 给的 Listener 生成。
 */
public class ResponseAdapter extends BaseAdapter {

	/** 为一个列表项生成或复用视图 */
	public interface Listener {
		View getView(Context context, int position, Object item, View convertView, ViewGroup parent);
	}

	private final Context mContext;
	private HttpRequestTask mRequest;
	private Listener mListener;

	public ResponseAdapter(Context context) {
		mContext = context;
	}

	public void bindRequest(HttpRequestTask request) {
		// Unlinks the old task only if it still points here, so a task already rebound to another
		// adapter keeps that link.
		if (mRequest != null && mRequest.mBoundAdapter == this) {
			mRequest.mBoundAdapter = null;
		}
		mRequest = request;
		if (request != null) {
			request.mBoundAdapter = this;
		}
		notifyDataSetChanged();
	}

	public void setListener(Listener listener) {
		mListener = listener;
		notifyDataSetChanged();
	}

	private List<Object> items() {
		return mRequest == null ? Collections.emptyList() : mRequest.getItems();
	}

	@Override
	public int getCount() {
		// The count is 0 while there is no listener, so the list never calls getView while
		// mListener is null.
		return mListener == null ? 0 : items().size();
	}

	@Override
	public Object getItem(int position) {
		return items().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mListener.getView(mContext, position, getItem(position), convertView, parent);
	}
}
