/*
 * Dialog anchored to the bottom of the screen that lists menu rows in a vertical scroll view
 * inside a BoxView, which is given a max height of 61.8 percent of the screen. addMenuItem
 * inflates a text row, and addMenuItemView adds a ready-made view. Each row records its position
 * when added; a tap dismisses the dialog and then reports that position to the listener.
 */
package com.youku.paike.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.ui.utils.UiUtils;
import com.app.ui.view.BoxView;
import com.app.ui.view.LinearScrollView;
import com.youku.paike.R;

public class CommonMenu extends Dialog {

    private LinearScrollView mListItemView;
    private CommonMenuListener mMenuListener;

    public CommonMenu(Context context) {
        super(context, R.style.general__share__common_dialog);
        mListItemView = new LinearScrollView(getContext());
        mListItemView.setOrientation(LinearLayout.VERTICAL);
        BoxView boxView = new BoxView(getContext());
        // Screen height times 0.618, rounded: a 1920 pixel screen gives 1187.
        boxView.setMaxHeight(Math.round(UiUtils.getScreenHeight(getContext()) * 0.618f));
        boxView.addView(mListItemView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setContentView(boxView);
        // Pins the window to the bottom, full width and wrap height, with the given window
        // animation style.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wl);
        getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void addMenuItemView(View itemView) {
        // The position is read before the view is added, so it equals the row's final child index.
        // Rows are never removed here, so it stays valid.
        final int index = mListItemView.getChildCount();
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog closes on a tap even when no listener is set.
                dismiss();
                if (mMenuListener != null) {
                    mMenuListener.onMenuItemClicked(index);
                }
            }

        });
        mListItemView.addView(itemView, mListItemView.getChildCount(), new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void addMenuItem(String title) {
        View itemView = LayoutInflater.from(getContext()).inflate(
                R.layout.general__common_menu_item_view,
                mListItemView,
                false);
        TextView textView = (TextView) itemView.findViewById(R.id.general__common_menu_item_view__text);
        textView.setText(title);
        addMenuItemView(itemView);
    }

    public void setMenuListener(CommonMenuListener listener) {
        mMenuListener = listener;
    }

    public int getMenuItemsCount() {
        return mListItemView.getChildCount();
    }

    public static interface CommonMenuListener {
        public void onMenuItemClicked(int index);
    }

}
