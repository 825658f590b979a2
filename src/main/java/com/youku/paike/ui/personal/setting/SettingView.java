/*
 * Builds the settings screen of four entry rows: upload, about, clear cache, and logout or login.
 * The constructor binds each row by matching Entry order with mLayoutIds and styles the last row
 * by whether an account exists. Clicks open the upload or about controller through
 * PersonalUtils.toOtherView, clear the cache on a background task, or switch the login state and
 * leave the screen.
 */
package com.youku.paike.ui.personal.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.app.ui.gesture.Scrollable;
import com.app.ui.view.FrameScrollView;
import com.youku.paike.PaiKeApp;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.core.HeaderView;
import com.youku.paike.ui.core.HorProgressDialog;
import com.youku.paike.ui.personal.PersonalUtils;
import com.youku.paike.utils.PKUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingView extends FrameScrollView implements View.OnClickListener{
	
	private enum Entry {
		UPLOAD, ABOUT, CLEAR, LOGOUT;
		
		/**
		 * Used both as the array length and as the binding loop bound, so it must equal the number
		 * of ids in mLayoutIds.
		 */
		static int size() {
			return values().length;
		}
	}

	private EntryLayout[] mLayouts = new EntryLayout[Entry.size()];
	/**
	 * Order must match the Entry constants: index i is bound to Entry.values()[i], so UPLOAD takes
	 * the first id and LOGOUT the last.
	 */
	private int[] mLayoutIds = { R.id.setting_upload_layout, R.id.setting_about_layout, R.id.setting_clear_layout, R.id.setting_logout_layout };
	private final Map<Entry, EntryLayout> mLayoutMap = new HashMap<Entry, EntryLayout>();
	private Context mContext;

	public SettingView(Context context) {
		super(context);
		this.mContext = context;
		View root = inflate(context, R.layout.setting__layout, this);
		Entry[] values = Entry.values();
		for (int i = 0; i < Entry.size(); i++) {
			mLayouts[i] = (EntryLayout) root.findViewById(mLayoutIds[i]);
			mLayouts[i].setOnClickListener(this);
			mLayoutMap.put(values[i], mLayouts[i]);
		}
		((HeaderView) findViewById(R.id.setting_header)).setCenterTitle(R.string.setting__setting);
		setHorizontalOverScrollMode(Scrollable.OverScrollMode.NEVER);
		setVerticalOverScrollMode(Scrollable.OverScrollMode.NEVER);
		// The last row's look is chosen once here: a logout background with white text when an
		// account exists, otherwise the plain entry background with black login text.
		if (AccountManager.get().hasAccount()) {
			mLayoutMap.get(Entry.LOGOUT).setBackgroundResource(R.drawable.selector_setting__logout_bg);
			mLayoutMap.get(Entry.LOGOUT).setCenterText(R.string.setting__logout);
			mLayoutMap.get(Entry.LOGOUT).setCenterTextColor(R.color.white);
		}else {
			mLayoutMap.get(Entry.LOGOUT).setBackgroundResource(R.drawable.selector__setting_entry_bg);
			mLayoutMap.get(Entry.LOGOUT).setCenterText(R.string.setting__login);
			mLayoutMap.get(Entry.LOGOUT).setCenterTextColor(R.color.black);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_upload_layout:{
			Controller uploadController = new UploadController(ManagedContext.of(getContext()));
			PersonalUtils.toOtherView(this,uploadController);
		}
			break;
		case R.id.setting_about_layout:{
			Controller aboutController = new AboutController(ManagedContext.of(getContext()));
			PersonalUtils.toOtherView(this, aboutController);
		}
			break;
		case R.id.setting_clear_layout:
			clearCached();
			break;
		case R.id.setting_logout_layout:
			// After logging out or starting a login, the top activity's back press takes the user
			// off this screen.
			AccountManager.get().logoutOrLogin(mContext);
			PaiKeApp.get().getTopActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void clearCached() {
		// The row is disabled so a second clean cannot start until onPostExecute enables it again.
		findViewById(R.id.setting_clear_layout).setEnabled(false);
		new CleanCache(getContext()).execute();
	}

	/**
	 * Shows a non-cancelable progress dialog on the UI thread, deletes the cache directory in the
	 * background, then dismisses the dialog, shows a toast and re-enables the row.
	 */
	public class CleanCache extends AsyncTask<Void, Void, Void>{
		private Context mContext;
		private HorProgressDialog mDialog;
		
		public CleanCache(Context context) {
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mDialog = new HorProgressDialog(mContext);
			mDialog.setProgressMessage(getResources().getString(R.string.setting__clearing_cache));
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Runs off the UI thread, so deleting a large cache does not block the screen.
			PKUtils.deleteFile(PaiKeEnv.get().getCacheDir());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			mDialog.dismiss();
			Toast.makeText(mContext, getResources().getString(R.string.setting__clear_cache_finished), Toast.LENGTH_SHORT).show();
			findViewById(R.id.setting_clear_layout).setEnabled(true);
		}
	}
}
