/*
 * Shows the accounts held in UserSession and lets the user switch to one, add one through login,
 * or remove one in a delete mode that the title button turns on and off. Row taps and row delete
 * buttons open confirm dialogs, and their listeners call the static switchAccount or removeAccount
 * with the row position. Those methods hand the work to AccountSwitcher and pass a callback that
 * closes the progress dialog and marks the new current account. Two guards keep the operations
 * apart: the static working flag covers a switch and the instance removing flag covers a removal,
 * and each operation checks both before it starts. onResume refills the list from UserSession each
 * time the screen comes back.
 */
package com.youku.paike.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.event.PrivacyTypes;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.main.MainTab;
import com.youku.paike.main.TabConstants;
import com.youku.paike.po.AccountPo;
import com.youku.paike.upload.UploadManager;
import com.youku.paike.users.AccountSwitcher;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class Activity_More_Account extends BaseActivity {
	/**
	 * Progress dialog for a switch: built on the first switch and reused after that, then closed
	 * by SwitchCallback, by a failed start, or by onDestroy.
	 */
	ProgressDialog loadingDialog;
	/**
	 * Progress dialog shown while a removed current account is replaced by its successor; it is
	 * closed by RemoveSwitchCallback or onDestroy.
	 */
	ProgressDialog switchingDialog;

	private ListView accountList;
	AccountListAdapter accountAdapter;
	/**
	 * The rows on screen. The adapter holds this same list object, so filling it in onResume or
	 * removing from it changes what the adapter shows once it is notified; every position used in
	 * this class indexes into it.
	 */
	List<AccountPo> accounts = new ArrayList<AccountPo>();
	View addAccountView;

	View editView;
	/**
	 * True from the start of removeAccount until the removal ends. When the current account is
	 * removed and another remains, it stays true until RemoveSwitchCallback clears it, and
	 * switchAccount will not start while it is set.
	 */
	boolean removing;
	TextView editLabel;

	/**
	 * Edit modes, kept as an Integer tag on editView so that onResume and the click listener read
	 * the same state.
	 */
	private final int modeNormal = 1;;
	private final int modeDelete = 2;

	/**
	 * Static, so it is shared by every instance of this screen. It is true while a switch waits
	 * for its callback, and removeAccount will not start while it is set.
	 */
	public static boolean working = false;

	/**
	 * Receives MSG_REMOVE_ACCOUNT from the delete buttons on the rows.
	 */
	Handler messageHandler = new AccountHandler(this);

	/**
	 * The message changes when UploadManager reports an upload in progress. Confirming calls
	 * removeAccount with the same position; cancelling only closes the dialog.
	 */
	static void showRemoveDialog(Activity_More_Account account, int position) {
		account.accounts.get(position).getUserId();
		boolean uploading = UploadManager.getInstance().isUploading();
		DialogUtils.createBuilder(account)
				.setTitle(R.string.account_remove_title)
				.setMessage(!uploading ? R.string.account_remove_message
						: R.string.account_remove_uploading_message)
				.setPositiveButton(R.string.dialog_confirm,
						new RemoveConfirmListener(account, position))
				.setNegativeButton(R.string.contextmenu_cancel,
						new RemoveCancelListener(account)).create().show();
	}

	static void showSwitchDialog(Activity_More_Account account, int position) {
		DialogUtils.createBuilder(account)
				.setTitle(R.string.account_switch_title)
				.setMessage(R.string.account_switch_message)
				.setPositiveButton(R.string.dialog_confirm,
						new SwitchConfirmListener(account, position))
				.setNegativeButton(R.string.contextmenu_cancel,
						new SwitchCancelListener(account)).create().show();
	}

	/**
	 * Does nothing while another switch or a removal is running. It sets working before it shows
	 * the dialog, so a second confirm that arrives before the callback is ignored.
	 */
	static void switchAccount(Activity_More_Account account, int position) {
		if (!working && !account.removing) {
			working = true;
			// The dialog is not cancelable, so it stays up until the callback or the catch block
			// closes it.
			if (account.loadingDialog == null) {
				account.loadingDialog = DialogUtils.createProgressDialog(account);
				account.loadingDialog.setMessage(account
						.getString(R.string.account_switching));
				account.loadingDialog.setCancelable(false);
			}
			if (account.loadingDialog != null
					&& !account.loadingDialog.isShowing())
				account.loadingDialog.show();

			try {
				AccountPo po = account.accounts.get(position);
				String currentUserId = UserSession.getCurrentUserId();
				String userId = po.getUserId();
				po.getUserLoginAccount();
				po.getUserHash();
				// The position goes to the callback so it can check that the row still exists when
				// the switch ends.
				AccountSwitcher.switchAccount(currentUserId, userId,
						new SwitchCallback(account, position));
			} catch (Exception e) {
				e.printStackTrace();
				// When the switch fails to start, the dialog closes and working is reset so a
				// later switch can run; on a normal start both stay as they are until
				// SwitchCallback runs.
				if (account.loadingDialog != null
						&& account.loadingDialog.isShowing())
					account.loadingDialog.dismiss();
				working = false;
			}
		}
	}

	/**
	 * Has three cases: removing a non-current account needs no switch; removing the only account
	 * sends the app to the main screen; removing the current account when others remain makes the
	 * next one current. Only that last case ends asynchronously, in RemoveSwitchCallback.
	 */
	static void removeAccount(Activity_More_Account account, int position) {
		if (!account.removing && !working) {
			account.removing = true;
			try {
				boolean selected = account.accounts.get(position).isAccountSelected;
				String userId = account.accounts.get(position).getUserId();
				if (selected) {
					UploadManager.getInstance().getUploadQueue().removeUser(userId);
					// the account after the removed one becomes current, -1 when none is left
					int next;
					if (account.accounts.size() == 1) {
						next = -1;
					} else {
						// Worked example: with three accounts and the current one at position 2,
						// after is 3, which is >= 3, so next wraps to 0. At position 0, next is 1.
						int after = position + 1;
						next = after >= account.accounts.size() ? 0 : after;
					}
					if (next == -1) {
						// With no account left there is no callback to wait for, so removing is
						// cleared here before the app goes to the square tab of ActivityTabMain
						// and this screen closes.
						AccountSwitcher.removeLastAccount(userId);
						account.accounts.remove(position);
						account.accountAdapter.notifyDataSetChanged();
						account.removing = false;
						Intent intent = new Intent(account, ActivityTabMain.class);
						intent.putExtra(TabConstants.KEY_TAB, MainTab.SQUARE);
						account.startActivity(intent);
						account.finish();
					} else {
						// The successor is looked up before accounts.remove(position) runs. next
						// was computed against the full list, and removing first would shift the
						// later rows down by one.
						AccountPo nextAccount = account.accounts.get(next);
						account.accounts.get(next).isAccountSelected = true;
						if (account.switchingDialog == null) {
							account.switchingDialog = DialogUtils
									.createProgressDialog(account);
							account.switchingDialog.setMessage(account
									.getString(R.string.account_removing));
							account.switchingDialog.setCancelable(false);
						}
						if (account.switchingDialog != null
								&& !account.switchingDialog.isShowing())
							account.switchingDialog.show();
						String nextUserId = nextAccount.getUserId();
						nextAccount.getUserLoginAccount();
						nextAccount.getUserHash();
						// removing stays true here and is cleared only when RemoveSwitchCallback
						// runs.
						AccountSwitcher.removeAndSwitch(userId, nextUserId,
								new RemoveSwitchCallback(account));
						account.accounts.remove(position);
						account.accountAdapter.notifyDataSetChanged();
					}
				} else {
					// A non-current account is dropped from uploads and from AccountSwitcher
					// straight away, so the guard clears at once.
					UploadManager.getInstance().removeUser(
							account.accounts.get(position).getUserId());
					AccountSwitcher.removeAccount(userId);
					account.accounts.remove(position);
					account.accountAdapter.notifyDataSetChanged();
					account.removing = false;
				}
			} catch (Exception e) {
				// Clearing the guard lets a later removal start after a failure partway through.
				account.removing = false;
			}
		}
	}

	/**
	 * Confirming starts the login flow for a further account.
	 */
	static void showAddAccountDialog(Activity_More_Account account) {
		DialogUtils.createBuilder(account)
				.setTitle(R.string.account_add_title)
				.setMessage(R.string.account_add_message)
				.setPositiveButton(R.string.dialog_confirm,
						new AddAccountConfirmListener(account))
				.setNegativeButton(R.string.contextmenu_cancel,
						new AddAccountCancelListener(account)).create().show();
	}

	/**
	 * Starts the login flow with ActivityTabMain as the target and the home tab chosen in the
	 * extras.
	 */
	static void startLogin(Activity_More_Account account) {
		Intent intent = new Intent();
		intent.putExtra(TabConstants.KEY_TAB, MainTab.HOME);
		LoginHelper.startLogin(account, intent, ActivityTabMain.class);
	}

	/**
	 * Clears the removal guard. It returns false in every case.
	 */
	static boolean clearRemoving(Activity_More_Account account) {
		account.removing = false;
		return false;
	}

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_account);

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_account);

		editLabel = (TextView) findViewById(R.id.right_text);
		editView = findViewById(R.id.title_right);
		editView.setTag(Integer.valueOf(modeNormal));
		editLabel.setText(R.string.activity_more_account_edit);

		accountList = (ListView) findViewById(R.id.account_list);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.view_footer_account, null);
		addAccountView = footer.findViewById(R.id.footer_root);
		accountList.addFooterView(footer);

		// The adapter gets the same list object as accounts, and messageHandler for its delete
		// buttons.
		accountAdapter = new AccountListAdapter(this, accounts, messageHandler);
		accountList.setAdapter(accountAdapter);
		AccountClickListener clickListener = new AccountClickListener(
				this);
		AccountItemClickListener itemClickListener = new AccountItemClickListener(
				this);
		addAccountView.setOnClickListener(clickListener);
		editView.setOnClickListener(clickListener);
		accountList.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();

		if (switchingDialog != null && switchingDialog.isShowing())
			switchingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		List<AccountPo> list = UserSession.getAccounts();
		if (list == null || list.size() == 0)
			return;

		accounts.clear();
		accounts.addAll(list);
		int mode = ((Integer) editView.getTag()).intValue();
		if (mode == modeDelete) {
			for (AccountPo account : accounts) {
				account.isDeleteState = true;
			}
		}
		// Marking is skipped when the current user id is empty. Only the first entry whose id
		// matches gets marked.
		if (!UserSession.getCurrentUserId().equals("")) {
			for (int i = 0; i < accounts.size(); i++) {
				if (accounts.get(i).getUserId().equals(UserSession.getCurrentUserId())) {
					accounts.get(i).isAccountSelected = true;
					break;
				}
			}
		}
		accountAdapter.setAccounts(accounts);
		accountAdapter.notifyDataSetChanged();
	}

	/**
	 * arg1 of this message carries the row position.
	 */
	static final int MSG_REMOVE_ACCOUNT = 1;

	/** Marks the account whose id is the current user's, and only that one. */
	final void markCurrentAccount() {
		String currentUserId = UserSession.getCurrentUserId();
		for (AccountPo po : accounts) {
			// An entry with a null id is always unmarked, and every other entry is unmarked unless
			// its id matches.
			po.isAccountSelected = po.getUserId() != null && po.getUserId().equals(currentUserId);
		}
		accountAdapter.notifyDataSetChanged();
	}

	/** Messages from the list rows: a row's delete button asks to remove its account. */
	static class AccountHandler extends Handler {
		private final Activity_More_Account mActivity;

		AccountHandler(Activity_More_Account activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The position is checked against the size because the list may have shrunk since the
			// row's button was bound.
			if (msg.what == MSG_REMOVE_ACCOUNT && msg.arg1 < mActivity.accounts.size()) {
				showRemoveDialog(mActivity, msg.arg1);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	/** The footer adds an account; the title button turns delete mode on and off. */
	static class AccountClickListener implements View.OnClickListener {
		private final Activity_More_Account mActivity;

		AccountClickListener(Activity_More_Account activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Activity_More_Account account = mActivity;
			if (v == account.addAccountView) {
				showAddAccountDialog(account);
			} else if (v == account.editView) {
				// The mode flips. For example, a tag of 1 (normal) becomes 2 (delete), the label
				// reads done, and every row shows its delete button; a tag of 2 goes back to 1.
				boolean delete = ((Integer) v.getTag()).intValue() != account.modeDelete;
				v.setTag(Integer.valueOf(delete ? account.modeDelete : account.modeNormal));
				account.editLabel.setText(delete ? R.string.more_account_done
						: R.string.activity_more_account_edit);
				for (AccountPo po : account.accounts) {
					po.isDeleteState = delete;
				}
				account.accountAdapter.notifyDataSetChanged();
			}
		}
	}

	/** A tap on an account removes it in delete mode, or offers to switch to it. */
	static class AccountItemClickListener implements AdapterView.OnItemClickListener {
		private final Activity_More_Account mActivity;

		AccountItemClickListener(Activity_More_Account activity) {
			mActivity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Activity_More_Account account = mActivity;
			// the footer row lies past the accounts and has its own listener
			if (position < 0 || position >= account.accounts.size()) {
				return;
			}
			AccountPo po = account.accounts.get(position);
			// Delete mode takes precedence. In normal mode, a tap on the account that is already
			// current does nothing.
			if (po.isDeleteState) {
				showRemoveDialog(account, position);
			} else if (!po.isAccountSelected) {
				showSwitchDialog(account, position);
			}
		}
	}

	/** Rows of the account list: the name, a mark on the current one, a delete button in delete mode. */
	static class AccountListAdapter extends BaseAdapter {
		private final Activity_More_Account mActivity;
		private List<AccountPo> mAccounts;
		private final Handler mHandler;

		AccountListAdapter(Activity_More_Account activity, List<AccountPo> accounts, Handler handler) {
			mActivity = activity;
			mAccounts = accounts;
			mHandler = handler;
		}

		void setAccounts(List<AccountPo> accounts) {
			// Replaces the reference. onResume passes the same list that the adapter already
			// holds.
			mAccounts = accounts;
		}

		@Override
		public int getCount() {
			return mAccounts.size();
		}

		@Override
		public Object getItem(int position) {
			return mAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, since the entries carry no separate key here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mActivity).inflate(R.layout.item_more_account, parent, false);
			}
			AccountPo po = mAccounts.get(position);
			String name = po.getUserName();
			// The login account is shown when the user name is null or empty.
			if (name == null || name.length() == 0) {
				name = po.getUserLoginAccount();
			}
			((TextView) view.findViewById(R.id.more_account_name)).setText(name);
			view.findViewById(R.id.more_account_selected).setSelected(po.isAccountSelected);
			View delete = view.findViewById(R.id.more_account_delete);
			delete.setVisibility(po.isDeleteState ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind, so a recycled row reports the position it shows
			// now rather than the one it was inflated for.
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(MSG_REMOVE_ACCOUNT, position, 0).sendToTarget();
				}
			});
			return view;
		}
	}

	static class AddAccountConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More_Account mActivity;

		AddAccountConfirmListener(Activity_More_Account activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			startLogin(mActivity);
		}
	}

	static class AddAccountCancelListener implements DialogInterface.OnClickListener {
		AddAccountCancelListener(Activity_More_Account activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class RemoveConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More_Account mActivity;
		private final int mPosition;

		RemoveConfirmListener(Activity_More_Account activity, int position) {
			mActivity = activity;
			mPosition = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The position was captured when the dialog opened.
			removeAccount(mActivity, mPosition);
		}
	}

	static class RemoveCancelListener implements DialogInterface.OnClickListener {
		RemoveCancelListener(Activity_More_Account activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class SwitchConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More_Account mActivity;
		private final int mPosition;

		SwitchConfirmListener(Activity_More_Account activity, int position) {
			mActivity = activity;
			mPosition = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switchAccount(mActivity, mPosition);
		}
	}

	static class SwitchCancelListener implements DialogInterface.OnClickListener {
		SwitchCancelListener(Activity_More_Account activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** The switch has ended: the dialog closes, the new current account is marked. */
	static class SwitchCallback implements AccountSwitcher.Callback {
		private final Activity_More_Account mActivity;
		private final int mPosition;

		SwitchCallback(Activity_More_Account activity, int position) {
			mActivity = activity;
			mPosition = position;
		}

		@Override
		public void onSwitched(boolean success) {
			// working is cleared whatever the outcome, so a failed switch does not block the next
			// one.
			working = false;
			Activity_More_Account account = mActivity;
			if (account.loadingDialog != null && account.loadingDialog.isShowing()) {
				account.loadingDialog.dismiss();
			}
			// Only a successful switch marks the new current account and posts PrivacyTypes on the
			// EventBus. The position check covers a list that shrank while the switch was running.
			if (success && mPosition < account.accounts.size()) {
				account.markCurrentAccount();
				EventBus.getDefault().post(new PrivacyTypes());
			}
		}
	}

	/** The removed account's successor is signed in: the dialog closes and removals may go on. */
	static class RemoveSwitchCallback implements AccountSwitcher.Callback {
		private final Activity_More_Account mActivity;

		RemoveSwitchCallback(Activity_More_Account activity) {
			mActivity = activity;
		}

		@Override
		public void onSwitched(boolean success) {
			Activity_More_Account account = mActivity;
			if (account.switchingDialog != null && account.switchingDialog.isShowing()) {
				account.switchingDialog.dismiss();
			}
			// The guard clears and the current account is marked again whether or not the switch
			// succeeded.
			clearRemoving(account);
			account.markCurrentAccount();
			EventBus.getDefault().post(new PrivacyTypes());
		}
	}
}
