package com.youku.paike.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

/**
 * 活动列表
 */
public class ActivityList extends BaseListActivity {

    PullToRefreshListView refreshListView;
    
    private ListView listView;
    
    /**
     * Both drawable options use the default background. Bitmaps decode as RGB_565, which takes 2
     * bytes per pixel instead of 4 and has no alpha.
     */
    final d_2 imageOptions = new e_2()
            .a(R.drawable.def_bg_background)
            .b(R.drawable.def_bg_background)
            .a()
            .b().a(Bitmap.Config.RGB_565).c();
    final com.d.a.b.a.d imageListener = new ActivityImageListener(this);

    @Override
    public final void refresh() {
        bindAdapterView(listView, new ActivityListItemCallback(this));
    }

    @Override
    public final void loadData() {
        // The item type is set before the data source, so responses are read as ActivityPo
        // entries.
        setItemType(ActivityPo.class);
        setDataSource(ApiConfig.BASE_URL + "v1/activities",
                new ActivityListCallback(this));
        // Shows the refreshing indicator as soon as loading starts.
        refreshListView.setRefreshing();
    }

    @Override
    public void initView() {

        // 检查网络
        if (!Youku.isNetworkAvailable) {
            // The toast is only a notice; the layout is still built without a network.
            Youku.showToast(R.string.no_internet);
        }

        setContentView(R.layout.activity_list);
        refreshListView = (PullToRefreshListView) findViewById(R.id.activity_pull_list_view);
        listView = (ListView) refreshListView.getRefreshableView();
        TextView tx1 = (TextView) refreshListView.findViewById(R.id.pull_to_refresh_text);
        // Both pull header texts are drawn white.
        tx1.setTextColor(Color.WHITE);
        tx1 = (TextView) refreshListView.findViewById(R.id.pull_to_refresh_sub_text);
        tx1.setTextColor(Color.WHITE);
        refreshListView.setOnRefreshListener(new ActivityListRefreshListener(this));
    }

}
