package com.youku.paike.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.utils.DialogUtils;

/**
 * Feedback entry with a countdown of remaining characters out of maxLength. Pressing back asks
 * before throwing away non-blank text.
 */
public class Activity_More_Feedback extends BaseActivity {
	ProgressDialog loadingDialog;

	EditText feedbackInput;
	TextView remainingCountView;
	View submitView;
	boolean submitting;

	public final int menuRequestCode = 9;

	public final int menuItemClear = 0;
	public final int menuItemCancel = 1;

	public final int maxLength = 500;
	TextWatcher textWatcher = new FeedbackTextWatcher(this);
	View clearView;

	@Override
	public void initView() {

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Clear empties the input and cancel only closes the menu. Both still pass the item on to
		// super.
		switch (item.getItemId()) {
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
		// The counter starts at the full 500 because the input starts empty.
		remainingCountView.setText(Integer.toString(maxLength));
		feedbackInput.addTextChangedListener(textWatcher);

		FeedbackSubmitListener submitListener = new FeedbackSubmitListener(
				this);

		submitView.setOnClickListener(submitListener);

		clearView = findViewById(R.id.clear_input);
		// The clear button gets a context menu, and onCreateContextMenu adds items only for this
		// view.
		registerForContextMenu(clearView);

		clearView.setOnClickListener(new ClearClickListener(this));

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is cleared first so its items are not added twice.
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
			// Text made only of whitespace counts as empty, and the screen closes without asking.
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
		}
		// Every key, back included, is reported as handled, so the default back handling never
		// runs. Closing happens only through finish().
		return true;
	}
}
