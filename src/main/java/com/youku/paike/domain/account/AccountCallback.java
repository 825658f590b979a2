package com.youku.paike.domain.account;

import android.content.Context;

/**
 * Handed to Account by the UI layer; it asks the user to log in (or register) for the account.
 */
public interface AccountCallback {
    void relogin(Context context, Account account, Account.LoginListener listener);

    void register(Context context, Account account, Account.LoginListener listener);
}
