package com.youku.paike.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.po.UserListInfo;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * Base class for user list screens. Subclasses supply the endpoint through getRequestUrl, and this
 * class handles loading, parsing and the refresh list.
 */
public abstract class ActivityPeopleList extends BaseListActivity {

    protected PullToRefreshListView refreshListView;

    protected View emptyView;

    protected UserListInfo userListInfo;

    GroupDataSource groupManager = new DefaultGroupDataSource();

    private com.d.a.b.a.l imageListener = new PeopleImageListener(this);

    @Override
    public final void refresh() {
        bindAdapterView((ListView) refreshListView.getRefreshableView(), new PeopleListItemCallback(this));
    }

    /**
     * 解析社交用户列表
     */
    protected final void parseUserList(List<Object> list, org.b.c json) {
        // The whole response is mapped to UserListInfo and its results are appended to list. On
        // any failure the exception is only logged and nothing is added.
        com.a.a.j gson = new com.a.a.j();
        try {
            userListInfo = gson.a(json.toString(), UserListInfo.class);
            list.addAll(userListInfo.getResults());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract String getRequestUrl();

    @Override
    public final void loadData() {
        // The URL is requested on every load, so subclass fields it depends on must be set before
        // loading starts.
        setDataSource(getRequestUrl(), new PeopleResponseCallback(this));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_people_list);
        ((TextView) findViewById(R.id.main_topbar_title)).setText(getString(R.string.message_social));
        findViewById(R.id.topbar_home).setVisibility(View.GONE);
        findViewById(R.id.topbar_text).setVisibility(View.GONE);
        
        refreshListView = (PullToRefreshListView) findViewById(R.id.social_feed_list);
        refreshListView.setOnRefreshListener(new PeopleRefreshListener(this));
        ListView lstv = (ListView) refreshListView.getRefreshableView();
        lstv.setOnItemClickListener(new PeopleItemClickListener(this));
        emptyView = getContentView().findViewById(R.id.paike_empty_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Youku.isNetworkAvailable) {
            // 检查网络
            Youku.showToast(R.string.no_internet);
        } else {
            // refreshListView is assigned only in initView, so this line relies on super.onCreate
            // having already called it.
            refreshListView.setRefreshing();
        }
    }

}
