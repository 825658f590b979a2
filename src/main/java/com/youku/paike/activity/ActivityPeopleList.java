/*
 * Base for screens that list users from one address: a subclass gives getRequestUrl, and this
 * class loads it through the inherited data source. Each response is parsed with Gson into
 * UserListInfo, and each SpaceUserEntity is shown as a row with avatar, nickname and signature.
 * onCreate shows the pull header when the network is up. PeopleResponseCallback sends pages
 * through parseUserList and, at the end of each load, calls onUsersLoaded to close the header and
 * toggle the empty view. A row tap maps the list position past any header views to an item and
 * opens that user's space.
 */
package com.youku.paike.activity;

import com.youku.paike.main.space.ActivitySecondSpace;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.youku.framework.BaseListActivity;
import com.youku.framework.ImageOptions;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.po.SpaceUserEntity;
import com.youku.paike.po.UserListInfo;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.util.List;

public abstract class ActivityPeopleList extends BaseListActivity {

    protected PullToRefreshListView refreshListView;

    protected View emptyView;

    /**
     * The last page parsed; each parse replaces it.
     */
    protected UserListInfo userListInfo;

    GroupDataSource groupManager = new DefaultGroupDataSource();

    /**
     * One listener is shared by all rows' avatar loads.
     */
    private SimpleImageLoadingListener imageListener = new PeopleImageListener(this);

    @Override
    public final void refresh() {
        bindAdapterView((ListView) refreshListView.getRefreshableView(), new PeopleListItemCallback(this));
    }

    /**
     * 解析社交用户列表
     */
    protected final void parseUserList(List<Object> list, JSONObject json) {
        Gson gson = new Gson();
        try {
            // The whole response is turned back into text and mapped onto UserListInfo.
            userListInfo = gson.fromJson(json.toString(), UserListInfo.class);
            // Results are appended to the list given. Any failure, including a null results list,
            // is logged and adds nothing.
            list.addAll(userListInfo.getResults());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract String getRequestUrl();

    @Override
    public final void loadData() {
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
        // May be null when the layout lacks it, which is why onUsersLoaded checks it.
        emptyView = getContentView().findViewById(R.id.paike_empty_view);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // refreshListView must already be set here, so this comes after super.onCreate.
        if (!Youku.isNetworkAvailable) {
            // 检查网络
            Youku.showToast(R.string.no_internet);
        } else {
            refreshListView.setRefreshing();
        }
    }

    /**
     * The load has ended: the pull header goes away and the empty view shows while nobody is listed.
     */
    final void onUsersLoaded() {
        refreshListView.onRefreshComplete();
        if (emptyView != null) {
            // A missing provider counts as empty.
            boolean empty = getDataProvider() == null || getDataProvider().getItems().isEmpty();
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the space of the user in that row.
     */
    final void openUser(SpaceUserEntity user) {
        Intent intent = new Intent(this, ActivitySecondSpace.class);
        intent.putExtra("uid", user.getUid());
        intent.putExtra("name", user.getNickname());
        startActivity(intent);
    }

    /**
     * One row: the avatar, then the nickname above the signature.
     */
    final View buildUserView(SpaceUserEntity user, View convertView) {
        // A recycled row keeps its children: the avatar at index 0, then a column with the
        // nickname at 0 and the signature at 1.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = DimenUtils.dipToPx(8.0F);
            int size = DimenUtils.dipToPx(48.0F);
            row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(this);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView name = new TextView(this);
            name.setTextColor(Color.BLACK);
            texts.addView(name);
            TextView signature = new TextView(this);
            signature.setTextColor(Color.GRAY);
            signature.setSingleLine(true);
            texts.addView(signature);
            // Width 0 with weight 1 lets the text column take the space left after the avatar.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(user.getNickname());
        ((TextView) texts.getChildAt(1)).setText(user.getSignature());
        // A user without an avatar object passes a null address to the loader.
        String avatarUrl = user.getAvatar() == null ? null : user.getAvatar().getBig();
        ImageLoader.getInstance().displayImage(avatarUrl, (ImageView) row.getChildAt(0),
                ImageOptions.getDisplayOptions(), imageListener);
        return row;
    }

    /**
     * An avatar that fails to load shows the default background.
     */
    static class PeopleImageListener extends SimpleImageLoadingListener {
        private final ActivityPeopleList mList;

        PeopleImageListener(ActivityPeopleList list) {
            mList = list;
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed avatar shows the default background unless the activity is finishing.
            if (view instanceof ImageView && !mList.isFinishing()) {
                ((ImageView) view).setImageResource(R.drawable.def_bg_background);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The loaded bitmap is set here explicitly.
            if (view instanceof ImageView && loadedImage != null) {
                ((ImageView) view).setImageBitmap(loadedImage);
            }
        }
    }

    static class PeopleItemClickListener implements AdapterView.OnItemClickListener {
        private final ActivityPeopleList mList;

        PeopleItemClickListener(ActivityPeopleList list) {
            mList = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts header rows. Example: with one header, position 1 is item 0.
            int index = position;
            ListAdapter adapter = ((ListView) parent).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                index -= ((HeaderViewListAdapter) adapter).getHeadersCount();
            }
            // Header rows and positions past the items map outside the range, and nothing opens.
            if (mList.getDataProvider() != null && index >= 0
                    && index < mList.getDataProvider().getItems().size()) {
                mList.openUser((SpaceUserEntity) mList.getDataProvider().getItems().get(index));
            }
        }
    }

    static class PeopleListItemCallback extends ListDataProvider {
        private final ActivityPeopleList mList;

        PeopleListItemCallback(ActivityPeopleList list) {
            mList = list;
        }

        @Override
        public View getView(int position, Object item, View convertView, ViewGroup parent) {
            return mList.buildUserView((SpaceUserEntity) item, convertView);
        }
    }

    static class PeopleRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final ActivityPeopleList mList;

        PeopleRefreshListener(ActivityPeopleList list) {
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

    /**
     * Reads each page through parseUserList.
     */
    static class PeopleResponseCallback extends DataSourceHandler {
        private final ActivityPeopleList mList;

        PeopleResponseCallback(ActivityPeopleList list) {
            mList = list;
        }

        @Override
        public void parse(List<Object> items, JSONObject json, Class<?> itemType) {
            mList.parseUserList(items, json);
        }

        @Override
        public void onLoaded(boolean success) {
            // Called whether or not the load succeeded; no error toast is shown here.
            mList.onUsersLoaded();
        }
    }
}
