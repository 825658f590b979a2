/*
 * Paged single-column list that keeps loaded items in its own list and asks subclasses for more by
 * page number. When the adapter wants more items it calls fetchMoreData with the current page
 * index. The subclass answers through onFetchMoreDataDone, which appends the items, advances the
 * page and tells the adapter whether more remain. Clearing the adapter resets the page and the
 * data before the subclass hook runs, and item clicks pass on the item at the clicked position.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ui.view.HatGridView;
import com.youku.paike.R;

import java.util.LinkedList;
import java.util.List;

public abstract class CustomWebListView<T> extends WebListView {

    private List<T> mDataList = new LinkedList<T>();
    /**
     * Next page to request; it starts at 0 and goes back to 0 whenever all items are cleared.
     */
    private int mPageIndex = 0;

    public CustomWebListView(Context context) {
        super(context);
        init();
    }

    public CustomWebListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setUiStyle(UiStyle.DARK);
        setNumColumns(1);
        final ListAdapter adapter = new ListAdapter() {

            @Override
            public View getItemView(int index, View convertView, ViewGroup parent) {
                return CustomWebListView.this.getItemView(convertView, parent, getItem(index), index);
            }

            @Override
            public int getItemCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public T getItem(int index) {
                return mDataList.get(index);
            }

            @Override
            protected void onLoadMoreItems(int maxReqNum) {
                // maxReqNum is not used; paging depends only on mPageIndex.
                fetchMoreData(mPageIndex);
            }

            @Override
            public View getEmptyView(View convertView, ViewGroup parent) {
                return CustomWebListView.this.getEmptyView();
            }

            @Override
            protected void onClearAllItems() {
                mPageIndex = 0;
                mDataList.clear();
                CustomWebListView.this.onClearAllItems();
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new HatGridView.OnItemClickListener() {

            @Override
            public void onItemClick(HatGridView gridView, View view, int position) {
                // Unchecked cast back to T; adapter.getItem returns entries of mDataList, which
                // holds only T.
                onListItemClick((T) adapter.getItem(position));
            }

        });
    }

    protected T getItem(int index) {
        return mDataList.get(index);
    }

    /**
     * A null list leaves the page index unchanged, so the next request asks for the same page
     * again; loading is marked done in both cases. For example, after pages 0 and 1 succeed,
     * mPageIndex is 2 and page 2 is requested next.
     */
    protected void onFetchMoreDataDone(List<T> dataList, boolean hasMore) {
        if (dataList != null) {
            mDataList.addAll(dataList);
            mPageIndex++;
        }
        getAdapter().notifyLoadingDone(hasMore);

    }

    protected abstract void fetchMoreData(int pageIndex);

    protected abstract View getItemView(View convertView, ViewGroup parent, T t, int index);

    /**
     * override if need
     */
    protected void onClearAllItems() {
    }

    protected View getEmptyView() {
        View emptyView = LayoutInflater.from(getContext()).inflate(
                R.layout.general__web_empty_view,
                this,
                false);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the empty view calls refresh to try loading again.
                refresh();
            }
        });
        return emptyView;
    }

    protected abstract void onListItemClick(T t);

}
