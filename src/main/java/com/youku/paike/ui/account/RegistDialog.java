/*
 * Full-screen dialog that registers a new account from a phone number, nickname, a password typed
 * twice and a text verification code. Each field is checked when it loses focus, and all fields
 * are checked again, in a fixed order, by checkInput before the register request is sent. The
 * verify-code button starts a 60-second countdown on the main thread and requests a code, and a
 * request error stops the countdown. Success reports onRegistOk and clears the listener before
 * closing, while any other close reports onRegistError with an empty message.
 */
package com.youku.paike.ui.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.yk.heplus.core.MainThread;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.paike.R;
import com.youku.paike.camera.utils.YoukuUtil;
import com.youku.paike.domain.account.Account;
import com.youku.paike.utils.PKUtils;
import com.youku.paike.web.YKWebStore;
import com.youku.upload.utils.UIUtils;

public class RegistDialog extends Dialog {
    private TextView tvRegister;
    private EditText etAccount;
    private EditText etNickName;
    private EditText etPassword;
    private EditText etEnsurePassword;
    private EditText etVerifyCode;
    private ProgressDialog progress_register;
    private Account.RegistListener mListener;

    /**
     * Seconds left in the verify-code countdown. It is reset to 60 on each request and decremented
     * at the start of every tick.
     */
    private int mCurTime = 60;
    private TextView mGetVerifyCodeView;
    private Runnable mTimeRunnable;

    public RegistDialog(Context context, Account.RegistListener listener) {
        super(context, R.style.general__share__full_screen_dialog);
        mListener = listener;

        setContentView(R.layout.account__account_regist_view);
        getWindow().setWindowAnimations(
                R.style.general__dialog_right_inout_animation);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // The window is resized to make room for the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Order matters here. initView needs the layout set above for findViewById to find
        // anything. initListener and checkCorrectness use those views, and the register click uses
        // the progress dialog built by initProgressBar.
        initView();
        initListener();
        initProgressBar();
        checkCorrectness();

        // countdown shown on the verify-code button, ticking once per second
        mTimeRunnable = new Runnable() {
            @Override
            public void run() {
                // The count is decremented before it is checked. A run at 60 shows 59 and
                // reschedules. The run that brings it to 0 restores the label and re-enables the
                // button, so the button stays disabled for about a minute.
                --mCurTime;
                if (mCurTime <= 0) {
                    mGetVerifyCodeView.setText(R.string.account__account_regist_view__getverifycode);
                    mGetVerifyCodeView.setEnabled(true);
                } else {
                    MainThread.runLater(this, 1000L);
                    mGetVerifyCodeView.setText("" + mCurTime);
                    mGetVerifyCodeView.setEnabled(false);
                }
            }
        };

        // The dialog still opens without a network; this only shows a tip.
        if (!NetWorkUtils.isNetworkConnected(getContext())) {
            PKUtils.showTips(R.string.general__none_network);
        }
    }

    private void initView() {
        tvRegister = (TextView) findViewById(R.id.account__account_regist_view_register);
        etAccount = (EditText) findViewById(R.id.account__account_regist_view__account);
        etNickName = (EditText) findViewById(R.id.account__account_regist_view__nickname);
        etPassword = (EditText) findViewById(R.id.account__account_regist_view__pwd);
        etEnsurePassword = (EditText) findViewById(R.id.account__account_regist_view__ensurepwd);
        etVerifyCode = (EditText) findViewById(R.id.account__account_regist_view__verifycode);
        mGetVerifyCodeView = (TextView) findViewById(R.id.account__account_regist_view__getverifycode);
    }

    private void initListener() {
        tvRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog is shown before validation and is cancelled straight away if
                // any check fails.
                progress_register.show();
                if (checkInput()) {
                    // Values are read and trimmed only after checkInput passes. They are captured
                    // as finals, so the callback reports the same values that were sent.
                    final String account = etAccount.getEditableText()
                            .toString().trim();
                    final String pwd = etPassword.getEditableText().toString()
                            .trim();
                    final String code = etVerifyCode.getEditableText()
                            .toString().trim();
                    final String nickName = etNickName.getEditableText()
                            .toString().trim();
                    YKWebStore.get().accountRegist(account, pwd, nickName,
                            code, new ApiWebQueryHandler<String>() {

                                @Override
                                public void onWebQueryOk(String reason,
                                        boolean isExpired) {
                                    progress_register.cancel();
                                    if (mListener != null) {
                                        mListener.onRegistOk(account, pwd,
                                                nickName);
                                    }
                                    // onRegistOk is reported, so closing reports no onRegistError.
                                    mListener = null;
                                    dismiss();
                                }

                                @Override
                                public void onWebQueryError(String reason) {
                                    // On failure the dialog stays open and the listener is kept,
                                    // so one listener can receive several onRegistError calls
                                    // before a final outcome.
                                    progress_register.cancel();
                                    PKUtils.showTips(getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.account__account_regist_failed)
                                            + " " + reason);
                                    if (mListener != null) {
                                        mListener.onRegistError(reason);
                                    }
                                }
                            });
                } else {
                    progress_register.cancel();
                }
            }
        });

        mGetVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtils.isNetworkConnected(getContext())) {
                    PKUtils.showTips(R.string.general__none_network);
                } else {
                    // Only emptiness is checked here; the phone format is not validated before a
                    // code is requested.
                    EditText etEmail = (EditText) findViewById(R.id.account__account_regist_view__account);
                    String account = etEmail.getEditableText().toString()
                            .trim();
                    if (TextUtils.isEmpty(account)) {
                        PKUtils.showTips(R.string.account__account_account_hint);
                    } else {
                        mGetVerifyCodeView.setEnabled(false);
                        mCurTime = 60;
                        // Starts the first tick, which moves the count from 60 to 59, shows it and
                        // schedules the next tick one second later.
                        MainThread.run(mTimeRunnable);
                        
                        YKWebStore.get().FetchTextVerifyCode(account,
                                new ApiWebQueryHandler<String>() {

                                    @Override
                                    public void onWebQueryError(String arg0) {
                                        // Cancelling the pending tick stops the countdown, and the
                                        // label and button are restored at once.
                                        MainThread.cancel(mTimeRunnable);
                                        mGetVerifyCodeView.setText(R.string.account__account_regist_view__getverifycode);
                                        mGetVerifyCodeView.setEnabled(true);
                                    }

                                    @Override
                                    public void onWebQueryOk(String arg0,
                                            boolean hasmore) {
                                        // The reply text replaces the label, but unless the
                                        // countdown has ended, the next tick overwrites it with
                                        // the remaining seconds within a second.
                                        mGetVerifyCodeView.setText(arg0);
                                    }
                                });
                    }
                }
            }
        });
    }

    private void initProgressBar() {
        progress_register = UIUtils.getHoloProgressDialog(getContext());
        progress_register.setMessage(getContext().getString(
                R.string.user_register_loading));
        // Being cancelable lets back close the progress dialog, but the register request keeps
        // going and its callback still runs.
        progress_register.setCancelable(true);
    }

    /**
     * Only installs one shared focus listener on all five fields, so each check runs when its
     * field loses focus.
     */
    private void checkCorrectness() {
        RegisterFocusChangeListener mRegisterFocusChangeListener = new RegisterFocusChangeListener();
        etAccount.setOnFocusChangeListener(mRegisterFocusChangeListener);
        etNickName.setOnFocusChangeListener(mRegisterFocusChangeListener);
        etPassword.setOnFocusChangeListener(mRegisterFocusChangeListener);
        etEnsurePassword.setOnFocusChangeListener(mRegisterFocusChangeListener);
        etVerifyCode.setOnFocusChangeListener(mRegisterFocusChangeListener);
    }

    /**
     * Checks fields in a fixed order, shows a tip for the first problem only and returns true only
     * if every check passes. The account must be non-empty and a valid phone number, and the
     * nickname non-empty and passing the format, short-length and length checks. The passwords
     * must be non-empty, 6 to 16 characters and equal, the code non-empty, and the network
     * connected.
     */
    protected boolean checkInput() {
        boolean isOk = false;
        if (etAccount.getText().toString().equals("")) {
            PKUtils.showTips(R.string.account__account_account_hint);
        } else if (!YoukuUtil.checkPhoneNumber(etAccount.getText().toString())) {
            PKUtils.showTips(R.string.account__account_regist_view_phone_format_error);
        } else if (etNickName.getText().toString().equals("")) {
            PKUtils.showTips(R.string.account__account_regist_view_nickname_empty);
        } else if (!YoukuUtil.checkUserNickName(etNickName.getText().toString())) {
            PKUtils.showTips(R.string.user_register_fail_nickname_format_error);
        } else if (!YoukuUtil.checkNameLengthShort(etNickName.getText()
                .toString())
                && !etNickName.getText().toString().equals("")) {
            PKUtils.showTips(R.string.user_register_fail_nickname_short_error);
        } else if (!YoukuUtil.checkNameLength(etNickName.getText().toString())
                && !etNickName.getText().toString().equals("")) {
            PKUtils.showTips(R.string.user_register_fail_nickname_format_error);
        } else {
            String pwd = etPassword.getText().toString();
            String ensurePwd = etEnsurePassword.getText().toString();
            if (pwd.equals("")) {
                PKUtils.showTips(R.string.user_register_fail_pwd_empty);
            } else if (ensurePwd.equals("")) {
                PKUtils.showTips(R.string.user_register_fail_pwd_confirm_empty);
            } else if (!checkPasswordLengthShort(pwd)) {
                PKUtils.showTips(R.string.user_register_fail_pwd_short_error);
            } else if (!checkPasswordLength(pwd)) {
                PKUtils.showTips(R.string.user_register_fail_pwd_format_error);
            } else if (!pwd.equals(ensurePwd)) {
                // On a mismatch both password fields are cleared, while other failures leave the
                // text in place.
                PKUtils.showTips(R.string.user_register_fail_pwd_confirm_error);
                etPassword.setText("");
                etEnsurePassword.setText("");
            } else if (etVerifyCode.getText().toString().equals("")) {
                PKUtils.showTips(R.string.user_register_fail_captcha_empty);
            } else if (!NetWorkUtils.isNetworkConnected(getContext())) {
                PKUtils.showTips(R.string.general__none_network);
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    final class RegisterFocusChangeListener implements
            android.view.View.OnFocusChangeListener {

        /**
         * Runs only when a field loses focus, checks just that field and shows at most one tip. It
         * never blocks submission, which relies on checkInput.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // 点击其他地方
                if (view == etAccount) {
                    if (etAccount.getText().toString().equals("")) {
                        PKUtils.showTips(R.string.account__account_regist_view_phone_empty);
                    } else if (!YoukuUtil.checkPhoneNumber(etAccount.getText()
                            .toString())) {
                        PKUtils.showTips(R.string.user_register_fail_email_format_error);
                    }
                } else if (view == etNickName) {
                    if (etNickName.getText().toString().equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_nickname_empty);
                    } else if (!YoukuUtil.checkNameLengthShort(etNickName
                            .getText().toString())
                            && !etNickName.getText().toString().equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_nickname_short_error);
                    } else if (!YoukuUtil.checkNameLength(etNickName.getText()
                            .toString())
                            && !etNickName.getText().toString().equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_nickname_format_error);
                    }

                    else if (!YoukuUtil.checkUserNickName(etNickName.getText()
                            .toString())) {
                        PKUtils.showTips(R.string.user_register_fail_nickname_format_error);
                    }
                } else if (view == etPassword) {
                    String pwd = etPassword.getText().toString();
                    if (pwd.equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_pwd_empty);
                    } else if (!checkPasswordLengthShort(pwd)) {
                        PKUtils.showTips(R.string.user_register_fail_pwd_short_error);
                    } else if (!checkPasswordLength(pwd)) {
                        PKUtils.showTips(R.string.user_register_fail_pwd_format_error);
                    }
                } else if (view == etEnsurePassword) {
                    // Compares against the password as currently typed. A later edit to the first
                    // field is not compared again until this field loses focus or checkInput runs.
                    String pwd = etPassword.getText().toString();
                    String ensurePwd = etEnsurePassword.getText().toString();
                    if (ensurePwd.equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_pwd_confirm_empty);
                    } else if (!pwd.equals(ensurePwd)) {
                        PKUtils.showTips(R.string.user_register_fail_pwd_confirm_error);
                    }
                } else if (view == etVerifyCode) {
                    if (etVerifyCode.getText().toString().equals("")) {
                        PKUtils.showTips(R.string.user_register_fail_captcha_empty);
                    }
                }
            }
        }
    }

    /**
     * True for 6 or more characters, counted as UTF-16 chars.
     */
    public boolean checkPasswordLengthShort(String password) {
        return password.length() >= 6;
    }

    /**
     * True only for 6 to 16 characters inclusive: 6 and 16 pass, while 5 and 17 fail.
     */
    public boolean checkPasswordLength(String password) {
        int passwordLength = password.length();
        if (passwordLength > 16 || passwordLength < 6) {
            return false;
        }
        return true;
    }

    /**
     * Every close path ends here. A listener not cleared by a success hears onRegistError with an
     * empty message, and the pending countdown tick is cancelled so it does not run after the
     * dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != mListener) {
            mListener.onRegistError("");
        }
        MainThread.cancel(mTimeRunnable);
    }
}
