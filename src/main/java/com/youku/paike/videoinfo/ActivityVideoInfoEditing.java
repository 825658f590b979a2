/*
 * Edits a video's title and visibility, opened for result by the detail screens with "vid",
 * "title" and "type" extras. onCreate records the original title and type; the title watcher, the
 * visibility options and the password dialog then update newTitle, currentType and password.
 * collectChanges compares those with the originals to set the flags that Save and Back read, so
 * both call it first. Save builds the form body in createUploadTask and sends it, and
 * UploadCallback returns the new title and type with RESULT_OK.
 */
package com.youku.paike.videoinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestListener;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.api.ApiConfig;
import com.youku.paike.utils.DimenUtils;

import java.net.URLEncoder;

public class ActivityVideoInfoEditing extends BaseActivity {

	/**
	 * Title at launch, with null turned into "", compared against the trimmed edit text.
	 */
	private String originalTitle;
	boolean descChanged;
	boolean titleChanged;
	boolean privacyChanged;
	boolean limitChanged;
	Intent intent;
	String videoId = "";
	String newTitle;
	/**
	 * Visibility at launch, compared with currentType in collectChanges.
	 */
	private int originalType;
	/**
	 * Stays "" until a password is confirmed in the dialog, and is cleared again when public or
	 * friends is chosen.
	 */
	String password = "";
	int currentType;
	HttpRequestTask uploader;
	ProgressDialog progressDialog;

	private RelativeLayout publicOption,friendsOption,passwordOption;
	ImageView publicIndicator,friendsIndicator,publicIcon,friendsIcon,passwordIcon;
	TextView passwordText;
	EditText titleEdit;
	HttpRequestListener uploadCallback;

	private TextView headerText,confirmText;
	private View saveView;

	@Override
	public void initView() {}

	/**
	 * newTitle is the trimmed edit text; titleChanged and limitChanged are recomputed from it and
	 * from the type and password on every call.
	 */
	final void collectChanges() {
		newTitle = titleEdit.getText().toString().trim();

		if (originalTitle.equals(newTitle)) {
			titleChanged = false;
		} else {
			titleChanged = true;
		}
		// Example: original 4 and current 4 with no password entered gives false; confirming a
		// password sets it true even when the type stays 4.
		if(originalType == currentType && TextUtils.isEmpty(password)) {
			limitChanged = false;
		} else {
			limitChanged = true;
		}
	}

	static void showPasswordDialog(ActivityVideoInfoEditing editing) {
		EditText editText = new EditText(editing);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		// text input with password variation
		editText.setInputType(129);
		editText.setText(editing.password);
		new AlertDialog.Builder(editing)
			.setMessage(R.string.vinfo_password_message)
			.setView(editText)
			.setPositiveButton(R.string.vinfo_ok, new PasswordConfirmListener(editing, editText))
			.setNegativeButton(R.string.vinfo_cancel, new PasswordCancelListener(editing))
			.setCancelable(true).create().show();
	}

	/**
	 * Example: id "v1", title changed to "Hi there", type 4, password "pw" gives
	 * "vid=v1&title=Hi+there&limit=4&password=pw"; an unchanged title or limit drops that part.
	 * Only builds the task, using uploadCallback set at the end of onCreate; SaveClickListener
	 * executes it.
	 */
	static void createUploadTask(ActivityVideoInfoEditing editing) {
		final String parameters = new StringBuilder("vid=").append(editing.videoId)
				.append(editing.titleChanged ? "&title=" + URLEncoder.encode(editing.newTitle) : "")
				.append(editing.limitChanged
						? new StringBuilder("&limit=").append(editing.currentType)
								.append(editing.currentType == 4 ? "&password=" + URLEncoder.encode("" + editing.password) : "")
								.toString()
						: "")
				.toString();
		editing.uploader = new HttpRequestTask(ApiConfig.BASE_URL + "openapi-wireless/user/uploads/edit", parameters,
				editing.uploadCallback);
	}

	@Override public void onBackPressed() {
		collectChanges();
		// Any set flag asks the user to confirm leaving; otherwise the screen closes without
		// setting a result.
		if (titleChanged || privacyChanged || descChanged || limitChanged) {
			final String string = getString(R.string.vinfo_leave_unsaved);
			new AlertDialog.Builder(ActivityVideoInfoEditing.this).setTitle(string)
					.setPositiveButton(R.string.vinfo_leave, new LeaveConfirmListener(this))
					.setNegativeButton(R.string.vinfo_keep_editing, new LeaveCancelListener(this))
					.setCancelable(true).create().show();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These are the keys the detail screens put when starting this screen.
		videoId = this.getIntent().getExtras().getString("vid");
		newTitle = this.getIntent().getExtras().getString("title");
		currentType = this.getIntent().getExtras().getInt("type");
		// Both originals are set before titleEdit.setText below, because the watcher added earlier
		// runs collectChanges during that call.
		originalTitle = TextUtils.isEmpty(newTitle) ? "" : newTitle;
		originalType = currentType;

		LinearLayout ll = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.vinfo_editing_frame, null);
		View mainView = LayoutInflater.from(this).inflate(R.layout.vinfo_editing_form, null);
		ll.addView(mainView);
		setContentView(ll);

		headerText = (TextView)ll.findViewById(R.id.vinfo_edit_header_title);
		headerText.setText(R.string.vinfo_edit_title);
		titleEdit = (EditText)mainView.findViewById(R.id.vinfo_edit_title);
		titleEdit.addTextChangedListener(new TitleTextWatcher(this));

		publicOption = (RelativeLayout)mainView.findViewById(R.id.vinfo_edit_public_option);
		friendsOption = (RelativeLayout)mainView.findViewById(R.id.vinfo_edit_friends_option);
		passwordOption = (RelativeLayout)mainView.findViewById(R.id.vinfo_edit_password_option);
		publicIndicator = (ImageView)mainView.findViewById(R.id.vinfo_edit_public_indicator);
		friendsIndicator = (ImageView)mainView.findViewById(R.id.vinfo_edit_friends_indicator);
		confirmText = (TextView)ll.findViewById(R.id.vinfo_edit_save_text);
		confirmText.setText(R.string.vinfo_save);
		saveView = ll.findViewById(R.id.vinfo_edit_save);
		passwordText = (TextView)mainView.findViewById(R.id.vinfo_edit_password_text);

		titleEdit.setText(newTitle);
		publicIcon = (ImageView)mainView.findViewById(R.id.vinfo_edit_public_icon);
		friendsIcon = (ImageView)mainView.findViewById(R.id.vinfo_edit_friends_icon);
		passwordIcon = (ImageView)mainView.findViewById(R.id.vinfo_edit_password_icon);

		// Only types 0, 1 and 4 get a highlighted option; any other value shows none selected.
		switch(currentType) {
		case 0:
			publicIndicator.setVisibility(View.VISIBLE);
			publicIcon.setBackgroundResource(R.drawable.vinfo_privacy_public_on);
			break;
		case 1:
			friendsIndicator.setVisibility(View.VISIBLE);
			friendsIcon.setBackgroundResource(R.drawable.vinfo_privacy_friends_on);
			break;
		case 4:
			passwordText.setText("***");
			passwordIcon.setBackgroundResource(R.drawable.vinfo_privacy_password_on);
			break;
		default:
			break;
		}

		publicOption.setOnClickListener(new PublicOptionClickListener(this));
		friendsOption.setOnClickListener(new FriendsOptionClickListener(this));
		passwordOption.setOnClickListener(new PasswordOptionClickListener(this));
		saveView.setOnClickListener(new SaveClickListener(this));
		// createUploadTask hands this callback to the task when Save is pressed.
		uploadCallback = new UploadCallback(this);
	}

	@Override
	protected void onDestroy() {
		DimenUtils.reset(this);
		super.onDestroy();
	}

	/**
	 * Marks the chosen visibility: 0 public, 1 friends only, 4 password. Choosing public or
	 * friends only clears the entered password.
	 */
	final void selectType(int type) {
		currentType = type;
		// Public and friends have indicators; password viewing is shown only through its icon and
		// the mask text.
		publicIndicator.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
		friendsIndicator.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		publicIcon.setBackgroundResource(type == 0 ? R.drawable.vinfo_privacy_public_on
				: R.drawable.vinfo_privacy_public_off);
		friendsIcon.setBackgroundResource(type == 1 ? R.drawable.vinfo_privacy_friends_on
				: R.drawable.vinfo_privacy_friends_off);
		passwordIcon.setBackgroundResource(type == 4 ? R.drawable.vinfo_privacy_password_on
				: R.drawable.vinfo_privacy_password_off);
		// Example: after a password is confirmed, tapping friends sets type 1 and clears the
		// password, so limitChanged then depends only on whether 1 differs from the original type.
		if (type != 4) {
			password = "";
			passwordText.setText("");
		}
	}

	/**
	 * Compares again after the title changes.
	 */
	static class TitleTextWatcher implements TextWatcher {
		private final ActivityVideoInfoEditing mEditing;

		TitleTextWatcher(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each title edit refreshes newTitle and the change flags.
			mEditing.collectChanges();
		}
	}

	static class PublicOptionClickListener implements View.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		PublicOptionClickListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(View v) {
			mEditing.selectType(0);
		}
	}

	static class FriendsOptionClickListener implements View.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		FriendsOptionClickListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(View v) {
			mEditing.selectType(1);
		}
	}

	/**
	 * Password viewing asks for the password first.
	 */
	static class PasswordOptionClickListener implements View.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		PasswordOptionClickListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(View v) {
			showPasswordDialog(mEditing);
		}
	}

	/**
	 * Password viewing is selected only once a password is entered; the option shows only a mask.
	 */
	static class PasswordConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;
		private final EditText mPasswordEdit;

		PasswordConfirmListener(ActivityVideoInfoEditing editing, EditText passwordEdit) {
			mEditing = editing;
			mPasswordEdit = passwordEdit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The entry is trimmed; an empty result shows a toast and leaves the type and password
			// unchanged.
			String password = mPasswordEdit.getText().toString().trim();
			dialog.dismiss();
			if (TextUtils.isEmpty(password)) {
				Youku.showToast(R.string.vinfo_password_empty);
				return;
			}
			mEditing.password = password;
			// selectType(4) keeps the password because it clears it only for other types.
			mEditing.selectType(4);
			mEditing.passwordText.setText("***");
		}
	}

	static class PasswordCancelListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		PasswordCancelListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Save: with no changes, just closes; the title must not be empty; otherwise sends the edit
	 * request.
	 */
	static class SaveClickListener implements View.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		SaveClickListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(View v) {
			ActivityVideoInfoEditing editing = mEditing;
			editing.collectChanges();
			// With nothing changed the screen closes without a result, so the detail screen
			// applies nothing.
			if (!editing.titleChanged && !editing.limitChanged && !editing.privacyChanged && !editing.descChanged) {
				editing.finish();
				return;
			}
			// The check uses the trimmed title, so a title of only spaces is rejected.
			if (TextUtils.isEmpty(editing.newTitle)) {
				Youku.showToast(R.string.vinfo_title_empty);
				return;
			}
			createUploadTask(editing);
			// The progress dialog is shown before execute so UploadCallback can dismiss it.
			editing.progressDialog = ProgressDialog.show(editing, null, editing.getString(R.string.vinfo_saving),
					true, false);
			editing.uploader.execute();
		}
	}

	/**
	 * Edit result: on success returns the new title and visibility to the detail screen ("vid",
	 * "title", "type") and closes.
	 */
	static class UploadCallback extends HttpRequestListener {
		private final ActivityVideoInfoEditing mEditing;

		UploadCallback(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onSuccess(HttpRequestTask task) {
			ActivityVideoInfoEditing editing = mEditing;
			dismissProgress();
			Intent data = new Intent();
			// The detail screen checks "vid" against its own id before applying "title" and
			// "type".
			data.putExtra("vid", editing.videoId);
			data.putExtra("title", editing.newTitle);
			data.putExtra("type", editing.currentType);
			editing.setResult(RESULT_OK, data);
			Youku.showToast(R.string.vinfo_saved);
			editing.finish();
		}

		@Override
		public void onFailed(HttpRequestTask task, Exception exception) {
			// On failure the screen stays open with the edits kept for another save.
			dismissProgress();
			Youku.showToast(R.string.vinfo_save_failed);
		}

		private void dismissProgress() {
			if (mEditing.progressDialog != null) {
				mEditing.progressDialog.dismiss();
				mEditing.progressDialog = null;
			}
		}
	}

	/**
	 * Leaves and discards the changes.
	 */
	static class LeaveConfirmListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		LeaveConfirmListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mEditing.finish();
		}
	}

	static class LeaveCancelListener implements DialogInterface.OnClickListener {
		private final ActivityVideoInfoEditing mEditing;

		LeaveCancelListener(ActivityVideoInfoEditing editing) {
			mEditing = editing;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
