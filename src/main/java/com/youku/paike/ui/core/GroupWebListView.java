/*
 * Grouped list whose items come as groups of children, with counts, views and loading all supplied
 * by subclass methods. The adapter's flat item count is the sum of every group's size.
 * getGroupPosition splits each flat position into a group index and a child index before it
 * reaches getChildItemView or onChildItemClick. Group title views get a click handler that calls
 * onGroupItemClick, and loading requests pass maxReqNum on to fetchData.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ui.view.HatGridView;
import com.youku.paike.R;

public abstract class GroupWebListView extends WebListView {

    public GroupWebListView(Context context) {
        super(context);
        setUiStyle(UiStyle.DARK);
        ListAdapter adapter = new ListAdapter() {

            @Override
            public int getItemCount() {
                // Recomputed on each call: groups of size 3 and 2 give 5 items, and no groups give
                // 0.
                int space = 0;
                for (int i = 0; i < getGroupCount(); i++) {
                    space += getGroupSize(i);
                }
                return space;
            }

            @Override
            public Object getItem(int index) {
                // There are no flat item objects; subclasses identify items through the group and
                // child indices instead.
                return null;
            }

            @Override
            protected void onClearAllItems() {
                GroupWebListView.this.onClearAllItems();
            }

            @Override
            public int getGroupCount() {
                return GroupWebListView.this.getGroupNum();
            }

            @Override
            public int getGroupSize(int groupIndex) {
                return GroupWebListView.this.getGroupSpace(groupIndex);
            }

            @Override
            protected void onLoadMoreItems(int maxReqNum) {
                GroupWebListView.this.fetchData(maxReqNum);
            }

            @Override
            public View getEmptyView(View convertView, ViewGroup parent) {
                return GroupWebListView.this.getEmptyView();
            }

            @Override
            public View getItemView(int index, View convertView, ViewGroup parent) {
                // Element 0 of the pair is the group and element 1 is the child within that group.
                int[] groupPosition = getGroupPosition(index);
                return GroupWebListView.this.getChildItemView(
                        groupPosition[0],
                        groupPosition[1],
                        convertView,
                        parent);
            }

            @Override
            public View getGroupTitleView(final int groupIndex, View convertView, ViewGroup parent) {
                View view = GroupWebListView.this.getGroupView(groupIndex, convertView, parent);
                // The listener is set on every call, so a reused convertView gets the handler for
                // its new group.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupWebListView.this.onGroupItemClick(view, groupIndex);
                    }
                });
                return view;
            }
        };
        setAdapter(adapter);
        setOnItemClickListener(new HatGridView.OnItemClickListener() {

            @Override
            public void onItemClick(HatGridView hatGridView, View view, int position) {
                // The same flat-to-group split as getItemView, so clicks report the same group and
                // child that were drawn.
                int[] groupPosition = GroupWebListView.this.getGroupPosition(position);
                onChildItemClick(view, groupPosition[0], groupPosition[1]);
            }

        });
    }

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

    protected void onFetchDateDone() {
        // Always reports that no more items are coming; unlike the paged list, the subclass has no
        // hasMore choice.
        getAdapter().notifyLoadingDone(false);
    }

    /**
     * Click hooks default to doing nothing; subclasses override them to react.
     */
    protected void onChildItemClick(View view, int groupIndex, int childIndex) {
    }

    protected void onGroupItemClick(View view, int groupIndex) {
    }

    protected abstract int getGroupNum();

    protected abstract int getGroupSpace(int groupIndex);

    protected abstract void fetchData(int maxReqNum);

    protected abstract View getGroupView(int groupIndex, View convertView, ViewGroup parent);

    protected abstract View getChildItemView(
            int groupIndex,
            int childIndex,
            View convertView,
            ViewGroup parent);

}
