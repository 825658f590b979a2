/*
 * Login guide screen offering account login, registration, QQ login and a skip straight to the
 * main screen. onCreate registers a receiver for the login-success broadcast, which onDestroy
 * unregisters; when the broadcast arrives, the receiver clears the pending-login flag and opens
 * the main screen. Pressing back starts OfflineService and asks whether to exit. Confirming
 * finishes the screen and exits the app, while cancelling, by button or by back, stops the service
 * again. On first run the screen marks a login as pending in LoginStateManager.
 */
package com.youku.paike.launcher;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.users.OfflineService;
import com.youku.paike.users.login.AccountType;
import com.youku.paike.users.login.ActivityLogin;
import com.youku.paike.users.login.ActivityRegister;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.StartupUtils;

/**
 * 启动页面
 * 
 */
public class ActivityGuideLogin extends BaseActivity {

    /**
     * Set true in onCreate and never reset in this class.
     */
    public static boolean launched = false;
    Button loginButton;
    Button sinaButton;
    Button qqButton;
    Button signupButton;
    View skipView;

    private View rootView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_guide_login);

        // One listener serves all five views and dispatches on the view id.
        LoginButtonListener clickListener = new LoginButtonListener(this);
        this.loginButton = findButtonById(R.id.login_button);
        this.loginButton.setOnClickListener(clickListener);
        this.signupButton = findButtonById(R.id.phone_login_item);
        this.signupButton.setOnClickListener(clickListener);
        this.sinaButton = findButtonById(R.id.email_login_item);
        this.sinaButton.setOnClickListener(clickListener);
        this.qqButton = findButtonById(R.id.qq_button);
        this.qqButton.setOnClickListener(clickListener);
        this.skipView = findViewById(R.id.skip_text);
        this.skipView.setOnClickListener(clickListener);
        this.rootView = findViewById(R.id.LinearLayout1);
    }

    private BroadcastReceiver loginSuccessReceiver;

    @Override
    public void onBackPressed() {

        // The service is started before the dialog appears; only the cancel paths stop it again.
        Intent offlineIntent = new Intent(this, OfflineService.class);
        this.startService(offlineIntent);

        AlertDialog.Builder builder = DialogUtils
                .createAlertBuilder((Context) this)
                .setTitle(R.string.message_default_title)
                .setMessage(R.string.message_exit_login)
                .setPositiveButton(R.string.ok,
                        new ExitConfirmListener(this))
                .setNegativeButton(R.string.cancel,
                        new ExitCancelListener(this)).setCancelable(

                true);
        // When uploads are pending, the exit message is replaced so the user is warned about them.
        if (UploadManager.getInstance().hasPendingUploads()) {
            builder.setMessage(R.string.message_login_exit_with_upload);
        }

        // The dialog is cancelable, so back on it runs CancelListener, which has the same effect
        // as the cancel button.
        builder.setOnCancelListener(new CancelListener(this));
        final AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns the buttons only once the dialog has been created, hence after show.
        // BUTTON1 and BUTTON2 are the positive and negative buttons.
        dialog.getButton(AlertDialog.BUTTON1).setFocusable(false);
        dialog.getButton(AlertDialog.BUTTON2).setFocusable(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        launched = true;
        loginSuccessReceiver = new LoginSuccessReceiver(this);
        // The action string must match the one the success broadcast is sent with;
        // ActivityLoginMoreAccount listens for the same action.
        this.registerReceiver(loginSuccessReceiver,
                new IntentFilter("com_youku_paike_login_success_receiver"));

        if (StartupUtils.isFirstRun(ActivityGuideLogin.this)) {
            LoginStateManager.setLoginPending(true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSuccessReceiver != null) {
            unregisterReceiver(loginSuccessReceiver);
        }
    }

    /** 登录成功后进入主界面并关闭引导页 */
    final void openMain() {
        // Finishing keeps the guide screen from staying under the main screen.
        startActivity(new Intent(this, ActivityTabMain.class));
        finish();
    }

    /**
     * 引导页上的按钮：登录打开更多帐号的选择，手机注册、帐号登录、QQ 登录各自打开对应界面，跳过直接进入主界面
     */
    static class LoginButtonListener implements View.OnClickListener {
        private final ActivityGuideLogin mActivity;

        LoginButtonListener(ActivityGuideLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.login_button:
                mActivity.startActivity(new Intent(mActivity, ActivityLoginMoreAccount.class));
                break;
            case R.id.phone_login_item:
                mActivity.startActivity(new Intent(mActivity, ActivityRegister.class));
                break;
            case R.id.email_login_item:
                mActivity.startActivity(new Intent(mActivity, ActivityLogin.class));
                break;
            case R.id.qq_button:
                LoginHelper.startLogin(mActivity, AccountType.ACCOUNT_QQ);
                break;
            case R.id.skip_text:
                mActivity.openMain();
                break;
            // Any other id does nothing.
            default:
                break;
            }
        }
    }

    /** 登录成功的广播：不再等待登录，进入主界面 */
    static class LoginSuccessReceiver extends BroadcastReceiver {
        private final ActivityGuideLogin mActivity;

        LoginSuccessReceiver(ActivityGuideLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared before the main screen opens.
            LoginStateManager.setLoginPending(false);
            mActivity.openMain();
        }
    }

    /** 退出提示的确定：关闭引导页并退出应用 */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final ActivityGuideLogin mActivity;

        ExitConfirmListener(ActivityGuideLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The guide is finished first, then the app as a whole exits.
            mActivity.finish();
            Youku.exitApp();
        }
    }

    /** 留在引导页：停下按返回键时启动的离线服务 */
    final void stayOnGuide() {
        // Undoes the startService done in onBackPressed.
        stopService(new Intent(this, OfflineService.class));
    }

    /** 退出提示的取消：关掉提示，留在引导页 */
    static class ExitCancelListener implements DialogInterface.OnClickListener {
        private final ActivityGuideLogin mActivity;

        ExitCancelListener(ActivityGuideLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            mActivity.stayOnGuide();
        }
    }

    /** 按返回键关掉退出提示时同取消 */
    static class CancelListener implements DialogInterface.OnCancelListener {
        private final ActivityGuideLogin mActivity;

        CancelListener(ActivityGuideLogin activity) {
            mActivity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mActivity.stayOnGuide();
        }
    }

    /** 首次启动时记下登录还未完成，登录成功后清除 */
    static class LoginStateManager {
        /**
         * Written under the class lock by setLoginPending; nothing in this class reads it.
         */
        private static boolean sLoginPending = false;

        static synchronized void setLoginPending(boolean pending) {
            sLoginPending = pending;
        }
    }
}
