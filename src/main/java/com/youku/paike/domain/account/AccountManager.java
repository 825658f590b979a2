/*
 * Keeps one shared Account for the app and tells registered listeners about login and logout
 * results. startup must be called once before get. After that, queryAccount either answers with
 * the existing account or starts Account.login; on success it saves the account, tells the
 * caller's QueryAccountListener, then every registered LoginListener. Logout goes through a
 * confirmation dialog whose positive button logs out and notifies the LogoutListeners, and
 * logoutOrLogin picks between the two paths from hasAccount.
 */
package com.youku.paike.domain.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.app.ui.sys.MainThread;
import com.youku.paike.PaiKeApp;
import com.youku.paike.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户账号管理，负责登录、登出及其监听通知。
 */
public class AccountManager {
    /**
     * Callback handed to a single queryAccount call; only that caller hears through it, while
     * registered LoginListeners hear about every login started here.
     */
    public interface QueryAccountListener {
        /**
         * 账号已经初始化完毕
         */
        void onQueryAccountOk(Account account);

        /**
         * 账号初始化发生了错误，具体原因见msg
         */
        void onQueryAccountError(Account account, String msg);
    }

    /**
     * 应用上下文
     */
    private final Context mContext;

    /**
     * 用户账号
     */
    private final Account mAccount;

    /** 单实例 */
    private static AccountManager mSingleton = null;

    /**
     * These lists live as long as the manager, and each notify helper walks its list in the order
     * the listeners were added.
     */
    private final List<Account.LoginListener> mAccountLoginListeners = new LinkedList<Account.LoginListener>();
    private final List<Account.LogoutListener> mAccountLogoutListeners = new LinkedList<Account.LogoutListener>();

    /**
     * Private, so the only instance is the one made by startup; the Account is built once here and
     * never replaced, so every listener gets the same object.
     */
    private AccountManager(Context context) {
        mContext = context;
        mAccount = new Account(context);
    }

    /** 获取用户数据单例 */
    public static AccountManager get() {
        // Assertions only run when enabled, so if startup was never called this returns null
        // instead of failing.
        assert mSingleton != null;
        return mSingleton;
    }

    /** 用户数据单例初始化 */
    public static void startup(Context context) {
        // With assertions disabled, a second startup replaces the instance, and listeners
        // registered on the old one are no longer reached through get.
        assert mSingleton == null;
        mSingleton = new AccountManager(context);
    }

    public boolean hasAccount() {
        return ! mAccount.isEmpty();
    }

    /**
     * With no account the query passes a null listener, so the result reaches only the registered
     * LoginListeners.
     */
    public void logoutOrLogin(Context context) {
        if (hasAccount()) {
            logout(context);
        } else {
            queryAccount(context, null);
        }
    }

    /**
     * 用户登出
     */
    private void logout(Context context) {
        // The context must be able to show a dialog, such as an Activity. The cancel button has no
        // listener, so cancelling only closes the dialog and leaves the account as it is.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.setting__logout))
               .setMessage(context.getString(R.string.setting__login_tip))
               .setPositiveButton(context.getString(R.string.setting__confirm), new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // The logout runs only after the user confirms, and listeners are told
                       // right after Account.logout is called, with the same Account object.
                       if (mAccount != null) {
                           mAccount.logout(null);
                           notifyAccountLogout(mAccount);
                       }

                   }
               })
               .setNegativeButton(context.getString(R.string.setting__cancel), null)
               .show();
    }

    public void addAccountLoginListener(Account.LoginListener l) {
        mAccountLoginListeners.add(l);

        // A listener added while an account is present gets onLoginOk at once, so a late
        // subscriber still learns the current state. Unlike logout listeners, adding the same
        // listener twice keeps both entries, so it would be called twice.
        if (! mAccount.isEmpty()) {
            l.onLoginOk(mAccount);
        }
    }

    public void removeAccountLoginListener(Account.LoginListener l) {
        if (mAccountLoginListeners.contains(l)) {
            mAccountLoginListeners.remove(l);
        }
    }

    /**
     * Duplicates are ignored here, so each logout listener is called at most once per logout.
     */
    public void addAccountLogoutListener(Account.LogoutListener l) {
        if (! mAccountLogoutListeners.contains(l)) {
            mAccountLogoutListeners.add(l);
        }
    }

    public void removeAccountLogoutListener(Account.LogoutListener l) {
        if (mAccountLogoutListeners.contains(l)) {
            mAccountLogoutListeners.remove(l);
        }
    }

    /**
     * 查询账号，未登录时在当前顶层界面发起登录
     */
    public void queryAccount(final QueryAccountListener listener) {
        // The login context is whatever PaiKeApp reports as its top activity at the time of the
        // call.
        queryAccount(PaiKeApp.get().getTopActivity(), listener);
    }

    /**
     * 查询账号，未登录时发起登录
     */
    public void queryAccount(final Context context, final QueryAccountListener listener) {
        // The emptiness check and the login are wrapped in a Runnable given to MainThread.run
        // rather than done directly in this method.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                if (mAccount.isEmpty()) {
                    mAccount.login(context, new Account.LoginListener() {
                        @Override
                        public void onLoginOk(Account account) {
                            // The account is saved before the caller or any registered listener is
                            // told.
                            account.save();

                            if (listener != null) {
                                listener.onQueryAccountOk(account);
                            }

                            notifyAccountLoginOk(account);
                        }

                        @Override
                        public void onLoginError(Account account, String msg) {
                            if (listener != null) {
                                listener.onQueryAccountError(account, msg);
                            }

                            // Errors also reach the registered listeners, after the caller's own
                            // listener has been told.
                            notifyAccountLoginError(account, msg);
                        }
                    });
                } else {
                    // When already logged in, only the caller is answered; registered
                    // LoginListeners are not notified again.
                    if (listener != null) {
                        listener.onQueryAccountOk(mAccount);
                    }
                }
            }
        });
    }

    public Account getAccount() {
        // Returns null rather than an empty account, so callers can test for a login with a null
        // check.
        return mAccount != null && ! mAccount.isEmpty() ? mAccount : null;
    }

    /**
     * Each listener is called in turn inside this loop, before the method returns.
     */
    private void notifyAccountLoginOk(Account account) {
        for (Account.LoginListener loginListener : mAccountLoginListeners) {
            loginListener.onLoginOk(account);
        }
    }

    private void notifyAccountLoginError(Account account, String msg) {
        for (Account.LoginListener loginListener : mAccountLoginListeners) {
            loginListener.onLoginError(account, msg);
        }
    }

    private void notifyAccountLogout(Account account) {
        for (Account.LogoutListener logoutListener : mAccountLogoutListeners) {
            logoutListener.onLogoutOk(account);
        }
    }
}
