/*
 * Bottom bar of equal-width anchor buttons built from paired text and icon resources, with an
 * empty slot in the middle for a center anchor whose drawable is painted over the bar. addAnchors
 * puts that slot at child index anchorCount / 2. Child indices therefore run one ahead of caller
 * indices on the right half, and setSelectAnchor and onAnchorViewClick convert between the two.
 * Clicking a side anchor makes it the only selected child and reports its caller index. Clicking
 * the middle slot reports only a center click and leaves the selection as it was.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.paike.R;

public class AnchorsView extends FrameLayout {

    private LinearLayout mContentView;
    private Drawable mCenterAnchorDrawable;
    private AnchorsViewClickListener mListener;

    public AnchorsView(Context context) {
        super(context);
        // A FrameLayout skips drawing itself by default; clearing that flag lets the overridden
        // draw run and paint the center drawable.
        setWillNotDraw(false);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setCenterAnchor(int drawableId) {
        mCenterAnchorDrawable = getResources().getDrawable(drawableId);
    }

    public void setSelectAnchor(int index) {
        // Turns a caller index into a child index by skipping the middle slot. With 4 anchors
        // there are 5 children and 5 / 2 = 2, so index 2 becomes child 3 and index 1 stays child
        // 1.
        onAnchorViewClick(index >= (mContentView.getChildCount() / 2) ? index + 1 : index);
    }

    public void addAnchors(int[] textIds, int[] drawableIds) {
        if (textIds == null || drawableIds == null) {
            return;
        }
        // Mismatched arrays are ignored, as is an odd anchor count below, because the center slot
        // needs the same number of anchors on each side.
        if (textIds.length != drawableIds.length) {
            return;
        }
        if ((textIds.length % 2) != 0) {
            return;
        }
        int anchorSize = textIds.length;
        // one extra slot in the middle is reserved for the center anchor
        for (int i = 0; i < (anchorSize + 1); i++) {
            final int curIndex = i;
            // Children past the middle read the arrays one position back: with 4 anchors, child 3
            // uses entry 2.
            int textIndex = (i < (anchorSize / 2)) ? i : i - 1;
            // The middle slot gets ids of 0, which genAnchorView treats as no text and no icon.
            View view = genAnchorView((i == (anchorSize / 2)) ? 0 : textIds[textIndex],
                    (i == (anchorSize / 2)) ? 0 : drawableIds[textIndex]);
            // The first child starts selected without notifying the listener.
            if (i == 0) {
                view.setSelected(true);
            }
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onAnchorViewClick(curIndex);
                }

            });
            // Zero width with weight 1 splits the bar evenly among all children, the empty middle
            // slot included.
            mContentView.addView(view, mContentView.getChildCount(), new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setAnchorsViewClickListener(AnchorsViewClickListener listener) {
        mListener = listener;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the children so it sits above them, centered horizontally, resting on the
        // bottom edge at its intrinsic size.
        if (mCenterAnchorDrawable != null) {
            int w = mCenterAnchorDrawable.getIntrinsicWidth();
            int h = mCenterAnchorDrawable.getIntrinsicHeight();
            int l = (getWidth() - w) / 2;
            int t = getHeight() - h;
            mCenterAnchorDrawable.setBounds(l, t, l + w, t + h);
            mCenterAnchorDrawable.draw(canvas);
        }
    }

    private View genAnchorView(int textId, int drawableId) {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.general__anchors_view,
                mContentView,
                false);
        ImageView iconView = (ImageView) view.findViewById(R.id.general__anchors_view__icon);
        TextView textView = (TextView) view.findViewById(R.id.general__anchors_view__text);
        if (textId != 0) {
            textView.setText(getResources().getString(textId));
        }
        if (drawableId != 0) {
            iconView.setImageDrawable(getResources().getDrawable(drawableId));
        }
        return view;
    }

    private void onAnchorViewClick(int curIndex) {
        int count = mContentView.getChildCount();
        // count / 2 hits the middle slot because each addAnchors call adds an odd number of
        // children.
        if (curIndex == (count / 2)) {
            if (mListener != null) {
                mListener.onCenterAnchorViewClick();
            }
        } else {
            for (int i = 0; i < count; i++) {
                mContentView.getChildAt(i).setSelected(curIndex == i);
            }
            if (mListener != null) {
                // Converts back to the caller index: with 5 children, child 3 is reported as 3 - 1
                // = 2.
                mListener.onAnchorViewClick((curIndex >= (count / 2)) ? curIndex - 1 : curIndex);
            }
        }
    }

    public static interface AnchorsViewClickListener {
        public void onAnchorViewClick(int index);

        public void onCenterAnchorViewClick();
    }

}
