/*
 * Host screen for search: it owns the history database, the static historyList and recentList used
 * by the panels, and the top search panel fragment frg_search. onCreate opens the database, resets
 * TopFragment.currentTab to the video tab and picks the first panel: when the isFromWeixin extra
 * is true it hides history, shows results and registers SearchFinishReceiver to close itself;
 * otherwise it shows suggestions. It also answers SearchListener permission checks with managed
 * dialogs whose buttons lead to login, account binding or the user's web page. onDestroy clears
 * the static lists, closes the database and unregisters the receiver.
 */
package com.youku.paike.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.youku.analytics.Tracker;
import com.youku.framework.BaseFragmentActivity;
import com.youku.paike.R;
import com.youku.paike.launcher.ActivityLoginMoreAccount;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginHelper;
import com.youku.paike.utils.DialogUtils;
import com.youku.paike.utils.DimenUtils;

import java.util.ArrayList;

public class SearchFragmentActivity extends BaseFragmentActivity implements SearchListener{
	/**
	 * Ids for showDialog; the framework calls onCreateDialog once per id and reuses the built
	 * dialog afterwards.
	 */
	private static final int idDialogLogin = 101;
	private static final int idDialogBind = 102;
	private static final int idDialogUpload = 103;
	private static final int idDialogFollow = 104;
	
	private boolean fromWeixin = false;
	/**
	 * Opened in onCreate and closed in onDestroy; fragments reach it through getDbHelper, so it is
	 * only usable between those two calls.
	 */
	private SearchHistoryDb dbHelper;
	private SearchPanel topFragment;
	
	private BroadcastReceiver finishReceiver;
	
	public final boolean isFromWeixin() {
		return fromWeixin;
	}

	public final SearchHistoryDb getDbHelper() {
		return dbHelper;
	}

	public final SearchPanel getTopFragment() {
		return topFragment;
	}

	/**
	 * Static, so the lists outlive any one fragment and back the RecordListFragment panels;
	 * onDestroy clears them.
	 */
	public static ArrayList<Object> historyList = new ArrayList<Object>();
	public static ArrayList<Object> recentList = new ArrayList<Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_searcher);
		
		// Uses the application context, not the activity, for the database helper.
		dbHelper = new SearchHistoryDb(getApplicationContext());
		dbHelper.open();
		// currentTab is static and keeps its value across screens, so each new search screen
		// resets it to video.
		TopFragment.currentTab = 0;
		// The fragment is declared in the inflated layout, so it exists here; the cast assumes
		// frg_search is a TopFragment.
		TopFragment fragment = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.frg_search);
		topFragment = fragment;
		if (getIntent() != null && getIntent().getExtras() != null) {
			// getBoolean returns false when the extra is missing.
			fromWeixin = this.getIntent().getExtras().getBoolean("isFromWeixin");
			if (fromWeixin) {
				// hideHistoryPanel checks for a null panel, so the call is harmless if the
				// fragment's views are not built yet.
				fragment.hideHistoryPanel();
				finishReceiver = new SearchFinishReceiver(this);
				// The receiver is registered only on this path, which is why onDestroy checks it
				// for null.
				registerReceiver(finishReceiver, new IntentFilter("com.youku.paike.search_finish_receiver"));
				//直接显示搜索结果
				fragment.showResults();
			} else {
				fragment.showSuggestions();
			}
		} else {
			fragment.showSuggestions();
		}
		
	}
	
	@Override
	public void initView() {
	}
	
	@Override
	protected Dialog onCreateDialog(int i) {
		// Unknown ids return null.
		AlertDialog dialog = null;
		switch (i) {
		case idDialogLogin:
			AlertDialog tmp = DialogUtils.newBuilder((Context) this)
					.setTitle(R.string.operation_title)
					.setMessage(R.string.operation_auth_content)
					.setPositiveButton(R.string.btn_ok,
							new LoginConfirmListener(this))
					.setNegativeButton(R.string.btn_cancel,
							new LoginCancelListener(this))
					.create();
			dialog = tmp;
			break;
		case idDialogBind:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.operation_title)
					.setMessage(R.string.operation_bind_content)
					.setPositiveButton(R.string.btn_ok,
							new BindConfirmListener(this))
					.setNegativeButton(R.string.btn_cancel,
							new BindCancelListener(this))
					.create();
			break;
		case idDialogUpload:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.operation_title)
					.setMessage(R.string.operation_upload_content)
					.setPositiveButton(R.string.btn_ok,
							new UploadConfirmListener(this))
					.setNegativeButton(R.string.btn_cancel,
							new UploadCancelListener(this))
					.create();
			break;
		case idDialogFollow:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.operation_title)
					.setMessage(R.string.operation_follow_content)
					.setPositiveButton(R.string.btn_ok,
							new FollowConfirmListener(this))
					.setNegativeButton(R.string.btn_cancel,
							new FollowCancelListener(this))
					.create();
			break;
		}
		return dialog;
	}
	
	@Override
	public final void checkUploadAuth() {
		// An empty uid leads to the login dialog; a user with a uid but no upload right gets the
		// upload dialog; otherwise nothing is shown.
		if (UserSession.getUid().equals("")) {
			showDialog(idDialogLogin);
		} else if (!UserSession.canUpload()) {
			showDialog(idDialogUpload);
		}
	}

	@Override
	public final void checkFollowAuth() {
		// Same shape as the upload check, but an empty uid shows the bind dialog instead of the
		// login one.
		if (UserSession.getUid().equals("")) {
			showDialog(idDialogBind);
		} else if (!UserSession.canFollow()) {
			showDialog(idDialogFollow);
		}
	}
	
	/**
	 * Passed to openPage; PageHandler drops its work once this screen is finishing.
	 */
	private Handler handler = new PageHandler(this);
	
	@Override
	public final void openUserPage() {
		// The current uid is appended as the page's uid parameter.
		DimenUtils.openPage(this, "http://m.video.example/oap/app?uid=" + UserSession.getUid(), handler);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called right after finish so the exit uses push_out and dialog_exit instead of the
		// default animation.
		overridePendingTransition(R.anim.push_out, R.anim.dialog_exit);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page resume for analytics under the current uid; onPause reports the
		// matching pause.
		Tracker.onPageResume(this, "search", UserSession.getUid());
	}

	@Override
	public void onPause() {
		super.onPause();
		Tracker.onPagePause(this, UserSession.getUid());
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the static lists so rows from this screen don't carry into the next one.
		historyList.clear();
		recentList.clear();
		
		dbHelper.close();
		
		// Only the isFromWeixin path registers the receiver, so it may be null here.
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

	/** 网页在界面线程上打开；搜索页已在关闭时不再打开 */
	static class PageHandler extends Handler {
		private final SearchFragmentActivity mActivity;

		PageHandler(SearchFragmentActivity activity) {
			// Bound to the main looper so the page is opened on the UI thread.
			super(Looper.getMainLooper());
			mActivity = activity;
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage drops both messages and posted Runnables once the
			// activity is finishing.
			if (!mActivity.isFinishing()) {
				super.dispatchMessage(msg);
			}
		}
	}

	/** 从微信打开时：选好视频后（search_finish_receiver 广播）关闭搜索页 */
	static class SearchFinishReceiver extends BroadcastReceiver {
		private final SearchFragmentActivity mActivity;

		SearchFinishReceiver(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the search_finish_receiver action closes the screen.
			mActivity.finish();
		}
	}

	/** 需要登录：确定打开登录界面 */
	static class LoginConfirmListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		LoginConfirmListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			LoginHelper.startLogin(mActivity);
		}
	}

	static class LoginCancelListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		LoginCancelListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// dismissDialog hides the managed dialog; a later showDialog with the same id reuses
			// it without calling onCreateDialog again.
			mActivity.dismissDialog(idDialogLogin);
		}
	}

	/** 关注前要先绑定帐号：确定打开帐号选择（登录）界面 */
	static class BindConfirmListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		BindConfirmListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Opens the account selection screen where the user can log in or bind an account.
			mActivity.startActivity(new Intent(mActivity, ActivityLoginMoreAccount.class));
		}
	}

	static class BindCancelListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		BindCancelListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.dismissDialog(idDialogBind);
		}
	}

	/** 还不能上传：确定打开自己的资料网页（在那里开通） */
	static class UploadConfirmListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		UploadConfirmListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Sends the user to their web page through openUserPage.
			mActivity.openUserPage();
		}
	}

	static class UploadCancelListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		UploadCancelListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.dismissDialog(idDialogUpload);
		}
	}

	/** 还不能关注：确定打开自己的资料网页（在那里开通） */
	static class FollowConfirmListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		FollowConfirmListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mActivity.openUserPage();
		}
	}

	static class FollowCancelListener implements DialogInterface.OnClickListener {
		private final SearchFragmentActivity mActivity;

		FollowCancelListener(SearchFragmentActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.dismissDialog(idDialogFollow);
		}
	}
}
