package com.youku.paike.contact;

import com.youku.paike.main.space.ActivitySecondSpace;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.events.FriendChangedEvent;
import com.youku.paike.group.DefaultGroupDataSource;
import com.youku.paike.group.GroupDataSource;
import com.youku.paike.group.GroupItem;
import com.youku.paike.group.GroupManager;
import com.youku.paike.group.ui.ActivityEditGroup;
import com.youku.paike.main.DropDownPopup;
import com.youku.paike.main.space.UserRemovedEvent;
import com.youku.paike.po.PeopleChannel;
import com.youku.paike.po.UserInfo;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DisplayUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserList extends BaseListActivity {

  View emptyView;
  TextView emptyText;

  public static boolean isActive = false;

  RelativeLayout anchorLayout;
  private RelativeLayout headerLayout;
  TextView titleLabel;
  private TextView actionText;
  private ImageView icon;
  private TextView hintText;
  DropDownPopup popup;
  TextView countText;
  private ListView listView;

  int type;
  String uid;
  private String name;
  private String receiverName;
  boolean allSelected = true;
  String categoryName = "";
  private boolean popupShown = false;
  private String catId;
  private final int requestCode = 101;

  PullToRefreshListView pullRefreshList;


  BroadcastReceiver receiver;


  private TextView titleText;


  ProgressBar progressBar;
  Resources resources;

  private static boolean isRefreshing = false;

  private int page = 1;
  private boolean loading = false;

  List<GroupItem> groups = new ArrayList<GroupItem>();

  int count = 0;
  int offset = 0;

  private PeopleChannel peopleChannel;

  GroupDataSource groupSource = new DefaultGroupDataSource();

  final AdapterView.OnItemClickListener itemClickListener = new UserListItemClickListener(this);

  final View.OnClickListener clickListener = new UserListClickListener(this);


  // 根据选中的分组切换列表内容
  static void onGroupSelected(ActivityUserList list, int position) {
    // Resets the count so the header number starts over for the new list.
    list.count = 0;
    // Position 0 is the "all" entry and any other position indexes groups. createAllGroupItem
    // builds an entry with no id for that first slot.
    if (position == 0) {
      list.allSelected = true;
      list.titleLabel.setText(R.string.act_user_all);
      String url = ApiUrls.getUserUrl(list.uid);
      list.getDataProvider().setUrl(url);
      list.getDataProvider().reload();
    } else {
      list.allSelected = false;
      GroupItem groupItem = list.groups.get(position);
      String url = ApiUrls.getGroupUrl(list.uid, groupItem.id);
      list.titleLabel.setText(groupItem.name);
      list.getDataProvider().setUrl(url);
      list.getDataProvider().reload();
    }
  }

  static GroupItem createAllGroupItem(ActivityUserList list) {
    GroupItem groupItem = new GroupItem();
    groupItem.name = list.resources.getString(R.string.act_user_all);
    return groupItem;
  }

  static void showGroupPopup(ActivityUserList list) {
    list.popup.showAsDropDown(list.anchorLayout, DisplayUtils.dip2px(7.0F), 0);
  }

  final void reloadGroups() {
    // The list is emptied before loading, and UserListGroupCallback gets the result. This runs in
    // initView and again on every onResume.
    groups.clear();
    final String userId = UserSession.getUserId();

    final GroupManager groupMgr = GroupManager.getInstance();

    groupMgr.loadGroups(userId, new UserListGroupCallback(this));
  }

  static void openEditGroup(ActivityUserList list) {
    Intent intent = new Intent();
    intent.setClass(list, ActivityEditGroup.class);
    list.startActivity(intent);
  }

  // 更新人数显示，列表为空时显示空视图
  static void updateCount(ActivityUserList list) {
    // Shows count through DisplayUtils.formatCount, followed by a string resource.
    list.countText.setText(DisplayUtils.formatCount(list.count) + list.resources.getString(R.string.act_user_count_unit));
    if (list.getDataProvider().getItems().size() > 0) {
      list.emptyView.setVisibility(View.INVISIBLE);
    } else {
      list.emptyView.setVisibility(View.VISIBLE);
      // Types 0 and 2 share one empty text and types 1 and 3 share another. Other types keep
      // whatever text is already shown.
      if (list.type != 0 && list.type != 2) {
        if (list.type != 1 && list.type != 3) {
          int listType = list.type;
        } else {
          list.emptyText.setText(R.string.act_user_followers);
        }
      } else {
        list.emptyText.setText(R.string.act_user_following);
      }
    }
  }


  @Override
  public final void initListView() {
    bindListView(listView, new UserListRefreshCallback(this));
  }

  @Override
  public final void initDataSource() {
    // url stays null for types outside 0 to 4.
    String url = null;
    if (type == 0) {
      url = ApiUrls.getUserUrl(uid);
    } else if (type == 2) {
      // Here "page" is the page size, sent as pz=50. The URL ends with an open pg= for the page
      // number, e.g. base + "user/42/friends?pz=50&pg=".
      final int page = 50;
      final String userId = uid;
      final StringBuilder sb = new StringBuilder();
      sb.append(ApiConfig.baseUrl).append("user/").append(userId).append("/")
          .append("friends?pz=").append(page).append("&pg=");
      url = sb.toString();
    } else if (type == 1) {
      final int page = 50;
      final StringBuilder sb = new StringBuilder();
      // Type 1 has no user id in the path, unlike types 2 and 3.
      sb.append(ApiConfig.baseUrl).append("user/followers?pz=").append(page).append("&pg=");
      url = sb.toString();
    } else if (type == 3) {
      final int page = 50;
      final String userId = uid;
      final StringBuilder sb = new StringBuilder();
      sb.append(ApiConfig.baseUrl).append("user/").append(userId).append("/")
          .append("followers?pz=").append(page).append("&pg=");
      url = sb.toString();
    } else if (type == 4) {
      String catId = this.catId;
      String uid = UserSession.getUserId();
      final StringBuilder sb = new StringBuilder();
      // Type 4 uses the cat_id extra and the signed-in user's id, not the uid extra. It has a
      // fixed size of 20 and no pg parameter.
      sb.append(ApiConfig.baseUrl).append("v1/common/advise_users/").append(catId)
          .append("?uid=").append(uid).append("&pz=20");

      url = sb.toString();
    }
    setDataSource(url, new UserListLoadCallback(this));
  }

  @Override
  public void initView() {
    setContentView(R.layout.act_user_list);
    final Intent intent = getIntent();
    // Without extras, type stays 0 and uid stays null.
    if (intent != null && intent.getExtras() != null) {
      final Bundle extras = intent.getExtras();
      type = extras.getInt("type");
      uid = extras.getString("uid");
      name = extras.getString("name");
      receiverName = extras.getString("receiver");
      catId = extras.getString("cat_id");
    }

    // Only warns; setup goes on without a network.
    if (!Youku.networkAvailable) {
      Youku.showToast(R.string.act_no_network);
    }
    resources = getResources();
    peopleChannel = new PeopleChannel();
    UserSession.load();

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    titleText = (TextView) findViewById(R.id.title_text);
    // Types 0 and 2 share the same title text, matching the split in updateCount.
    if (type == 0 || type == 2) {
      titleText.setText(R.string.act_user_following);
    } else {
      titleText.setText(R.string.act_user_followers);
    }

    emptyView = findViewById(R.id.empty_layout);
    emptyText = (TextView) emptyView.findViewById(R.id.empty_text);

    anchorLayout = (RelativeLayout) findViewById(R.id.anchor_layout);

    headerLayout = findRelativeLayoutById(R.id.header_layout);
    titleLabel = (TextView) findViewById(R.id.title_label);
    actionText = (TextView) findViewById(R.id.action_text);

    icon = (ImageView) findViewById(R.id.title_icon);
    hintText = (TextView) findViewById(R.id.title_hint);


    // Only type 0 shows the icon and attaches clickListener to the title and header. Types 1 to 4
    // hide the hint and the action text.
    switch (type) {
      case 0:
        icon.setVisibility(View.VISIBLE);
        titleLabel.setText(R.string.act_user_all);
        actionText.setText(R.string.act_user_edit_groups);
        titleLabel.setOnClickListener(clickListener);
        headerLayout.setOnClickListener(clickListener);

        break;
      case 1:
        hintText.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        titleLabel.setText(R.string.act_user_my_followers);
        break;
      case 2:
        hintText.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        titleLabel.setText(name + resources.getString(R.string.act_user_of)
            + resources.getString(R.string.act_user_follow_word));
        break;
      case 3:
        hintText.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        titleLabel.setText(name + resources.getString(R.string.act_user_of)
            + resources.getString(R.string.act_user_fans_word));
        break;
      case 4:
        hintText.setVisibility(View.GONE);
        actionText.setVisibility(View.GONE);
        titleLabel.setText(categoryName);
        break;
    }

    // Groups are requested before the popup is built on the same list object.
    reloadGroups();
    popup = new DropDownPopup(this, groups);
    popup.setPopupListener(new UserListPopupListener(this));

    countText = (TextView) findViewById(R.id.hidden_count);

    pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    listView = pullRefreshList.getRefreshableView();
    listView.setOnItemClickListener(itemClickListener);

    pullRefreshList.setEmptyView(emptyView, emptyView.getLayoutParams());
    pullRefreshList.setOnRefreshListener(new UserListRefreshListener(this));
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate.
    enableEventListening();

    // 调用父类是方法
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // receiver is only unregistered when it was set.
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
  }

  /**
   * 属性修改事件
   */
  public void onEvent(FriendChangedEvent event) {
    // Every matching row is updated, and the list is notified after each match.
    String userId = event.userId;
    boolean isFriend = event.isFriend;
    if (getDataProvider().getItems().size() > 0) {
      for (int i = 0; i < getDataProvider().getItems().size(); i++) {
        if (userId.equals(((UserInfo) getDataProvider().getItems().get(i)).getUserid())) {
          ((UserInfo) getDataProvider().getItems().get(i)).setFriend(isFriend);
          ((UserInfo) getDataProvider().getItems().get(i)).setFetching(false);
          getController().notifyDataSetChanged();
        }
      }
    }
  }

  /**
   * 收到这个事件时，取消该用户的好友状态并刷新列表
   */
  public void onEvent(UserRemovedEvent event) {
    final String userId = event.getUserId();
    // Stops at the first matching user, so only one row is changed.
    for (UserInfo user : (List<UserInfo>) (List) getDataProvider().getItems()) {
      if (TextUtils.equals(userId, user.getUserid())) {
        user.setFriend(false);
        getAdapter().notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Closes an open popup when the activity pauses.
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Groups are fetched again on every resume, not only on first creation.
    reloadGroups();
    if (peopleChannel.peopleList.size() > 0) {
      getController().notifyDataSetChanged();
    }
  }

  /**
   * Opens the space of the user in that row.
   */
  final void openUser(int index) {
    if (getDataProvider() == null || index < 0 || index >= getDataProvider().getItems().size()) {
      return;
    }
    UserInfo user = (UserInfo) getDataProvider().getItems().get(index);
    Intent intent = new Intent(this, ActivitySecondSpace.class);
    intent.putExtra("uid", user.getUserid());
    intent.putExtra("name", user.getUsername());
    startActivity(intent);
  }

  /**
   * The "all" entry first, then the user's groups.
   */
  final void setGroups(List<GroupItem> loaded) {
    groups.clear();
    groups.add(createAllGroupItem(this));
    groups.addAll(loaded);
  }

  /**
   * A page has been loaded (or failed): the pull header and spinner go, the count is shown.
   */
  final void onUsersLoaded() {
    pullRefreshList.onRefreshComplete();
    progressBar.setVisibility(View.GONE);
    updateCount(this);
  }

  /**
   * The title opens the group menu; the header opens the group editor.
   */
  static class UserListClickListener implements View.OnClickListener {
    private final ActivityUserList mList;

    UserListClickListener(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.title_label) {
        showGroupPopup(mList);
      } else {
        openEditGroup(mList);
      }
    }
  }

  static class UserListGroupCallback extends GroupManager.GroupCallback {
    private final ActivityUserList mList;

    UserListGroupCallback(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void onGroupsLoaded(List<GroupItem> loaded) {
      mList.setGroups(loaded);
    }
  }

  static class UserListItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityUserList mList;

    UserListItemClickListener(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      int index = position;
      ListAdapter adapter = ((ListView) parent).getAdapter();
      if (adapter instanceof HeaderViewListAdapter) {
        index -= ((HeaderViewListAdapter) adapter).getHeadersCount();
      }
      mList.openUser(index);
    }
  }

  /**
   * Each page's users become UserInfo rows; the count is the response's total when it has one.
   */
  static class UserListLoadCallback extends DataSourceHandler {
    private final ActivityUserList mList;

    UserListLoadCallback(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void parse(List<Object> items, JSONObject json, Class<?> itemType) {
      List<Object> users = ActivityContact.parseUsers(json);
      items.addAll(users);
      mList.count = json.has("total") ? json.optInt("total") : mList.count + users.size();
    }

    @Override
    public void onLoaded(boolean success) {
      mList.onUsersLoaded();
    }
  }

  static class UserListPopupListener implements DropDownPopup.PopupListener {
    private final ActivityUserList mList;

    UserListPopupListener(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void onItemSelected(int position) {
      onGroupSelected(mList, position);
    }
  }

  /**
   * One row per user: the name, and whether they are followed.
   */
  static class UserListRefreshCallback extends ListDataProvider {
    private final ActivityUserList mList;

    UserListRefreshCallback(ActivityUserList list) {
      mList = list;
    }

    @Override
    public View getView(int position, Object item, View convertView, ViewGroup parent) {
      LinearLayout row = (LinearLayout) convertView;
      if (row == null) {
        row = new LinearLayout(mList);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DisplayUtils.dip2px(12.0F);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(mList);
        name.setTextColor(0xff000000);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView state = new TextView(mList);
        state.setTextColor(0xff888888);
        row.addView(state);
      }
      UserInfo user = (UserInfo) item;
      ((TextView) row.getChildAt(0)).setText(user.getUsername());
      ((TextView) row.getChildAt(1)).setText(user.fetching ? R.string.act_user_following_wait
          : user.is_friend ? R.string.act_user_followed : R.string.act_user_not_followed);
      return row;
    }
  }

  static class UserListRefreshListener implements PullToRefreshBase.OnRefreshListener {
    private final ActivityUserList mList;

    UserListRefreshListener(ActivityUserList list) {
      mList = list;
    }

    @Override
    public void onRefresh() {
      if (mList.getDataProvider() == null) {
        // The first load has not started yet; its end closes the header.
        return;
      }
      if (!mList.getDataProvider().isLoading()) {
        mList.count = 0;
        mList.getDataProvider().reload();
      }
    }
  }
}
