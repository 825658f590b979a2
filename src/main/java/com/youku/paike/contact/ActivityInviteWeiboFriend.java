package com.youku.paike.contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
      Youku.showToast(2131492870);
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
    setContentView(2130903099);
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
    textView.setText(2131493100);
    titleText = (TextView) findViewById(R.id.action_text);
    titleText.setText(2131492973);
    titleText.setOnClickListener(new InviteTitleClickListener(this));


    counterText = findTextViewById(R.id.edit_counter);
    inputEdit = findEditTextById(R.id.edit_content);
    inputEdit.addTextChangedListener(textWatcher);
    // Prefills "@name " followed by a string resource and the current user's name.
    inputEdit.setText("@" + name + " " + getString(2131493256)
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
      alert.setTitle(getString(2131492978));
      alert.setMessage(getString(2131492979));
      alert.setPositiveButton(getString(2131492980), new InvitePositiveListener(this));
      alert.setNegativeButton(getString(2131492981), new InviteNegativeListener(this));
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
        menu.add(0, 0, 0, 2131493211);
        menu.add(0, 1, 0, 2131492867);
        break;
      default:
        break;
    }

  }

  TextWatcher textWatcher = new InviteTextWatcher(this);
}
