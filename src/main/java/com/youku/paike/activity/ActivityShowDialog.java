/*
 * Shows one alert, chosen by the "com.youku.paike.show_dialog.param" extra: either the
 * expired-account notice or the password-error notice. The activity has no view of its own and
 * exists only to host that dialog. Each listener holds this activity and ends it, either by going
 * to login through relogin or by simply closing. The static LoginState.passwordErrorShown flag
 * goes true once the password dialog is shown, and back to false when that dialog is confirmed or
 * cancelled.
 */
package com.youku.paike.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.users.login.LoginState;
import com.youku.paike.utils.DialogUtils;

public class ActivityShowDialog extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder dialog;
        if(getIntent() != null) {
        	if("com.youku.paike.show_dialog.account_expired".equals(getIntent().getStringExtra("com.youku.paike.show_dialog.param"))) {
        		dialog = DialogUtils.createDialogBuilder((Context) this);
        		dialog.setTitle(getString(R.string.dialog_alert_title_account_expired));
        		// Each "#" in the message template is replaced by the "account_string" extra. For
        		// example, a template "# has expired" with account "abc" reads "abc has expired".
        		dialog.setMessage(getResources().getString(R.string.dialog_message_account_expired).replace("#", getIntent().getExtras().getString("account_string")));
        		dialog.setPositiveButton(getString(R.string.dialog_button_ok), new AccountExpiredOkListener(this));
        		dialog.setCancelable(true);
        		dialog.setOnCancelListener(new AccountExpiredCancelListener(this));
        		dialog.setOnCancelListener(new AccountExpiredDismissListener(this));
        		dialog.show();
        	} else if("com.youku.paike.show_dialog.password_error".equals(getIntent().getStringExtra("com.youku.paike.show_dialog.param"))) {
        		dialog = DialogUtils.createDialogBuilder((Context) this);
        		dialog.setTitle(getString(R.string.dialog_alert_title));
        		dialog.setMessage(getString(R.string.dialog_message_password_error));
        		dialog.setPositiveButton(getString(R.string.dialog_button_login), new PasswordErrorOkListener(this));
        		dialog.setCancelable(true);
        		dialog.setOnCancelListener(new PasswordErrorCancelListener(this));
        		dialog.show();
        		// The flag is raised only after show() has run. PasswordErrorOkListener and
        		// PasswordErrorCancelListener are the two places that lower it again.
        		LoginState.passwordErrorShown = true;
        	}
        }
    }

	/**
	 * Left empty because the whole screen is the dialog built in onCreate.
	 */
	@Override
	public void initView() {
	}

	/**
	 * Opens the login screen and closes this one.
	 */
	final void relogin() {
		LoginHelper.startLogin(this);
		finish();
	}

	/**
	 * The password error may be shown again after this one is gone.
	 */
	final void closePasswordError() {
		LoginState.passwordErrorShown = false;
		finish();
	}

	/**
	 * Confirming the expiry notice dismisses it and sends the user to the login screen, which also
	 * ends this activity.
	 */
	static class AccountExpiredOkListener implements DialogInterface.OnClickListener {
		private final ActivityShowDialog mActivity;

		AccountExpiredOkListener(ActivityShowDialog activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mActivity.relogin();
		}
	}

	static class AccountExpiredCancelListener implements DialogInterface.OnCancelListener {
		private final ActivityShowDialog mActivity;

		AccountExpiredCancelListener(ActivityShowDialog activity) {
			mActivity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mActivity.finish();
		}
	}

	/**
	 * Cancelling the expiry notice dismisses it and ends the screen, so no empty activity is left
	 * behind.
	 */
	static class AccountExpiredDismissListener implements DialogInterface.OnCancelListener {
		private final ActivityShowDialog mActivity;

		AccountExpiredDismissListener(ActivityShowDialog activity) {
			mActivity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dialog.dismiss();
			mActivity.finish();
		}
	}

	/**
	 * Clears the shown flag before opening login, just as a cancel would.
	 */
	static class PasswordErrorOkListener implements DialogInterface.OnClickListener {
		private final ActivityShowDialog mActivity;

		PasswordErrorOkListener(ActivityShowDialog activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			LoginState.passwordErrorShown = false;
			mActivity.relogin();
		}
	}

	/**
	 * Back or a touch outside the dialog clears the flag through closePasswordError and closes
	 * without starting login.
	 */
	static class PasswordErrorCancelListener implements DialogInterface.OnCancelListener {
		private final ActivityShowDialog mActivity;

		PasswordErrorCancelListener(ActivityShowDialog activity) {
			mActivity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mActivity.closePasswordError();
		}
	}
}
