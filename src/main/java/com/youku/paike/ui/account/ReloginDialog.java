/*
 * Shows a full-screen dialog that asks for a username, a password and an image verification code,
 * then signs the given account back in. A login click checks the three fields and passes them to
 * dologin. On success, fetchAccountInfo reads the stored account and its details before closing.
 * The isLogined flag is shared by these paths and dismiss: it must be set before dismiss runs, or
 * the close is reported to the listener as a login error. A new verification image is fetched at
 * start when the network is up, on taps of the image or the refresh view, and after each failed
 * login.
 */
package com.youku.paike.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.Logger;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;

public class ReloginDialog extends Dialog {

    private ImageView mVerifyCodeView;
    private Account.LoginListener mListener;
    private Context mContext;
    private Account mAccount;
    /**
     * Stays false until the account detail query returns, whether that query succeeds or fails;
     * dismiss reads it to decide whether to report a cancelled login.
     */
    private boolean isLogined = false;

    public ReloginDialog(Context context, final Account account, Account.LoginListener listener) {
        super(context, R.style.general__share__full_screen_dialog);
        mContext = context;
        mListener = listener;
        mAccount = account;
        setContentView(R.layout.account__account_relogin_view);

        getWindow().setWindowAnimations(R.style.general__dialog_right_inout_animation);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // Fields are checked in the order username, password, code, each trimmed; the first empty
        // one shows its own hint toast and nothing is sent.
        findViewById(R.id.account__account_relogin_view__login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText accountView = (EditText) findViewById(R.id.account__account_relogin_view__account);
                String username = accountView.getEditableText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(getContext(), R.string.account__account_account_hint, Toast.LENGTH_SHORT).show();
                } else {
                    EditText pwdView = (EditText) findViewById(R.id.account__account_relogin_view__password);
                    String pwd = pwdView.getEditableText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(getContext(), R.string.account__account_password_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        EditText codeView = (EditText) findViewById(R.id.account__account_relogin_view__verifycode);
                        String code = codeView.getEditableText().toString().trim();
                        if (TextUtils.isEmpty(code)) {
                            Toast.makeText(getContext(), R.string.account__account_verifycode_hint, Toast.LENGTH_SHORT).show();
                        } else {
                            dologin(account, username, pwd, code);
                        }
                    }
                }
            }
        });
        // Both the image and the separate refresh view fetch a new code, so the user can load
        // another image after a failed or unreadable one.
        mVerifyCodeView = (ImageView) findViewById(R.id.account__account_relogin_view__code);
        mVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });
        findViewById(R.id.account__account_relogin_view__refresh_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshVerifyCode();
            }
        });

        findViewById(R.id.account__account_relogin_view__regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After registration, the new credentials are logged in at once with the fixed
                // code string "1234" rather than a typed one; the error callback has an empty
                // body, so this dialog stays open.
                new RegistDialog(getContext(), new Account.RegistListener() {

                    @Override
                    public void onRegistOk(String username, String pwd, String nickName) {
                        dologin(account, username, pwd, "1234");
                    }

                    @Override
                    public void onRegistError(String errorMesaage) {

                    }
                }).show();
            }
        });

        // Without a network only a tip is shown and no image is requested, so the code image stays
        // empty until the user taps refresh.
        if (!NetWorkUtils.isNetworkConnected(getContext())) {
            PKUtils.showTips(R.string.general__none_network);
        } else {
            refreshVerifyCode();
        }
    }

    /**
     * A close before the login succeeded reports onLoginError with an empty message to a non-null
     * listener; after a successful login the success path reports onLoginOk instead.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mListener != null && !isLogined) {
            mListener.onLoginError(mAccount, "");
        }
    }

    /**
     * On success the new image replaces the shown one and the refresh view is hidden; on failure
     * only a tip is shown and the old image stays.
     */
    private void refreshVerifyCode() {
        YKWebStore.get().FetchImageVerifyCode(new ApiWebQueryHandler<Bitmap>() {

            @Override
            public void onWebQueryError(String reason) {
                PKUtils.showTips(R.string.account__account_get_verifycode_failed);
            }

            @Override
            public void onWebQueryOk(Bitmap result, boolean hasmore) {
                mVerifyCodeView.setImageBitmap(result);
                findViewById(R.id.account__account_relogin_view__refresh_code).setVisibility(View.INVISIBLE);
            }
        });
    }

    private void dologin(final Account account, String username, String pwd, String code) {
        YKWebStore.get().accountLogin(account, username, pwd, code, new ApiWebQueryHandler<String>() {

            @Override
            public void onWebQueryError(String reason) {
                Logger.d("smy_paike", "onAccountLoginError result reason = " + reason);
                Toast.makeText(getContext(), R.string.account__account_failed, Toast.LENGTH_SHORT).show();
                // Each failed attempt leaves the dialog open and loads a fresh verification image
                // for the next try.
                isLogined = false;
                refreshVerifyCode();
            }

            @Override
            public void onWebQueryOk(String result, boolean hasmore) {
                Logger.d("smy_paike", "onAccountLoginOK result code = " + result);
                // The login result string is only logged; the signed-in state is read back through
                // AccountManager in the next step.
                fetchAccountInfo();
            }
        });
    }

    /**
     * Second step after a successful login: reads the current account from AccountManager, then
     * its details from the web store, and closes the dialog in every outcome.
     */
    private void fetchAccountInfo() {
        AccountManager.get().queryAccount(mContext, new AccountManager.QueryAccountListener() {
            @Override
            public void onQueryAccountOk(final Account account) {
                YKWebStore.get().fetchAccountDetail(account, new ApiWebQueryHandler<String>() {

                    @Override
                    public void onWebQueryError(String reason) {
                        // On a detail failure the account is logged out again; isLogined is set
                        // before dismiss so dismiss sends no error of its own, leaving only the
                        // explicit onLoginError below.
                        account.logout(null);
                        isLogined = true;
                        dismiss();
                        Toast.makeText(getContext(), R.string.account__account_detail_failed, Toast.LENGTH_SHORT).show();
                        mListener.onLoginError(account, "");
                    }

                    @Override
                    public void onWebQueryOk(String result, boolean hasmore) {
                        isLogined = true;
                        dismiss();
                        // Receivers of the "login_broadcast" action learn of the login before the
                        // listener gets onLoginOk, which receives the dialog's own mAccount, not
                        // the queried account.
                        getContext().sendBroadcast(new Intent("login_broadcast"));
                        mListener.onLoginOk(mAccount);
                    }
                });
            }

            @Override
            public void onQueryAccountError(Account account, String reason) {
                // isLogined is still false here, so dismiss reports onLoginError with an empty
                // message to a non-null listener.
                dismiss();
            }
        });
    }
}
