/*
 * Collects free-text feedback of up to MAX_INPUT characters, with a counter that shows how many
 * remain. The send button rejects blank text, then starts UploadFeedBackInfo and shows a progress
 * dialog. The task sends the trimmed, URL-encoded text to the feedback URL and records the outcome
 * in isSuccess, which onPostExecute reads on the UI thread to either close the screen or show a
 * failure alert. Pressing Back with non-blank text asks for confirmation before leaving.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UC_Setting_FeedBack_Activity extends Activity {
	private Button mSendButton;
	private EditText mFeedBackEditText;
	private TextView mRemainTextView;
	private ProgressDialog progressDialog;
	public final int FEEDBACK_FLAG_OTHER = 9;
	public final int UPLOAD_SUCCESS = 0;
	public final int UPLOAD_FAILURE = 1;
	public final int MAX_INPUT = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_setting_feedback);
		initViews();
	}

	private void initViews() {
		mSendButton = (Button) findViewById(R.id.mSendButton);
		mFeedBackEditText = (EditText) findViewById(R.id.mFeedBackEditText);
		mRemainTextView = (TextView) findViewById(R.id.mRemainTextView);
		// The counter starts at the full limit because the field is empty; the watcher keeps it
		// updated as MAX_INPUT minus the current length.
		mRemainTextView.setText(MAX_INPUT + "");
		mFeedBackEditText.addTextChangedListener(watcher);
		final ClickListener listener = new ClickListener();
		mSendButton.setOnClickListener(listener);
	}

	/**
	 * OK only dismisses the progress dialog left open by a failed upload, so the user stays on the
	 * screen with their text and can send again.
	 */
	public void showAlertDialog(boolean isSuccess) {
		int msg = isSuccess ? R.string.uc_setting_feedback_success
				: R.string.uc_setting_feedback_failure;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.uc_setting_feedback)
				.setMessage(msg)
				.setPositiveButton(R.string.uc_setting_sure,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								progressDialog.dismiss();
							}
						}).setCancelable(false);
		dialog.show();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The text is trimmed first, so whitespace-only input exits without a prompt.
			if (mFeedBackEditText.getText().toString().trim().length() > 0)
				showTips();
			else
				finish();
			// Back is consumed here; other keys keep their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The positive button finishes the activity; the negative button does nothing beyond closing
	 * the dialog, so editing continues.
	 */
	private void showTips() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.comment_add_alert_title));
		alertDialog.setMessage(getString(R.string.comment_add_alert));
		alertDialog.setPositiveButton(getString(R.string.comment_add_alert_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UC_Setting_FeedBack_Activity.this.finish();
					}
				});
		alertDialog.setNegativeButton(
				getString(R.string.comment_add_alert_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.create();
		alertDialog.show();
	}

	final class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			final int id = v.getId();
			if (id == mSendButton.getId()) {
				String content = mFeedBackEditText.getText().toString();
				// Blank or whitespace-only input shows a tip and starts no upload.
				if (content == null || content.trim().equals("")) {
					Youku.showTips(R.string.uc_setting_no_context);
					return;
				} else {
					// The text is passed untrimmed; connectAPI trims it before encoding.
					new UploadFeedBackInfo(UC_Setting_FeedBack_Activity.this,
							content).execute();
					progressDialog = new ProgressDialog(
							UC_Setting_FeedBack_Activity.this   );
					progressDialog
							.setMessage(getString(R.string.uc_setting_feedback_commiting));
					progressDialog.show();
				}

			}
		}
	}
	
	/**
	 * Enforces MAX_INPUT as the user types. temp holds the sequence reported by onTextChanged, and
	 * afterTextChanged checks its length. For example, with MAX_INPUT 500, typing a 501st
	 * character gives number = -1, and the overflow branch then deletes from selectionStart - 1 to
	 * selectionEnd, which is the character just before a collapsed cursor.
	 */
	TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int number = MAX_INPUT - s.length();
			mRemainTextView.setText("" + number);
			selectionStart = mFeedBackEditText.getSelectionStart();
			selectionEnd = mFeedBackEditText.getSelectionEnd();
			if (temp.length() > MAX_INPUT) {
				s.delete(selectionStart - 1, selectionEnd);
				final int tempSelection = selectionEnd;
				mFeedBackEditText.setText(s);
				mFeedBackEditText.setSelection(tempSelection);
			}
		}
	};

	/**
	 * isSuccess is written in doInBackground on a worker thread and read in onPostExecute on the
	 * UI thread; AsyncTask runs these in that order.
	 */
	class UploadFeedBackInfo extends AsyncTask<Void, Void, Void> {
		private boolean isSuccess;
		private Context context;
		private String content;

		public UploadFeedBackInfo(Context context, String content) {
			this.context = context;
			this.content = content;
		}

		/**
		 * On failure the progress dialog stays up behind the alert until the alert's OK dismisses
		 * it.
		 */
		@Override
		protected void onPostExecute(Void result) {
			if (isSuccess) {
				progressDialog.dismiss();
				Youku.showTips(R.string.uc_setting_feedback_success);
				finish();
			} else if (!isFinishing()) {
				showAlertDialog(isSuccess);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		/**
		 * The content is trimmed and URL-encoded into the request URL instead of a request body,
		 * and the operator parameter is appended only when Youku.OPERATOR is non-empty. ctype
		 * holds the same value as FEEDBACK_FLAG_OTHER.
		 */
		private void connectAPI() {
			try {
				String ctype = "9";
				String strUrl = Youku.getUrlFeedback(ctype, URLEncoder.encode(content.trim()));
				if (!TextUtils.isEmpty(Youku.OPERATOR))
					strUrl += "&operator=" + Youku.OPERATOR;
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.connect();
				int responseCode = conn.getResponseCode();
				// Any response code other than 200 counts as failure without reading the body;
				// with a 200, only a JSON status of "success" counts as success.
				if (responseCode == 200) {
					String jsonString = F.convertStreamToString(conn
							.getInputStream());
					JSONObject json = new JSONObject(jsonString);
					if (!F.getJsonValue(json, "status").equals("success")) {
						isSuccess = false;
					} else {
						isSuccess = true;
					}
				} else {
					isSuccess = false;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				isSuccess = false;
			} catch (IOException e) {
				isSuccess = false;
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
	}
}
