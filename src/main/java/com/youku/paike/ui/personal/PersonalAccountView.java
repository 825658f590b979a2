/*
 * Shows the signed-in user's avatar, nickname, fan count and following count, and routes taps on
 * its device, setting and avatar areas. While attached to a window, it listens for account events:
 * a login redraws the header from the account's detail, and a logout resets it to placeholders.
 * The public refresh() asks the web store for account detail and, on success, redraws from the
 * detail held by the same Account object. Device and setting taps push a new controller page
 * through the frame feature of the managed context.
 */
package com.youku.paike.ui.personal;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.core.app.ManagedContextBase;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.PaiKeFrameFeature;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountDetail;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.device.DeviceController;
import com.youku.paike.ui.personal.setting.SettingController;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

public class PersonalAccountView
  extends FrameLayout
  implements Account.LoginListener, Account.LogoutListener
{
  private TextView attentionView;
  private TextView fansView;
  private SimpleDraweeView iconView;
  private Context mContext;
  private TextView nickView;
  
  public PersonalAccountView(Context context)
  {
    super(context);
    this.mContext = context;
    // The layout must be inflated into this view before initView and the findViewById calls below
    // can find their children.
    inflate(context, R.layout.personal__account_view, this);
    initView();
    findViewById(R.id.personal__account_view__device).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ManagedContextBase contextBase = ManagedContext.of(PersonalAccountView.this.getContext());
        Controller controller = new DeviceController(ManagedContext.of(PersonalAccountView.this.getContext()), true);
        contextBase.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(controller, null);
      }
    });
    findViewById(R.id.personal__account_view__setting_text).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ManagedContextBase contextBase = ManagedContext.of(PersonalAccountView.this.getContext());
        Controller controller = new SettingController(ManagedContext.of(PersonalAccountView.this.getContext()));
        contextBase.queryFeature(PaiKeFrameFeature.class).pushPageSmoothly(controller, null);
      }
    });
    findViewById(R.id.personal__account_view__usericon_layout).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Both query callbacks are empty, so this tap never redraws the view directly; a redraw
        // happens only through the login listener or refresh().
        AccountManager.get().queryAccount(PersonalAccountView.this.getContext(), new AccountManager.QueryAccountListener()
        {
          public void onQueryAccountError(Account account, String reason) {}
          
          public void onQueryAccountOk(Account account) {}
        });
      }
    });
  }
  
  private void fetchAccountInfo()
  {
    // The account is read once, when the call is made, and is captured for the callback; the
    // success path reads its detail after the query returns.
    final Account account = AccountManager.get().getAccount();
    YKWebStore.get().fetchAccountDetail(account, new ApiWebQueryHandler<String>()
    {
      public void onWebQueryError(String reason)
      {
        Logger.d("PersonalAccountView", "fetchAccountInfo error:" + reason);
      }
      
      public void onWebQueryOk(String result, boolean hasMore)
      {
        // The result string is only logged; the displayed values come from
        // account.getAccountDetail().
        Logger.d("PersonalAccountView", "fetchAccountInfo ok:" + result);
        AccountDetail detail = account.getAccountDetail();
        PersonalAccountView.this.iconView.setImageURI(Uri.parse(detail.getProfile_image_url().getBig()));
        PersonalAccountView.this.nickView.setText(detail.getName());
        PersonalAccountView.this.fansView.setText(String.format(PersonalAccountView.this.mContext.getString(R.string.myspace__fans), PKUtils.convertCount(detail.getFollowers_count())));
        PersonalAccountView.this.attentionView.setText(String.format(PersonalAccountView.this.mContext.getString(R.string.myspace__attention), PKUtils.convertCount(detail.getFriends_count())));
      }
    });
  }
  
  /**
   * Looks up the child views and shows "0" in the fan and following format strings until account
   * data arrives.
   */
  private void initView()
  {
    this.nickView = ((TextView)findViewById(R.id.personal__account_view__nick));
    this.fansView = ((TextView)findViewById(R.id.personal__account_view__fans_text));
    this.fansView.setText(String.format(this.mContext.getString(R.string.myspace__fans), "0"));
    this.attentionView = ((TextView)findViewById(R.id.personal__account_view__attention_text));
    this.attentionView.setText(String.format(this.mContext.getString(R.string.myspace__attention), "0"));
    this.iconView = ((SimpleDraweeView)findViewById(R.id.personal__account_view__usericon));
  }
  
  private void refresh(Account account)
  {
    // A null account, or one without detail, is drawn as logged out.
    if ((account == null) || (account.getAccountDetail() == null))
    {
      GenericDraweeHierarchy hierarchy = this.iconView.getHierarchy();
      hierarchy.setPlaceholderImage(R.drawable.myspace__usericon_default);
      this.iconView.setHierarchy(hierarchy);
      // A null URI clears the previous user's image, so the default placeholder set just above
      // shows through.
      this.iconView.setImageURI((Uri)null);
      this.nickView.setText(getResources().getString(R.string.myspace__unlogin));
      this.fansView.setText(String.format(this.mContext.getString(R.string.myspace__fans), "0"));
      this.attentionView.setText(String.format(this.mContext.getString(R.string.myspace__attention), "0"));
      return;
    }
    Logger.d("PersonalAccountView", "Account is not null/.......");
    AccountDetail detail = account.getAccountDetail();
    this.iconView.setImageURI(Uri.parse(detail.getProfile_image_url().getBig()));
    this.nickView.setText(detail.getName());
    // Counts are shortened with convertCount and inserted into the same format strings used for
    // the "0" placeholders.
    this.fansView.setText(String.format(this.mContext.getString(R.string.myspace__fans), PKUtils.convertCount(detail.getFollowers_count())));
    this.attentionView.setText(String.format(this.mContext.getString(R.string.myspace__attention), PKUtils.convertCount(detail.getFriends_count())));
  }
  
  /**
   * A failed login leaves the view as it was.
   */
  public void onLoginError(Account account, String reason) {}
  
  public void onLoginOk(Account account)
  {
    refresh(account);
  }
  
  public void onLogoutError(Account account, String reason) {}
  
  public void onLogoutOk(Account account)
  {
    // null is passed on purpose, so a logout always takes the logged-out branch of
    // refresh(Account), whatever account the event carries.
    refresh(null);
  }
  
  /**
   * Starts a network fetch; the view changes only if the fetch succeeds.
   */
  public void refresh()
  {
    fetchAccountInfo();
  }
  
  protected void onAttachedToWindow()
  {
    // Listeners are registered here and removed in onDetachedFromWindow, so the view gets login
    // and logout events only while attached.
    super.onAttachedToWindow();
    AccountManager.get().addAccountLoginListener(this);
    AccountManager.get().addAccountLogoutListener(this);
  }
  
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    AccountManager.get().removeAccountLoginListener(this);
    AccountManager.get().removeAccountLogoutListener(this);
  }
}
