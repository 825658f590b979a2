package com.youku.paike.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.JsonUtils;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.widget.ScrollGridView;
import com.youku.paike.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * Shows third-party friend sources (Sina, Tencent, contacts) above the groups of recommended users
 * returned by the server.
 */
public class ActivityAddFriend extends BaseActivity {

    HttpRequestTask requestTask;

    PullToRefreshScrollView refreshScrollView;

    private ScrollView scrollView;

    private LinearLayout container;

    ArrayList<FriendGroup> groups = new ArrayList<FriendGroup>();

    GroupDataSource groupDataSource = new DefaultGroupDataSource();

    private final int dialogSinaUnique = 101;

    private final int dialogTencentUnique = 102;

    private final int dialogSinaBind = 103;

    private final int dialogTencentBind = 104;

    Handler handler = new AddFriendHandler(this);

    // Fills the group list from the "results" array of the recommendation response.
    static void parseGroups(ActivityAddFriend friend, org.b.c json) {
        // The list is cleared first, so each response replaces the groups instead of appending to
        // them. If parsing fails partway, groups added before the failure are kept and the group
        // being built is dropped.
        friend.groups.clear();
        try {
            org.b.a_2 results = json.e("results");
            for (int i = 0; i < results.a(); i++) {
                org.b.c groupJson = results.c(i);
                FriendGroup group = new FriendGroup(friend);
                group.catId = JsonUtils.getString(groupJson, "cat_id");
                group.title = JsonUtils.getString(groupJson, "title");
                org.b.a_2 users = groupJson.e("users");
                for (int j = 0; j < users.a(); j++) {
                    org.b.c userJson = users.c(j);
                    FriendUser user = new FriendUser(friend);
                    user.uid = JsonUtils.getString(userJson, "uid");
                    user.nickname = JsonUtils.getString(userJson, "nickname");
                    user.isFollowing = JsonUtils.getFlag(userJson, "is_following");
                    user.isFollower = JsonUtils.getFlag(userJson, "is_follower");
                    // The avatar URL is the "big" entry of the nested "avatar" object.
                    user.avatar = JsonUtils.getString(JsonUtils.getObject(userJson, "avatar"), "big");
                    group.users.add(user);
                }
                friend.groups.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void requestRecommendUsers() {
        // The task is built only once and restarted on every call. Its URL keeps the uid read at
        // the first call, even if the session changes later.
        if (requestTask == null) {
            String uid = UserSession.getUid();
            String recommendUrl = ApiConfig.BASE_URL + "v1/common/recommend/users?uid=" + uid;
            RecommendCallback callback = new RecommendCallback(this);
            requestTask = new HttpRequestTask(recommendUrl, callback);
        }
        requestTask.start();
    }

    final void refreshContent() {
        // Rebuilds everything from scratch: the source menu at index 0, then one section per group
        // in list order.
        this.container.removeAllViews();
        View menuLayout = LayoutInflater.from(this).inflate(R.layout.widget_friend_menu, null);
        View sinaItem = menuLayout.findViewById(R.id.friend_sina);
        ImageView sina = (ImageView) menuLayout.findViewById(R.id.friend_sina_icon);
        // These tags let onResume find the icons again and update their images without keeping
        // references to them.
        sina.setTag("TAG_SINA");
        // The icon is shown in colour only when the user is logged in and the account is bound;
        // otherwise it is grey.
        if (UserSession.isLoggedIn() && UserSession.isSinaBound()) {
            sina.setImageResource(R.drawable.img_follow_sina);
        } else {
            sina.setImageResource(R.drawable.img_follow_sina_gray);
        }
        View tencentItem = menuLayout.findViewById(R.id.friend_tencent);
        ImageView tencent = (ImageView) menuLayout.findViewById(R.id.friend_tencent_icon);
        tencent.setTag("TAG_TENCENT");
        if (UserSession.isLoggedIn() && UserSession.isTencentBound()) {
            tencent.setImageResource(R.drawable.img_follow_tencent);
        } else {
            tencent.setImageResource(R.drawable.img_follow_tencent_gray);
        }
        View contactsItem = menuLayout.findViewById(R.id.friend_contacts);
        sinaItem.setOnClickListener(new SinaClickListener(this));
        tencentItem.setOnClickListener(new TencentClickListener(this));
        contactsItem.setOnClickListener(new ThirdPartyClickListener(this));

        container.addView(menuLayout, 0);

        for (FriendGroup group : groups) {
            View groupLayout = LayoutInflater.from(this).inflate(R.layout.item_friend_contacts, null);
            TextView groupTitle = (TextView) groupLayout.findViewById(R.id.contact_title);
            View contactMore = groupLayout.findViewById(R.id.contact_more);
            ScrollGridView groupGrid = (ScrollGridView) groupLayout
                    .findViewById(R.id.contact_content);

            groupTitle.setText(group.title);
            contactMore.setOnClickListener(new GroupClickListener(this, group));

            groupGrid.setAdapter(new FriendAdapter(this, group.users));
            container.addView(groupLayout);
        }

        // The scroll is posted rather than run directly, so it runs after this method returns and
        // the new views have been added.
        refreshScrollView.post(new ScrollPostRunnable(this));

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_add_friend);

        ((TextView) findViewById(R.id.main_topbar_title)).setText(R.string.follow_add_friend);
        findViewById(R.id.topbar_home).setVisibility(View.GONE);
        findViewById(R.id.topbar_text).setVisibility(View.GONE);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.friend_scroll_view);
        refreshScrollView.setOnRefreshListener(new AddFriendRefreshListener(this));
        scrollView = (ScrollView) refreshScrollView.getRefreshableView();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The container is inflated without a parent and becomes the scroll view's only child. A
        // ScrollView holds a single child, so any existing children are removed first.
        container = (LinearLayout) inflater.inflate(R.layout.item_friend_container, null);

        container.removeAllViews();
        scrollView.removeAllViews();
        scrollView.addView(container);

        // The source menu is shown at once from session state. Groups are added when the
        // recommendation response arrives.
        refreshContent();
        requestRecommendUsers();

        // The refreshing indicator is shown only when a network is available.
        if (Youku.isNetworkAvailable) {
            refreshScrollView.setRefreshing();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;

        switch (id) {
            case dialogSinaUnique:
                dialog = DialogUtils.createBuilder((Context) this)
                        .setTitle(R.string.dialog_title_normal)
                        .setMessage(R.string.dialog_msg_friend_source_sina_unique)
                        .setPositiveButton(R.string.ok, new Dialog101PositiveListener(this))
                        .setNegativeButton(R.string.cancel, new Dialog101NegativeListener(this))
                        .create();
                break;
            case dialogTencentUnique:
                dialog = DialogUtils.createBuilder((Context) this)
                        .setTitle(R.string.dialog_title_normal)
                        .setMessage(R.string.dialog_msg_friend_source_tencent_unique)
                        .setPositiveButton(R.string.ok, new Dialog102PositiveListener(this))
                        .setNegativeButton(R.string.cancel, new Dialog102NegativeListener(this))
                        .create();
                break;
            case dialogSinaBind:
                dialog = DialogUtils.createBuilder((Context) this)
                        .setTitle(R.string.dialog_title_normal)
                        .setMessage(R.string.dialog_msg_friend_source_sina_bind)
                        .setPositiveButton(R.string.ok, new Dialog103PositiveListener(this))
                        .setNegativeButton(R.string.cancel, new Dialog103NegativeListener(this))
                        .create();
                break;
            case dialogTencentBind:
                dialog = DialogUtils.createBuilder((Context) this)
                        .setTitle(R.string.dialog_title_normal)
                        .setMessage(R.string.dialog_msg_friend_source_tencent_bind)
                        .setPositiveButton(R.string.ok, new Dialog104PositiveListener(this))
                        .setNegativeButton(R.string.cancel, new Dialog104NegativeListener(this))
                        .create();
                break;

        }
        return dialog;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(this, UserSession.getUid());
    }

    @Override
    protected void onResume() {
        super.onResume();

        Analytics.onPageResume(this, "relation", UserSession.getUid());

        // Binding state is read again on every resume, since it can change while this screen is
        // hidden. Any failure while looking up the tagged icons is only logged.
        try {
            if (UserSession.isLoggedIn() && UserSession.isSinaBound()) {
                ((ImageView) this.getContentView().findViewWithTag("TAG_SINA"))
                        .setImageResource(R.drawable.img_follow_sina);
            } else {
                ((ImageView) this.getContentView().findViewWithTag("TAG_SINA"))
                        .setImageResource(R.drawable.img_follow_sina_gray);
            }
            if (UserSession.isLoggedIn() && UserSession.isTencentBound()) {
                ((ImageView) this.getContentView().findViewWithTag("TAG_TENCENT"))
                        .setImageResource(R.drawable.img_follow_tencent);
            } else {
                ((ImageView) this.getContentView().findViewWithTag("TAG_TENCENT"))
                        .setImageResource(R.drawable.img_follow_tencent_gray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
