package com.youku.paike.contact;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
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
import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;
import com.youku.paike.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        titleText.setText(R.string.act_contact_all_friends);
      } else {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.act_contact_empty);
        adapter.notifyDataSetChanged();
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
      contact.titleText.setText(R.string.act_contact_recent);
      // Position 0 is the local list, position 1 loads the user's own URL, and higher positions
      // are entries of groupList, whose first two items are the fixed ones added in initView.
      contact.loadContacts(false);
    } else if (position == 1) {
      contact.allTab = false;
      contact.titleText.setText(R.string.act_contact_all_friends);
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
    if (contact.checkedItems.indexOfValue(true) < 0) {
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
    setContentView(R.layout.act_user_list);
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

    titleText.setText(R.string.act_contact_recent);
    // contactType 1 hides the header action, so clickListener is not attached to it.
    if (contactType == 1) {
      actionLayout.setVisibility(View.GONE);
    } else {
      actionText.setText(R.string.act_done);
      actionLayout.setOnClickListener(clickListener);
    }
    titleText.setOnClickListener(clickListener);

    // The first two entries are fixed: the "all" item with no id, then the item with id -9999.
    // onGroupSelected handles positions 0 and 1 on their own, so this order must stay.
    groupList.clear();
    GroupItem groupItem = new GroupItem();
    groupItem.name = resources.getString(R.string.act_contact_recent);
    groupList.add(groupItem);
    groupItem = new GroupItem();
    groupItem.name = resources.getString(R.string.act_contact_all_friends);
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

  /**
   * Users of a friends response ("results"): uid, nickname, avatar.
   */
  static List<Object> parseUsers(JSONObject json) {
    List<Object> users = new ArrayList<Object>();
    JSONArray results = json.optJSONArray("results");
    for (int i = 0; results != null && i < results.length(); i++) {
      JSONObject item = results.optJSONObject(i);
      if (item == null) {
        continue;
      }
      UserInfo user = new UserInfo();
      user.uid = item.optString("uid");
      user.name = item.optString("nickname", item.optString("username"));
      JSONObject avatar = item.optJSONObject("avatar");
      user.avatarUrl = avatar != null ? avatar.optString("big") : item.optString("avatar");
      user.is_friend = item.optBoolean("is_following", true);
      users.add(user);
    }
    return users;
  }

  /**
   * A friends list has arrived (or failed): it replaces the shown one.
   */
  final void onContactsLoaded(HttpRequestTask task) {
    pullRefreshList.onRefreshComplete();
    progressBar.setVisibility(View.GONE);
    checkedItems.clear();
    if (task.isSuccess() && task.hasJson()) {
      contactList = parseUsers(task.getJson());
    }
    emptyLayout.setVisibility(contactList.isEmpty() ? View.VISIBLE : View.GONE);
    if (contactList.isEmpty()) {
      emptyText.setText(R.string.act_contact_empty);
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * A row was tapped. With contactType 1 the user is chosen at once: the jump target opens with
   * this screen's extras and the user, or the caller gets the "@" text. Otherwise the row's check
   * mark toggles.
   */
  final void onContactClicked(int index) {
    if (index < 0 || index >= contactList.size()) {
      return;
    }
    UserInfo user = (UserInfo) contactList.get(index);
    if (contactType == 1) {
      ArrayList<UserInfo> selected = new ArrayList<UserInfo>();
      selected.add(user);
      contactManager.saveContacts(selected);
      if (jumpTarget != null && jumpTarget.length() > 0) {
        Intent intent = new Intent();
        intent.setClassName(this, jumpTarget);
        if (getIntent().getExtras() != null) {
          intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("cuid", user.getUserid());
        intent.putExtra("username", user.getUsername());
        startActivity(intent);
      } else {
        Intent intent = new Intent();
        intent.putExtra("contact_list_string", buildMentionText(selected));
        setResult(1010, intent);
      }
      finish();
      return;
    }
    checkedItems.put(index, !checkedItems.get(index));
    adapter.notifyDataSetChanged();
  }

  /**
   * The fixed first two entries stay; the user's groups follow them.
   */
  final void setGroups(List<GroupItem> groups) {
    while (groupList.size() > 2) {
      groupList.remove(groupList.size() - 1);
    }
    groupList.addAll(groups);
  }

  /**
   * The contacts chosen before, newest first, kept per user in the app's preferences between
   * start() and stop().
   */
  static class ContactManager {
    private static final int MAX_CONTACTS = 50;

    private final Context mContext;
    private SharedPreferences mPrefs;

    ContactManager(Context context) {
      mContext = context;
    }

    void start() {
      mPrefs = mContext.getSharedPreferences("recent_contacts", Context.MODE_PRIVATE);
    }

    void stop() {
      mPrefs = null;
    }

    List<Object> getContacts(String userId) {
      List<Object> contacts = new ArrayList<Object>();
      if (mPrefs == null) {
        return contacts;
      }
      try {
        JSONArray saved = new JSONArray(mPrefs.getString("contacts_" + userId, "[]"));
        for (int i = 0; i < saved.length(); i++) {
          JSONObject item = saved.getJSONObject(i);
          UserInfo user = new UserInfo();
          user.uid = item.optString("uid");
          user.name = item.optString("name");
          user.avatarUrl = item.optString("avatar");
          contacts.add(user);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return contacts;
    }

    void saveContacts(ArrayList<UserInfo> users) {
      if (mPrefs == null) {
        return;
      }
      String userId = UserSession.getUserId();
      List<Object> contacts = getContacts(userId);
      JSONArray saved = new JSONArray();
      try {
        for (UserInfo user : users) {
          saved.put(new JSONObject().put("uid", user.uid).put("name", user.name).put("avatar", user.avatarUrl));
        }
        for (Object old : contacts) {
          UserInfo user = (UserInfo) old;
          boolean chosenNow = false;
          for (UserInfo chosen : users) {
            chosenNow |= chosen.uid != null && chosen.uid.equals(user.uid);
          }
          if (!chosenNow && saved.length() < MAX_CONTACTS) {
            saved.put(new JSONObject().put("uid", user.uid).put("name", user.name).put("avatar", user.avatarUrl));
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      mPrefs.edit().putString("contacts_" + userId, saved.toString()).commit();
    }
  }

  /**
   * One row per contact: the name and, unless a single user is picked, a check box.
   */
  static class ContactAdapter extends BaseAdapter {
    private final ActivityContact mContact;

    ContactAdapter(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public int getCount() {
      return mContact.contactList.size();
    }

    @Override
    public Object getItem(int position) {
      return mContact.contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      LinearLayout row = (LinearLayout) convertView;
      if (row == null) {
        row = new LinearLayout(mContact);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DisplayUtils.dip2px(12.0F);
        row.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(mContact);
        name.setTextColor(0xff000000);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        CheckBox check = new CheckBox(mContact);
        check.setFocusable(false);
        check.setClickable(false);
        row.addView(check);
      }
      UserInfo user = (UserInfo) mContact.contactList.get(position);
      ((TextView) row.getChildAt(0)).setText(user.getUsername());
      CheckBox check = (CheckBox) row.getChildAt(1);
      check.setVisibility(mContact.contactType == 1 ? View.GONE : View.VISIBLE);
      check.setChecked(mContact.checkedItems.get(position));
      return row;
    }
  }

  /**
   * The title opens the group menu; the header's action returns the checked users.
   */
  static class ContactClickListener implements View.OnClickListener {
    private final ActivityContact mContact;

    ContactClickListener(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.title_label) {
        showGroupPopup(mContact);
      } else {
        finishWithSelection(mContact);
      }
    }
  }

  static class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final ActivityContact mContact;

    ContactItemClickListener(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      int index = position;
      ListAdapter listAdapter = ((ListView) parent).getAdapter();
      if (listAdapter instanceof HeaderViewListAdapter) {
        index -= ((HeaderViewListAdapter) listAdapter).getHeadersCount();
      }
      mContact.onContactClicked(index);
    }
  }

  static class ContactGroupCallback extends GroupManager.GroupCallback {
    private final ActivityContact mContact;

    ContactGroupCallback(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onGroupsLoaded(List<GroupItem> groups) {
      mContact.setGroups(groups);
    }
  }

  static class ContactLoadCallback extends HttpRequestTask.RequestListener {
    private final ActivityContact mContact;

    ContactLoadCallback(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onResponse(String response, Exception exception) {
      if (!mContact.isFinishing()) {
        mContact.onContactsLoaded(getTask());
      }
    }
  }

  static class ContactPopupListener implements DropDownPopup.PopupListener {
    private final ActivityContact mContact;

    ContactPopupListener(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onItemSelected(int position) {
      onGroupSelected(mContact, position);
    }
  }

  static class ContactRefreshListener implements PullToRefreshBase.OnRefreshListener {
    private final ActivityContact mContact;

    ContactRefreshListener(ActivityContact contact) {
      mContact = contact;
    }

    @Override
    public void onRefresh() {
      refresh(mContact);
    }
  }
}
