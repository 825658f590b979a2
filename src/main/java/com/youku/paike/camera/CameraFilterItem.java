/*
 * Scroll-strip item that shows one camera filter as an icon and a title. convertView inflates the
 * item's layout and fills it from the filter's icon and title resource ids. The icon and title
 * views it finds are cached so that callers can reach them later through the getters.
 */
package com.youku.paike.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.camera.widget.HorizontalScrollWidgetItem;
import com.youku.paike.camera.widget.HorizontalScrollWidgetItemLayoutParams;

public class CameraFilterItem extends HorizontalScrollWidgetItem {

    private CameraConstant.Filter filter;
    private Context context;

    private ImageView mImageViewFilterIcon;
    private TextView mTextViewFilterTitle;

    public CameraFilterItem(int mLayoutResId, CameraConstant.Filter filter, Context context) {
        super(mLayoutResId);
        this.filter = filter;
        this.context = context;
    }

    public CameraFilterItem(int mLayoutResId, HorizontalScrollWidgetItemLayoutParams itemLayoutParams,
            CameraConstant.Filter filter, Context context) {
        super(mLayoutResId, itemLayoutParams);
        this.filter = filter;
        this.context = context;
    }

    @Override
    public View convertView() {

        // Returns null without inflating when the context or filter is missing or the layout id is
        // negative.
        if (this.context != null && this.getLayoutResId() >= 0 && this.filter != null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            int layoutResId = this.getLayoutResId();
            // The view is inflated with no parent, so the caller attaches it; each call makes a
            // fresh view and replaces the cached icon and title.
            View view = inflater.inflate(layoutResId, null);

            mImageViewFilterIcon = (ImageView) view.findViewById(R.id.mImageViewFilterIcon);
            mTextViewFilterTitle = (TextView) view.findViewById(R.id.mTextViewFilterTitle);

            mImageViewFilterIcon.setBackgroundResource(filter.getFilterIconResId());
            mTextViewFilterTitle.setText(filter.getFilterTitleResId());

            return view;
        }

        return null;
    }

    public CameraConstant.Filter getFilter() {
        return filter;
    }

    /**
     * Null until convertView has built a view.
     */
    public ImageView getImageViewFilterIcon() {
        return mImageViewFilterIcon;
    }

    public TextView getTextViewFilterTitle() {
        return mTextViewFilterTitle;
    }

}
