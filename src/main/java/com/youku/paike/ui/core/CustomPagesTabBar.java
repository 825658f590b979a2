/*
 * A PagesTabBar with a white background and an indicator set from a fixed color and a 3 dp size;
 * each tab is an inflated text item showing its title.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.youku.paike.R;

public class CustomPagesTabBar extends PagesTabBar {

    public CustomPagesTabBar(Context context) {
        this(context, null);
    }

    public CustomPagesTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // The dp value is converted to pixels for the current screen density before being passed.
        setIndicatorAttr(0xff005ba9, UiUtils.dip2px(context, 3));
    }

    public void addPagesTab(String title) {
        TextView itemView = (TextView) LayoutInflater.from(getContext()).inflate(
                R.layout.general__linear_tab_item_view,
                this,
                false);
        itemView.setText(title);
        addPagesTabView(itemView);
    }

}
