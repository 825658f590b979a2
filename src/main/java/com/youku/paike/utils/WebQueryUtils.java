/*
 * Wraps one asynchronous request with an optional blocking progress dialog and with success or
 * error toasts. A subclass implements doQuery. ansyQuery shows the dialog when progress text is
 * set, then calls doQuery either directly or after AccountManager has returned the account. The
 * lazily created dialog in mDialog is shared by the show and hide methods. Nothing here dismisses
 * it after doQuery, so the subclass must call hideUIDialog, whose flag picks the toast.
 */
package com.youku.paike.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;

/**
 * 网络请求工具类
 * 
 */
public abstract class WebQueryUtils {

	private Context mContext;
	private ProgressDialog mDialog;
	private String mProgressText;
	private String mSuccessTips;
	private String mErrorTips;

	public WebQueryUtils(Context context) {
		this(context, "", "", "");
	}

	public WebQueryUtils(Context context, String progress, String success, String error) {
		mContext = context;
		mErrorTips = error;
		mSuccessTips = success;
		mProgressText = progress;
	}

	/**
	 * 发起查询
	 * 
	 * @param useAccount
	 */
	public void ansyQuery(boolean useAccount) {
		// With empty progress text no dialog is created here, so a later hideUIDialog only shows
		// the toast.
		if (!TextUtils.isEmpty(mProgressText)) {
			getUiDialog().show();
		}

		if (!useAccount) {
			doQuery(null);
		} else {
			AccountManager.get().queryAccount(mContext, new AccountManager.QueryAccountListener() {
				@Override
				public void onQueryAccountOk(Account account) {
					doQuery(account);
				}

				@Override
				public void onQueryAccountError(Account account, String pResult) {
					// An account failure ends the query: the dialog closes and the error toast, if
					// set, shows before the hook runs.
					hideUIDialog(false);
					WebQueryUtils.this.onQueryAccountError();
				}
			});
		}
	}

	/**
	 * 查询时调用
	 * 
	 * @param account
	 */
	public abstract void doQuery(Account account);

	/**
	 * 显示加载等待框
	 */
	public void showUIDialog() {
		getUiDialog().show();
	}

	/**
	 * 显示加载等待框
	 * 
	 * @param progress
	 *            progress字符
	 */
	public void showUIDialog(String progress) {
		// The text reaches the dialog only when this call creates it; a dialog made earlier keeps
		// its first message.
		mProgressText = progress;
		getUiDialog().show();
	}
	
	/**
	 * 隐藏加载等待框
	 */
	public void hideUIDialog() {
		if (mDialog != null) {
			getUiDialog().dismiss();
		}
	}

	/**
	 * 隐藏加载等待框
	 * @param success true表示成功
	 */
	public void hideUIDialog(boolean success) {
		if (mDialog != null) {
			getUiDialog().dismiss();
		}

		if (success && !TextUtils.isEmpty(mSuccessTips)) {
			Toast.makeText(mContext, mSuccessTips, Toast.LENGTH_SHORT).show();
		} else if (!success && !TextUtils.isEmpty(mErrorTips)) {
			Toast.makeText(mContext, mErrorTips, Toast.LENGTH_SHORT).show();
		}
	}

	protected void onQueryAccountError() {

	}

	private Dialog getUiDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(mContext);
			mDialog.setMessage(mProgressText);
			mDialog.setCancelable(false);
		}

		return mDialog;
	}
}
