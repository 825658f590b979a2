package com.youku.paike.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.utils.DialogUtils;

import java.net.URLEncoder;

public class ActivityInviteWeiboFriend extends BaseActivity {
  View menuAnchor;
  TextView titleText;
  String name;
  int position;
  TextView counterText;
  EditText inputEdit;
  private final int maxLength = 150;
  AccountType accountType;

  // 发送邀请请求，type 1 为新浪微博，4 为腾讯微博
  static void sendInvite(ActivityInviteWeiboFriend friend) {
    // Without a network only a toast is shown and nothing is sent.
    if (!Youku.networkAvailable) {
      Youku.showToast(R.string.act_no_network);
    } else {
      String username = UserSession.getUsername();
      String name = friend.name;
      String content = friend.inputEdit.getText().toString();
      // An account type other than the two checked below keeps -1 and is still sent as type=-1.
      int type = -1;
      StringBuilder params = new StringBuilder();
      if (friend.accountType == AccountType.ACCOUNT_SINA_WEIBO) {
        type = 1;
      } else if (friend.accountType == AccountType.ACCOUNT_TENCENT_WEIBO) {
        type = 4;
      }
      // Each value is URL-encoded with the one-argument URLEncoder.encode, which uses the platform
      // default charset. For example, this gives "username=a&sname=b&content=hi+there&type=1".
      StringBuilder body = params.append("username=" + URLEncoder.encode(username))
          .append("&sname=" + URLEncoder.encode(name)).append("&content=" + URLEncoder.encode(content))
          .append("&type=" + type);
      // The encoded body is passed as the second argument, and InviteResultCallback gets the
      // outcome.
      new HttpRequestTask(ApiConfig.baseUrl + "layout/paike/invite", body.toString(),
          new InviteResultCallback(friend)).start();
    }
  }

  @Override
  public void initView() {
    setContentView(R.layout.act_invite_weibo_friend);
    if (getIntent() != null && getIntent().getExtras() != null) {
      // Any other account_flag_invite value leaves accountType null, which sendInvite turns into
      // type -1.
      if (getIntent().getIntExtra("account_flag_invite", 0) == 4129) { // 新浪微博
        accountType = AccountType.ACCOUNT_SINA_WEIBO;
      } else if (getIntent().getIntExtra("account_flag_invite", 0) == 4145) { // 腾讯微博
        accountType = AccountType.ACCOUNT_TENCENT_WEIBO;
      }
      name = getIntent().getStringExtra("invite_name_flag");
      // -1 when the extra is missing.
      position = getIntent().getIntExtra("invite_position_flag", -1);
    } else {
      finish();
    }

    final TextView textView = (TextView) this.findViewById(R.id.title_label);
    textView.setText(R.string.act_invite_title);
    titleText = (TextView) findViewById(R.id.action_text);
    titleText.setText(R.string.act_invite_send);
    titleText.setOnClickListener(new InviteTitleClickListener(this));


    counterText = findTextViewById(R.id.edit_counter);
    inputEdit = findEditTextById(R.id.edit_content);
    inputEdit.addTextChangedListener(textWatcher);
    // Prefills "@name " followed by a string resource and the current user's name.
    inputEdit.setText("@" + name + " " + getString(R.string.act_invite_text)
        + UserSession.getUsername());
    // Puts the cursor after the prefilled text.
    inputEdit.setSelection(inputEdit.length());
    menuAnchor = findViewById(R.id.edit_button);
    registerForContextMenu(menuAnchor);
    menuAnchor.setOnClickListener(new InviteButtonClickListener(this));
  }

  @Override
  public void onBackPressed() {
    // Any text, the untouched prefill included, brings up the confirm dialog. Only an empty field
    // closes straight away.
    if (inputEdit.getText().toString().length() > 0) {
      AlertDialog.Builder alert = DialogUtils.createAlertBuilder((Context) this);
      alert.setTitle(getString(R.string.act_invite_leave_title));
      alert.setMessage(getString(R.string.act_invite_leave_message));
      alert.setPositiveButton(getString(R.string.act_invite_leave), new InvitePositiveListener(this));
      alert.setNegativeButton(getString(R.string.act_invite_keep_editing), new InviteNegativeListener(this));
      alert.create();
      alert.show();
    } else {
      finish();
    }
  }

  ProgressDialog progressDialog;

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The ids match those added in onCreateContextMenu: 0 clears the text and 1 only closes the
      // menu.
      case 0:
        inputEdit.setText("");
        break;
      case 1:
        closeContextMenu();
        break;
      default:
        break;
    }
    return super.onContextItemSelected(item);
  }


  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Cleared first so the two items are not added again each time the menu opens.
    menu.clear();
    switch (v.getId()) {
      case R.id.edit_button:
        menu.add(0, 0, 0, R.string.act_invite_clear);
        menu.add(0, 1, 0, R.string.act_cancel);
        break;
      default:
        break;
    }

  }

  TextWatcher textWatcher = new InviteTextWatcher(this);

  /**
   * The invitation went out (or not): a sent one returns its row's position to the list and
   * closes this screen.
   */
  final void onInviteResult(HttpRequestTask task) {
    if (task.isSuccess()) {
      Youku.showToast(R.string.act_invite_sent);
      Intent data = new Intent();
      data.putExtra("invite_position_flag", position);
      setResult(801, data);
      finish();
    } else {
      Youku.showToast(R.string.act_invite_failed);
    }
  }

  /**
   * The counter shows how many characters are left; it turns red past the limit.
   */
  final void updateCounter() {
    int left = maxLength - inputEdit.getText().length();
    counterText.setText(String.valueOf(left));
    counterText.setTextColor(left < 0 ? Color.RED : Color.GRAY);
  }

  /**
   * Sends the text unless it is empty or too long.
   */
  final void trySend() {
    int length = inputEdit.getText().toString().trim().length();
    if (length == 0) {
      Youku.showToast(R.string.act_invite_empty);
    } else if (inputEdit.getText().length() > maxLength) {
      Youku.showToast(R.string.act_invite_too_long);
    } else {
      sendInvite(this);
    }
  }

  static class InviteButtonClickListener implements View.OnClickListener {
    private final ActivityInviteWeiboFriend mFriend;

    InviteButtonClickListener(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void onClick(View v) {
      mFriend.openContextMenu(mFriend.menuAnchor);
    }
  }

  /**
   * Keeps editing.
   */
  static class InviteNegativeListener implements DialogInterface.OnClickListener {
    private final ActivityInviteWeiboFriend mFriend;

    InviteNegativeListener(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      mFriend.inputEdit.requestFocus();
    }
  }

  /**
   * Drops the invitation and leaves.
   */
  static class InvitePositiveListener implements DialogInterface.OnClickListener {
    private final ActivityInviteWeiboFriend mFriend;

    InvitePositiveListener(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      mFriend.finish();
    }
  }

  static class InviteResultCallback extends HttpRequestTask.RequestListener {
    private final ActivityInviteWeiboFriend mFriend;

    InviteResultCallback(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void onResponse(String response, Exception exception) {
      if (!mFriend.isFinishing()) {
        mFriend.onInviteResult(getTask());
      }
    }
  }

  static class InviteTextWatcher implements TextWatcher {
    private final ActivityInviteWeiboFriend mFriend;

    InviteTextWatcher(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      mFriend.updateCounter();
    }
  }

  /**
   * The title bar's action sends the invitation.
   */
  static class InviteTitleClickListener implements View.OnClickListener {
    private final ActivityInviteWeiboFriend mFriend;

    InviteTitleClickListener(ActivityInviteWeiboFriend friend) {
      mFriend = friend;
    }

    @Override
    public void onClick(View v) {
      mFriend.trySend();
    }
  }
}
