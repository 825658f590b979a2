/*
 * Collects relogin requests so that only the first waiting request opens a relogin dialog and that
 * dialog's single result is passed to every waiting caller. startup must run once, on the main
 * thread, and the constructor registers the instance as the account callback. Later requests only
 * join the list, which is emptied once success or error is reported.
 */
package com.youku.paike.ui.account;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.Account.LoginListener;
import com.youku.paike.domain.account.AccountCallback;
import com.youku.paike.domain.account.AccountManager;

import java.util.LinkedList;

/**
 * 用于处理Account Relogin
 * 
 */
public class AccountAssistant implements AccountCallback {

    private static AccountAssistant mSingleton = null;

    public static void startup(Context context, AccountManager mgr) {
        // These assertions do not run when assertions are disabled, and a second call would then
        // replace the singleton.
        assert Thread.currentThread() == Looper.getMainLooper().getThread();
        assert mSingleton == null;
        mSingleton = new AccountAssistant(context, mgr);
    }

    private final LinkedList<LoginListener> mLoginListenerList = new LinkedList<Account.LoginListener>();

    private AccountAssistant(Context context, AccountManager mgr) {
        Account.setAccountCallback(this);
    }

    @Override
    public void relogin(Context context, Account account, LoginListener listener) {
        mLoginListenerList.add(listener);

        // The size is 1 only when the list was empty before this add, so only that caller creates
        // and shows a dialog.
        if (mLoginListenerList.size() <= 1) {
            ReloginDialog dialog = new ReloginDialog(context, account,
                    new LoginListener() {

                        @Override
                        public void onLoginOk(Account accout) {
                            notifyLoginOk(accout);
                        }

                        @Override
                        public void onLoginError(Account account, String msg) {
                            // Both branches report an error, and an empty or null message is
                            // passed on as an empty string.
                            if (!TextUtils.isEmpty(msg)) {
                                notifyLoginError(account, msg);
                            } else {
                                notifyLoginError(account, "");
                            }
                        }
                    });
            dialog.show();
        }
    }

    @Override
    public void register(Context context, Account member, LoginListener listener) {
        throw new UnsupportedOperationException();
    }

    private final void notifyLoginOk(Account account) {
        for (Account.LoginListener listener : mLoginListenerList) {
            listener.onLoginOk(account);
        }
        // Emptying the list after the loop lets the next relogin request open a fresh dialog.
        mLoginListenerList.clear();
    }

    private final void notifyLoginError(Account account, String msg) {
        for (Account.LoginListener listener : mLoginListenerList) {
            listener.onLoginError(account, msg);
        }
        mLoginListenerList.clear();
    }
}
