/*
 * Vertical container with a CustomPagesTabBar on top and a PagesView filling the remaining height,
 * the bar linked to the pages view as its tab context. addPageView adds a tab and a page together,
 * so tab and page indices stay aligned, and setSelectedPage selects through the tab bar.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class CustomPagesView extends LinearLayout implements PagesTabBar.onSelectedTabChangeListener {

    private CustomPagesTabBar mTabBar;
    private PagesView mPagesView;

    public CustomPagesView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        mPagesView = new PagesView(context);
        mTabBar = new CustomPagesTabBar(context);
        mTabBar.setPagesTabContext(mPagesView);
        mTabBar.setOnSelectedTabChangeListener(this);
        addView(mTabBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Zero height with weight 1 gives the pages view all the height left over after the bar.
        addView(mPagesView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void addPageView(View pageView, String tabTitle) {
        mTabBar.addPagesTab(tabTitle);
        mPagesView.addPageView(pageView);
    }

    public View getPageView(int index) {
        // Out-of-range indices, negative ones included, yield null instead of throwing.
        return ((index >= 0) && (index < mPagesView.getChildCount())) ? mPagesView.getChildAt(index)
                : null;
    }

    public int getPageCount() {
        return mPagesView.getChildCount();
    }

    /**
     * Tab change callbacks are accepted but do nothing here.
     */
    @Override
    public void onSelectedTabGoingTo(int position) {
    }

    @Override
    public void onSelectedTabChanged(int selectedIndex, int oldIndex) {
    }

    public void setSelectedPage(int index) {
        mTabBar.setSelectedTab(index);
    }
}
