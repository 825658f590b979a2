/*
 * Lets the user write feedback and post it to a server endpoint. A counter shows how many of 500
 * characters are left, a clear button offers a context menu, and the back key asks for
 * confirmation when the text is not blank. The submitting flag and a progress dialog bracket the
 * post; the response clears both, and on success the screen closes.
 */
package com.youku.paike.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.framework.HttpPostTask;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.settings.ApiConfig;
import com.youku.paike.utils.DialogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Activity_More_Feedback extends BaseActivity {
	ProgressDialog loadingDialog;

	EditText feedbackInput;
	TextView remainingCountView;
	View submitView;
	/**
	 * True while a post waits for its response, so further taps on submit are ignored.
	 */
	boolean submitting;

	public final int menuRequestCode = 9;

	public final int menuItemClear = 0;
	public final int menuItemCancel = 1;

	/**
	 * Used here only by the counter.
	 */
	public final int maxLength = 500;
	TextWatcher textWatcher = new FeedbackTextWatcher(this);
	View clearView;

	@Override
	public void initView() {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Emptying the field fires the text watcher, which resets the counter to 500.
		case menuItemClear:
			feedbackInput.setText("");
			break;
		case menuItemCancel:
			closeContextMenu();
			break;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_feedback);

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_feed_back);

		TextView rightView = (TextView) findViewById(R.id.right_text);
		rightView.setText(R.string.settings_push_row);
		submitView = findViewById(R.id.title_right);

		feedbackInput = (EditText) findViewById(R.id.feedback_input);
		remainingCountView = (TextView) findViewById(R.id.remaining_count);
		remainingCountView.setText(Integer.toString(maxLength));
		feedbackInput.addTextChangedListener(textWatcher);

		FeedbackSubmitListener submitListener = new FeedbackSubmitListener(
				this);

		submitView.setOnClickListener(submitListener);

		clearView = findViewById(R.id.clear_input);
		// Registering is what lets ClearClickListener open the menu with openContextMenu.
		registerForContextMenu(clearView);

		clearView.setOnClickListener(new ClearClickListener(this));

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the clear button gets items; any other view gets an empty menu.
		menu.clear();
		switch (v.getId()) {
		case R.id.clear_input:
			menu.add(0, menuItemClear, 0, R.string.clear);
			menu.add(0, menuItemCancel, 0, R.string.contextmenu_cancel);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Text made only of whitespace counts as empty, so the screen closes without asking.
			if (feedbackInput.getText().toString().trim().length() > 0) {
				AlertDialog.Builder builder = DialogUtils.createBuilder(this);
				builder.setTitle(getString(R.string.dialog_exit_title));
				builder.setMessage(getString(R.string.dialog_exit_message));
				builder.setPositiveButton(getString(R.string.dialog_exit_ok),
						new ExitConfirmListener(this));
				builder.setNegativeButton(
						getString(R.string.dialog_exit_cancel),
						new ExitCancelListener(this));
				builder.create();
				builder.show();
			} else {
				this.finish();
			}	
			// Back is reported as handled, so the default back handling never runs. Closing
			// happens only through finish().
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Where feedback is posted, as a form field "content". */
	static String feedbackUrl() {
		return ApiConfig.BASE_URL + "v1/common/feedback";
	}

	/** Keeps the counter at what is left of maxLength. */
	static class FeedbackTextWatcher implements TextWatcher {
		private final Activity_More_Feedback mActivity;

		FeedbackTextWatcher(Activity_More_Feedback activity) {
			mActivity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, 120 characters show 380, and 520 characters show 0 rather than -20.
			int left = mActivity.maxLength - s.length();
			mActivity.remainingCountView.setText(Integer.toString(left < 0 ? 0 : left));
		}
	}

	/** The clear button offers its menu (clear or cancel) when there is text to clear. */
	static class ClearClickListener implements View.OnClickListener {
		private final Activity_More_Feedback mActivity;

		ClearClickListener(Activity_More_Feedback activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// With an empty field a tap on clear does nothing.
			if (mActivity.feedbackInput.getText().length() > 0) {
				mActivity.openContextMenu(v);
			}
		}
	}

	/** Posts the text; the screen closes once the server has taken it. */
	static class FeedbackSubmitListener implements View.OnClickListener {
		private final Activity_More_Feedback mActivity;

		FeedbackSubmitListener(Activity_More_Feedback activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			final Activity_More_Feedback feedback = mActivity;
			// The text is trimmed before both the emptiness check and sending, so leading and
			// trailing whitespace never reaches the server.
			String content = feedback.feedbackInput.getText().toString().trim();
			if (content.length() == 0) {
				Youku.showToast(R.string.more_feedback_empty);
				return;
			}
			if (feedback.submitting) {
				return;
			}
			feedback.submitting = true;
			if (feedback.loadingDialog == null) {
				feedback.loadingDialog = DialogUtils.createProgressDialog(feedback);
			}
			feedback.loadingDialog.show();
			String body;
			try {
				// The content is URL-encoded as UTF-8. For example, "a b" is sent as
				// "content=a+b".
				body = "content=" + URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				body = "content=" + content;
			}
			new HttpPostTask(feedbackUrl(), body, new HttpRequestTask.RequestListener() {
				@Override
				public void onResponse(String response, Exception exception) {
					// Both outcomes clear the flag and close the dialog. Success needs both no
					// exception and a successful task; anything else shows the failure toast and
					// leaves the text in place for another try.
					feedback.submitting = false;
					if (feedback.loadingDialog != null && feedback.loadingDialog.isShowing()) {
						feedback.loadingDialog.dismiss();
					}
					if (exception == null && getTask().isSuccess()) {
						Youku.showToast(R.string.more_feedback_sent);
						feedback.finish();
					} else {
						Youku.showToast(R.string.more_feedback_failed);
					}
				}
			}).start();
		}
	}

	/** Leaves the screen, dropping the text. */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final Activity_More_Feedback mActivity;

		ExitConfirmListener(Activity_More_Feedback activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Confirming exit drops the text by closing the screen.
			dialog.dismiss();
			mActivity.finish();
		}
	}

	static class ExitCancelListener implements DialogInterface.OnClickListener {
		ExitCancelListener(Activity_More_Feedback activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
