/*
 * Builds the add-friend screen: a menu with three friend sources (two account types and the
 * contacts item), followed by one titled grid for each recommended group. initView puts a
 * LinearLayout container inside the pull-to-refresh scroll view, draws the menu with no groups
 * yet, and starts requestRecommendUsers. RecommendCallback parses "results" into groups and posts
 * MSG_REFRESH, so refreshContent rebuilds the whole container. Source taps check login and binding
 * state in UserSession. Each tap then opens ActivityThirdPartyContactList with a flag, or shows
 * one of four dialogs whose positive buttons start a login. onResume recolors the two account
 * icons, found by tag, so they follow the session after returning from another screen.
 */
package com.youku.paike.activity;

import com.youku.paike.main.space.ActivitySecondSpace;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.framework.ImageOptions;
import com.youku.paike.Activity_Category_Star;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.api.JsonUtils;
import com.youku.paike.contact.ActivityThirdPartyContactList;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;
import com.youku.paike.widget.ScrollGridView;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityAddFriend extends BaseActivity {

    /**
     * Built once and reused while the session uid stays the same; requestRecommendUsers replaces
     * it when the uid changes.
     */
    HttpRequestTask requestTask;

    /**
     * The uid that requestTask's address was built with.
     */
    private String requestUid;

    PullToRefreshScrollView refreshScrollView;

    private ScrollView scrollView;

    private LinearLayout container;

    /**
     * Written by parseGroups and read by refreshContent. Each response clears and refills this
     * same list object.
     */
    ArrayList<FriendGroup> groups = new ArrayList<FriendGroup>();

    GroupDataSource groupDataSource = new DefaultGroupDataSource();

    /**
     * Dialog ids shared by showDialog, onCreateDialog and the negative buttons' dismissDialog
     * calls. The four must stay distinct.
     */
    private final int dialogSinaUnique = 101;

    private final int dialogTencentUnique = 102;

    private final int dialogSinaBind = 103;

    private final int dialogTencentBind = 104;

    /**
     * Lets RecommendCallback ask for refreshContent as a message instead of calling it directly.
     */
    Handler handler = new AddFriendHandler(this);

    // Fills the group list from the "results" array of the recommendation response.
    static void parseGroups(ActivityAddFriend friend, JSONObject json) {
        // The list is cleared first. A missing "results" array leaves no groups, and a failure
        // part way through keeps only the groups completed before it, because each group is added
        // only after all its users parse.
        friend.groups.clear();
        try {
            // getJSONArray throws when the key is missing or is not an array; the catch below logs
            // it.
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject groupJson = results.getJSONObject(i);
                FriendGroup group = new FriendGroup(friend);
                group.catId = JsonUtils.getString(groupJson, "cat_id");
                group.title = JsonUtils.getString(groupJson, "title");
                JSONArray users = groupJson.getJSONArray("users");
                for (int j = 0; j < users.length(); j++) {
                    JSONObject userJson = users.getJSONObject(j);
                    FriendUser user = new FriendUser(friend);
                    user.uid = JsonUtils.getString(userJson, "uid");
                    user.nickname = JsonUtils.getString(userJson, "nickname");
                    user.isFollowing = JsonUtils.getFlag(userJson, "is_following");
                    user.isFollower = JsonUtils.getFlag(userJson, "is_follower");
                    // The avatar address is the "big" entry inside the user's "avatar" object.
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
        // The task is built again whenever the session uid changes, and restarted on every call.
        String uid = UserSession.getUid();
        // TextUtils.equals treats two nulls as equal, so a logged-out session keeps one task.
        // Example: after logging in as another user, uid differs from requestUid, so a new task is
        // built with the new uid. With the same uid, the old task and callback are simply started
        // again.
        if (requestTask == null || !TextUtils.equals(uid, requestUid)) {
            requestUid = uid;
            String recommendUrl = ApiConfig.BASE_URL + "v1/common/recommend/users?uid=" + uid;
            RecommendCallback callback = new RecommendCallback(this);
            requestTask = new HttpRequestTask(recommendUrl, callback);
        }
        requestTask.start();
    }

    final void refreshContent() {
        // Rebuilds from scratch: the menu at index 0, then one inflated layout for each entry of
        // groups, in list order.
        this.container.removeAllViews();
        View menuLayout = LayoutInflater.from(this).inflate(R.layout.widget_friend_menu, null);
        View sinaItem = menuLayout.findViewById(R.id.friend_sina);
        ImageView sina = (ImageView) menuLayout.findViewById(R.id.friend_sina_icon);
        // onResume finds the icon again by this tag, so the tag strings there must match.
        sina.setTag("TAG_SINA");
        // The colored icon is used only when the user is logged in and the account is bound;
        // otherwise the gray one is used.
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
        // The listeners read the session at tap time, so they choose correctly even when the icons
        // are stale.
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
            // Each "more" view gets its own listener, holding the group whose catId it will open.
            contactMore.setOnClickListener(new GroupClickListener(this, group));

            // The adapter gets the group's own users list. A later parseGroups builds new groups,
            // so grids already shown keep their old users until this rebuild replaces them.
            groupGrid.setAdapter(new FriendAdapter(this, group.users));
            container.addView(groupLayout);
        }

        // Posted, so the scroll to the top runs on a later turn of the main loop, after this
        // rebuild has returned.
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
        container = (LinearLayout) inflater.inflate(R.layout.item_friend_container, null);

        // A ScrollView accepts only one direct child, so it is emptied before the container goes
        // in.
        container.removeAllViews();
        scrollView.removeAllViews();
        scrollView.addView(container);

        // The menu is drawn at once, before any recommended groups arrive.
        refreshContent();
        requestRecommendUsers();

        // The pull header is shown only when the network is up; the request above starts either
        // way.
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

        // Each id gets a title, a message and its own positive/negative listener pair. An unknown
        // id returns null.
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

        // If an icon is not found, the NullPointerException from the cast result is caught and
        // logged, and any icon not yet recolored keeps its old image.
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

    /**
     * Opens the friends of a bound account: 289 asks for Sina's, 305 for Tencent's, 0 for the
     * phone's address book. Without a login the login screen comes first.
     */
    final void openFriendSource(int accountFlag) {
        Intent intent = new Intent(this, ActivityThirdPartyContactList.class);
        // The flag goes out as the "account_flag" extra. No login or binding check happens here;
        // the click listeners do that before calling.
        intent.putExtra("account_flag", accountFlag);
        startActivity(intent);
    }

    /**
     * Opens one user's space.
     */
    final void openUser(FriendUser user) {
        Intent intent = new Intent(this, ActivitySecondSpace.class);
        // ActivitySecondSpace receives the user as the "uid" and "name" extras.
        intent.putExtra("uid", user.uid);
        intent.putExtra("name", user.nickname);
        startActivity(intent);
    }

    /**
     * One recommended group: its category id, its title and its users.
     */
    static class FriendGroup {
        String catId;
        String title;
        final ArrayList<FriendUser> users = new ArrayList<FriendUser>();

        FriendGroup(ActivityAddFriend friend) {
        }
    }

    /**
     * One recommended user.
     */
    static class FriendUser {
        String uid;
        String nickname;
        String avatar;
        boolean isFollowing;
        boolean isFollower;

        FriendUser(ActivityAddFriend friend) {
        }
    }

    /**
     * Only MSG_REFRESH is acted on, and not once the activity is finishing.
     */
    static class AddFriendHandler extends Handler {
        static final int MSG_REFRESH = 1;

        private final ActivityAddFriend mFriend;

        AddFriendHandler(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH && !mFriend.isFinishing()) {
                mFriend.refreshContent();
            }
        }
    }

    static class AddFriendRefreshListener implements PullToRefreshBase.OnRefreshListener {
        private final ActivityAddFriend mFriend;

        AddFriendRefreshListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onRefresh() {
            // A pull restarts the kept request task, or a new one if the uid has changed.
            mFriend.requestRecommendUsers();
        }
    }

    /**
     * The recommendation response: its groups replace the shown ones.
     */
    static class RecommendCallback extends HttpRequestTask.RequestListener {
        private final ActivityAddFriend mFriend;

        RecommendCallback(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onResponse(String response, Exception exception) {
            // The header closes on every response, whether it succeeded or failed.
            mFriend.refreshScrollView.onRefreshComplete();
            HttpRequestTask task = getTask();
            // Only a successful JSON response replaces the groups. On failure the shown groups
            // stay, and a toast appears while the network is reported up.
            if (task.isSuccess() && task.hasJson()) {
                parseGroups(mFriend, task.getJson());
                mFriend.handler.sendEmptyMessage(AddFriendHandler.MSG_REFRESH);
            } else if (Youku.isNetworkAvailable) {
                Youku.showToast(R.string.networkerror);
            }
        }
    }

    static class ScrollPostRunnable implements Runnable {
        private final ActivityAddFriend mFriend;

        ScrollPostRunnable(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void run() {
            mFriend.scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Sina's friends need a login (dialog 101) and a bound Sina account (dialog 103).
     */
    static class SinaClickListener implements View.OnClickListener {
        private final ActivityAddFriend mFriend;

        SinaClickListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            // Login is checked before binding. Logged out gives dialog 101 even if bound, logged
            // in but unbound gives 103, and both together open the source with flag 289.
            if (!UserSession.isLoggedIn()) {
                mFriend.showDialog(mFriend.dialogSinaUnique);
            } else if (!UserSession.isSinaBound()) {
                mFriend.showDialog(mFriend.dialogSinaBind);
            } else {
                mFriend.openFriendSource(289);
            }
        }
    }

    /**
     * Tencent's friends need a login (dialog 102) and a bound Tencent account (dialog 104).
     */
    static class TencentClickListener implements View.OnClickListener {
        private final ActivityAddFriend mFriend;

        TencentClickListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            // Same order as the Sina listener, with dialogs 102 and 104 and flag 305.
            if (!UserSession.isLoggedIn()) {
                mFriend.showDialog(mFriend.dialogTencentUnique);
            } else if (!UserSession.isTencentBound()) {
                mFriend.showDialog(mFriend.dialogTencentBind);
            } else {
                mFriend.openFriendSource(305);
            }
        }
    }

    /**
     * The address book's friends need a login.
     */
    static class ThirdPartyClickListener implements View.OnClickListener {
        private final ActivityAddFriend mFriend;

        ThirdPartyClickListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(View v) {
            // Only login is checked. There is no dialog: the login screen starts directly, and a
            // logged-in tap opens the source with flag 0.
            if (!UserSession.isLoggedIn()) {
                LoginHelper.startLogin(mFriend);
            } else {
                mFriend.openFriendSource(0);
            }
        }
    }

    /**
     * "More" of a group opens all users of its category.
     */
    static class GroupClickListener implements View.OnClickListener {
        private final ActivityAddFriend mFriend;
        private final FriendGroup mGroup;

        GroupClickListener(ActivityAddFriend friend, FriendGroup group) {
            mFriend = friend;
            mGroup = group;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mFriend, Activity_Category_Star.class);
            // The group's cat_id becomes the "link" extra that Activity_Category_Star appends to
            // its request address.
            intent.putExtra("link", mGroup.catId);
            mFriend.startActivity(intent);
        }
    }

    /**
     * Logs in with Sina (dialog 101).
     */
    static class Dialog101PositiveListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog101PositiveListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before the login screen starts.
            dialog.dismiss();
            LoginHelper.startLogin(mFriend, AccountType.ACCOUNT_SINA_WEIBO);
        }
    }

    static class Dialog101NegativeListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog101NegativeListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dismissal goes through the dialog id, so the same dialog instance kept by the
            // activity is hidden.
            mFriend.dismissDialog(mFriend.dialogSinaUnique);
        }
    }

    /**
     * Logs in with Tencent (dialog 102).
     */
    static class Dialog102PositiveListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog102PositiveListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            LoginHelper.startLogin(mFriend, AccountType.ACCOUNT_TENCENT_WEIBO);
        }
    }

    static class Dialog102NegativeListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog102NegativeListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mFriend.dismissDialog(mFriend.dialogTencentUnique);
        }
    }

    /**
     * Binds the Sina account (dialog 103).
     */
    static class Dialog103PositiveListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog103PositiveListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Same login call as dialog 101's positive button.
            LoginHelper.startLogin(mFriend, AccountType.ACCOUNT_SINA_WEIBO);
        }
    }

    static class Dialog103NegativeListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog103NegativeListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mFriend.dismissDialog(mFriend.dialogSinaBind);
        }
    }

    /**
     * Binds the Tencent account (dialog 104).
     */
    static class Dialog104PositiveListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog104PositiveListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Same login call as dialog 102's positive button.
            LoginHelper.startLogin(mFriend, AccountType.ACCOUNT_TENCENT_WEIBO);
        }
    }

    static class Dialog104NegativeListener implements DialogInterface.OnClickListener {
        private final ActivityAddFriend mFriend;

        Dialog104NegativeListener(ActivityAddFriend friend) {
            mFriend = friend;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mFriend.dismissDialog(mFriend.dialogTencentBind);
        }
    }

    /**
     * The users of one group in its grid: avatar above nickname; a tap opens the user's space.
     */
    static class FriendAdapter extends BaseAdapter {
        private final ActivityAddFriend mFriend;
        private final List<FriendUser> mUsers;

        FriendAdapter(ActivityAddFriend friend, List<FriendUser> users) {
            mFriend = friend;
            mUsers = users;
        }

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; no stable ids come from the users.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                // The avatar is a 60 dip square, and the nickname below it uses the same width.
                int size = DimenUtils.dipToPx(60.0F);
                cell = new LinearLayout(mFriend);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageView avatar = new ImageView(mFriend);
                avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(avatar, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(mFriend);
                name.setSingleLine(true);
                name.setGravity(Gravity.CENTER);
                name.setTextColor(Color.BLACK);
                cell.addView(name, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A new click listener is set on every bind, so a recycled cell opens the user now at
            // its position.
            final FriendUser user = mUsers.get(position);
            ((TextView) cell.getChildAt(1)).setText(user.nickname);
            ImageLoader.getInstance().displayImage(user.avatar, (ImageView) cell.getChildAt(0),
                    ImageOptions.getDisplayOptions());
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFriend.openUser(user);
                }
            });
            return cell;
        }
    }
}
