package com.youku.paike.contact;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.group.GroupItem;
import com.youku.paike.group.GroupManager;
import com.youku.paike.main.DropDownPopup;
import com.youku.paike.po.UserInfo;
import com.youku.paike.settings.ApiUrls;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DisplayUtils;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityContact extends BaseActivity {
  String jumpTarget;
  private TextView hiddenView;

  TextView emptyText;
  private Resources resources;
  LinearLayout emptyLayout;
  List<GroupItem> groupList = new ArrayList<GroupItem>();
  DropDownPopup popup;
  RelativeLayout anchorLayout;
  TextView titleText;
  private TextView actionText;
  private RelativeLayout actionLayout;
  private ImageView icon;
  private TextView hintText;
  HttpRequestTask loader;
  PullToRefreshListView pullRefreshList;
  private ListView listView;
  BaseAdapter adapter;
  ProgressBar progressBar;
  List<Object> contactList = new ArrayList<Object>();
  boolean allTab = true;
  boolean firstLoad = true;
  int currentTab = 0;
  private ArrayList<Integer> selectedItems = new ArrayList<Integer>();
  SparseBooleanArray checkedItems = new SparseBooleanArray();
  ContactManager contactManager;
  LayoutInflater layoutInflater;
  int contactType = -1;





  private static String buildMentionText(ArrayList<UserInfo> names) {
    StringBuffer mentionText = new StringBuffer();
    for (int i = 0; i < names.size(); i++) {
      mentionText.append("@" + names.get(i).getUsername() + " ");
    }
    return mentionText.toString();
  }

  /**
   * Reads the locally stored contacts. With emptyAlert set and nothing stored, it switches to the
   * second popup entry and starts the remote loader. Otherwise an empty result shows the empty
   * layout.
   */
  private void loadContacts(boolean emptyAlert) {
    contactList = contactManager.getContacts(UserSession.getUserId());
    if (contactList.size() <= 0) {
      if (emptyAlert) {
        // loader must exist before this runs; initView creates it just before the first call.
        loader.start();
        popup.select(1);
        titleText.setText(2131493480);
      } else {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(2131493519);
      }
    } else {
      emptyLayout.setVisibility(View.GONE);
      adapter.notifyDataSetChanged();
    }
  }

  // 根据选中的分组切换列表内容
  static void onGroupSelected(ActivityContact contact, int position) {
    // Checked positions are indexes into the current list, so they are cleared whenever the list
    // source changes.
    contact.checkedItems.clear();
    if (position == 0) {
      contact.allTab = true;
      contact.titleText.setText(2131493191);
      // Position 0 is the local list, position 1 loads the user's own URL, and higher positions
      // are entries of groupList, whose first two items are the fixed ones added in initView.
      contact.loadContacts(false);
    } else if (position == 1) {
      contact.allTab = false;
      contact.titleText.setText(2131493480);
      String url = ApiUrls.getUserUrl(UserSession.getUserId());
      contact.loader.setUrl(url);
      contact.loader.reload();
    } else {
      contact.allTab = false;
      GroupItem groupItem = contact.groupList.get(position);
      String url = ApiUrls.getGroupUrl(UserSession.getUserId(), groupItem.id);
      contact.titleText.setText(groupItem.name);
      contact.loader.setUrl(url);
      contact.loader.reload();
    }
  }

  static void refresh(ActivityContact contact) {
    // The all tab is read locally, so the refresh spinner is stopped at once. Other tabs leave
    // that to the loader's callback.
    if (contact.allTab) {
      contact.loadContacts(false);
      contact.pullRefreshList.onRefreshComplete();
    } else {
      contact.loader.reload();
    }
  }

  static void showGroupPopup(ActivityContact contact) {
    contact.popup.showAsDropDown(contact.anchorLayout, DisplayUtils.dip2px(7.0F), 0);
  }

  // 把选中的联系人拼成 @ 文本返回给调用方
  static void finishWithSelection(ActivityContact contact) {
    // With nothing checked, the activity closes without setting a result.
    if (contact.checkedItems.size() <= 0) {
      contact.finish();
      return;
    }
    ArrayList<UserInfo> selected = new ArrayList<UserInfo>();
    for (int i = 0; i < contact.contactList.size(); i++) {
      if (contact.checkedItems.get(i)) {
        selected.add((UserInfo) contact.contactList.get(i));
      }
    }
    // The chosen users are saved before the result text is built.
    contact.contactManager.saveContacts(selected);
    contact.checkedItems.clear();
    Intent intent = new Intent();
    intent.putExtra("contact_list_string", buildMentionText(selected));
    // The caller gets result code 1010 and the "@" text under "contact_list_string".
    contact.setResult(1010, intent);
    contact.finish();
  }

  final View.OnClickListener clickListener = new ContactClickListener(this);


  final AdapterView.OnItemClickListener itemClickListener = new ContactItemClickListener(this);



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // These fields are set before super.onCreate, so anything the base class runs from there
    // already sees contactType, jumpTarget and contactManager.
    setContentView(2130903073);
    contactType =
        getIntent().getIntExtra("CONTACT_TYPE_KEY", -1);
    jumpTarget = getIntent().getStringExtra("Activity_Contact_Target_JUMP_TO");
    resources = getResources();
    layoutInflater = getLayoutInflater();
    contactManager = new ContactManager(getApplicationContext());
    // Paired with contactManager.stop() in onDestroy.
    contactManager.start();
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initView() {
    hiddenView = findTextViewById(R.id.hidden_count);
    hiddenView.setVisibility(View.GONE);

    anchorLayout = (RelativeLayout) findViewById(R.id.anchor_layout);
    titleText = (TextView) findViewById(R.id.title_label);

    actionText = (TextView) findViewById(R.id.action_text);

    actionLayout = findRelativeLayoutById(R.id.header_layout);
    icon = (ImageView) findViewById(R.id.title_icon);
    hintText = (TextView) findViewById(R.id.title_hint);
    icon.setVisibility(View.VISIBLE);

    titleText.setText(2131493191);
    // contactType 1 hides the header action, so clickListener is not attached to it.
    if (contactType == 1) {
      actionLayout.setVisibility(View.GONE);
    } else {
      actionText.setText(2131493323);
      actionLayout.setOnClickListener(clickListener);
    }
    titleText.setOnClickListener(clickListener);

    // The first two entries are fixed: the "all" item with no id, then the item with id -9999.
    // onGroupSelected handles positions 0 and 1 on their own, so this order must stay.
    groupList.clear();
    GroupItem groupItem = new GroupItem();
    groupItem.name = resources.getString(2131493191);
    groupList.add(groupItem);
    groupItem = new GroupItem();
    groupItem.name = resources.getString(2131493480);
    groupItem.id = String.valueOf(-9999);
    groupList.add(groupItem);

    final String userId = UserSession.getUserId();

    final GroupManager groupMgr = GroupManager.getInstance();

    groupMgr.loadGroups(userId, new ContactGroupCallback(this));
    popup = new DropDownPopup(this, groupList);
    popup.setPopupListener(new ContactPopupListener(this));

    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
    emptyText = (TextView) findViewById(R.id.empty_text);
    pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    pullRefreshList.setEmptyView(emptyLayout, emptyLayout.getLayoutParams());
    pullRefreshList.setOnRefreshListener(new ContactRefreshListener(this));

    listView = pullRefreshList.getRefreshableView();
    adapter = new ContactAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(itemClickListener);

    // The loader starts on the user URL, the same one position 1 uses. loadContacts(true) only
    // starts it when no local contacts exist.
    String url = ApiUrls.getUserUrl(UserSession.getUserId());
    loader = new HttpRequestTask(url, new ContactLoadCallback(this));
    loadContacts(true);
  }

  @Override
  protected void onDestroy() {
    contactManager.stop();
    super.onDestroy();
  }
}
