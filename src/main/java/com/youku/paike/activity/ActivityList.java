/*
 * Lists activities from the v1/activities address in a pull-to-refresh list, each shown as a
 * banner with its name over the bottom. loadData sets ActivityPo as the item type, hands the
 * address to the inherited data source and shows the refreshing header. refresh binds the list to
 * ActivityListItemCallback, which builds rows through buildActivityView. A row tap goes to
 * openActivity, which chooses the target screen by open_type. ActivityImageListener resizes each
 * banner to its picture's proportions once the picture loads.
 */
package com.youku.paike.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

/**
 * 活动列表
 */
public class ActivityList extends BaseListActivity {

    PullToRefreshListView refreshListView;
    
    private ListView listView;
    
    /**
     * A placeholder is shown while loading and for an empty address. Pictures are cached in memory
     * and on disk, and RGB_565 decodes them at two bytes a pixel.
     */
    final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.def_bg_background)
            .showImageForEmptyUri(R.drawable.def_bg_background)
            .cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * One listener is shared by all rows; it resizes the view it is handed.
     */
    final ImageLoadingListener imageListener = new ActivityImageListener(this);

    @Override
    public final void refresh() {
        bindAdapterView(listView, new ActivityListItemCallback(this));
    }

    @Override
    public final void loadData() {
        setItemType(ActivityPo.class);
        setDataSource(ApiConfig.BASE_URL + "v1/activities",
                new ActivityListCallback(this));
        // Set after the data source, so the header shows while the first page loads.
        refreshListView.setRefreshing();
    }

    @Override
    public void initView() {

        // 检查网络
        if (!Youku.isNetworkAvailable) {
            Youku.showToast(R.string.no_internet);
        }

        setContentView(R.layout.activity_list);
        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_pull_list_view);
        listView = (ListView) refreshListView.getRefreshableView();
        // Both header texts are turned white.
        TextView tx1 = (TextView) refreshListView.findViewById(R.id.pull_to_refresh_text);
        tx1.setTextColor(Color.WHITE);
        tx1 = (TextView) refreshListView.findViewById(R.id.pull_to_refresh_sub_text);
        tx1.setTextColor(Color.WHITE);
        refreshListView.setOnRefreshListener(new ActivityListRefreshListener(this));
    }

    /**
     * Opens one activity: open_type 2 with a link shows the link in the browser screen, open_type 1
     * the web page of the activity, any other the activity's own detail page.
     */
    final void openActivity(ActivityPo po) {
        // Checked in order. Example: open_type 2 with an empty url fails the first test and is not
        // 1, so it opens ActivityInfo.
        if (po.open_type == 2 && !TextUtils.isEmpty(po.url)) {
            Intent intent = new Intent(this, ActivityWebView.class);
            intent.putExtra("url", po.url);
            startActivity(intent);
        } else if (po.open_type == 1) {
            Intent intent = new Intent(this, ActivityWebActivity.class);
            intent.putExtra("activity_id", String.valueOf(po.actid));
            startActivity(intent);
        } else {
            // The numeric actid is passed as a string extra, as ActivityInfo.start expects.
            ActivityInfo.start(this, String.valueOf(po.actid));
        }
    }

    /**
     * One row: the activity's banner with its name across the bottom; a tap opens the activity.
     */
    final View buildActivityView(final ActivityPo po, View convertView) {
        // A recycled row keeps its children: the banner at index 0 and the name at index 1.
        FrameLayout row = (FrameLayout) convertView;
        if (row == null) {
            row = new FrameLayout(this);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView banner = new ImageView(this);
            banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Starts 120 dip tall. ActivityImageListener may change the height once the picture
            // loads.
            row.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DimenUtils.dipToPx(120.0F)));
            TextView name = new TextView(this);
            name.setTextColor(Color.WHITE);
            // ARGB: black at half opacity behind the white name.
            name.setBackgroundColor(0x80000000);
            int padding = DimenUtils.dipToPx(6.0F);
            name.setPadding(padding, padding, padding, padding);
            row.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        ((TextView) row.getChildAt(1)).setText(po.name);
        ImageLoader.getInstance().displayImage(po.big_img, (ImageView) row.getChildAt(0), imageOptions,
                imageListener);
        // A new listener on every bind, so a recycled row opens the activity now at its position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(po);
            }
        });
        return row;
    }

    /**
     * Keeps a loaded banner's proportions: its height follows the row width.
     */
    static class ActivityImageListener implements ImageLoadingListener {
        private final ActivityList mList;

        ActivityImageListener(ActivityList list) {
            mList = list;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (view != null) {
                ((ImageView) view).setImageResource(R.drawable.def_bg_background);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Unmeasured views and zero-width pictures are skipped, which also keeps the division
            // below from dividing by zero.
            if (view == null || loadedImage == null || loadedImage.getWidth() <= 0 || view.getWidth() <= 0) {
                return;
            }
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Height = view width × picture height / picture width. Example: a 720 px wide view
            // and a 640 × 320 picture give 360 px. A recycled row keeps this height until its next
            // picture completes.
            lp.height = view.getWidth() * loadedImage.getHeight() / loadedImage.getWidth();
            view.setLayoutParams(lp);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    static class ActivityListCallback extends DataSourceHandler {
        private final ActivityList mList;

        ActivityListCallback(ActivityList list) {
            mList = list;
        }

        @Override
        public void onLoaded(boolean success) {
            // The header closes after every load; the toast is only for failures while the network
            // is reported up.
            mList.refreshListView.onRefreshComplete();
            if (!success && Youku.isNetworkAvailable) {
                Youku.showToast(R.string.networkerror);
            }
        }
    }

    static class ActivityListItemCallback extends ListDataProvider {
        private final ActivityList mList;

        ActivityListItemCallback(ActivityList list) {
            mList = list;
        }

        @Override
        public View getView(int position, Object item, View convertView, ViewGroup parent) {
            return mList.buildActivityView((ActivityPo) item, convertView);
        }
    }

    static class ActivityListRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final ActivityList mList;

        ActivityListRefreshListener(ActivityList list) {
            mList = list;
        }

        @Override
        public void onRefresh() {
            if (mList.getDataProvider() == null) {
                // The first load has not started yet; its end closes the header.
                return;
            }
            // A pull during a running load does not start a second one.
            if (!mList.getDataProvider().isLoading()) {
                mList.getDataProvider().reload();
            }
        }
    }
}
