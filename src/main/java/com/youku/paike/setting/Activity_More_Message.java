/*
 * Edits push notification settings: three message types (100, 200 and 500) as check boxes, a quiet
 * period given by start and end times, and a link to the reminder interval screen. onCreate fills
 * the controls from the values stored by PullTask. Saving sends them to the server through
 * PullTask.submit, and only after the server accepts them does PushSettingCallback store them
 * locally and close the screen. Times are shown and stored as "HH:mm" but sent as "HH.mm". The
 * screen also reports page start and end to Analytics.
 */
package com.youku.paike.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.framework.HttpRequestTask;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.pull.PullTask;
import com.youku.paike.users.UserSession;
import com.youku.paike.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Activity_More_Message extends BaseActivity {
	ProgressDialog loadingDialog;

	View saveView;
	View remindRow;
	View quietRow;
	TextView startTimeView;
	TextView endTimeView;

	CheckBox checkBox100;
	CheckBox checkBox200;
	CheckBox checkBox500;

	private static final int startTimeIndex = 0;
	private static final int endTimeIndex = 1;

	boolean submitting;

	/**
	 * The picker starts at the time in the field, parsed by splitting on the colon; "22:30" gives
	 * 22 and 30. The field must hold digits on both sides of a colon, or parsing throws.
	 */
	static void showTimeDialog(Activity_More_Message message, int which) {
		Dialog dialog = null;
		switch (which) {
		case startTimeIndex: {
			String[] parts = message.startTimeView.getText().toString()
					.split(":");
			dialog = DialogUtils.createTimePickerDialog(message,
					new StartTimeSetListener(message),
					Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			break;
		}
		case endTimeIndex: {
			String[] parts = message.endTimeView.getText().toString()
					.split(":");
			dialog = DialogUtils.createTimePickerDialog(message,
					new EndTimeSetListener(message),
					Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			break;
		}
		default:
			break;
		}
		if (dialog != null)
			dialog.show();
	}

	/**
	 * Stores the values that the server accepted.
	 */
	static void saveSettings(String startTime, String endTime, String types) {
		PullTask.saveStartTime(startTime);
		PullTask.saveEndTime(endTime);
		PullTask.saveTypes(types);
	}

	static void submitSettings(Activity_More_Message message) {
		PullTask pullTask = new PullTask(message);
		Set<String> types = new HashSet<String>();
		if (message.checkBox100.isChecked())
			types.add("100");
		if (message.checkBox200.isChecked())
			types.add("200");
		if (message.checkBox500.isChecked())
			types.add("500");
		// The type set is joined by PullTask.joinTypes; an empty set is passed on as whatever
		// joinTypes makes of it.
		String typeString = PullTask.joinTypes(types);
		// "22:30" becomes "22.30". The current time goes out in the same shape, for example
		// "09.05".
		String startTime = message.startTimeView.getText().toString()
				.replace(":", ".");
		String endTime = message.endTimeView.getText().toString()
				.replace(":", ".");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String now = new SimpleDateFormat("HH.mm").format(calendar.getTime());
		// A new dialog is built for each submit. It is cancelable, but submitting stays true until
		// the response arrives even if the user closes it.
		message.loadingDialog = DialogUtils.createProgressDialog(message);
		message.loadingDialog.setMessage(message
				.getString(R.string.saving_settings));
		message.loadingDialog.setCancelable(true);
		message.loadingDialog.show();
		message.submitting = true;
		pullTask.submit(startTime, endTime, now, typeString,
				new PushSettingCallback(message, startTime, endTime,
						typeString, pullTask));
	}

	/**
	 * Clears the submit guard. It returns false in every case.
	 */
	static boolean clearSubmitting(Activity_More_Message message) {
		message.submitting = false;
		return false;
	}

	@Override
	public void initView() {
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_message);

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_message);

		TextView rightView = (TextView) findViewById(R.id.right_text);
		rightView.setText(R.string.settings_push_row);
		saveView = findViewById(R.id.title_right);

		remindRow = findViewById(R.id.remind_layout);
		quietRow = findViewById(R.id.quiet_layout);
		startTimeView = (TextView) findViewById(R.id.start_time);
		endTimeView = (TextView) findViewById(R.id.end_time);

		checkBox100 = (CheckBox) findViewById(R.id.send_100);
		checkBox200 = (CheckBox) findViewById(R.id.send_200);
		checkBox500 = (CheckBox) findViewById(R.id.send_500);

		// clicks are taken by the row that holds each check box
		((View) checkBox100.getParent())
				.setOnClickListener(new Type100ClickListener(
						this));
		((View) checkBox200.getParent())
				.setOnClickListener(new Type200ClickListener(
						this));
		((View) checkBox500.getParent())
				.setOnClickListener(new Type500ClickListener(
						this));

		MessageClickListener clickListener = new MessageClickListener(
				this);

		saveView.setOnClickListener(clickListener);
		remindRow.setOnClickListener(clickListener);
		quietRow.setOnClickListener(clickListener);

		// Each type is checked by a substring test on the stored string, so a stored value holding
		// "100" and "500" checks those two boxes.
		String s = PullTask.getTypes();
		if (s.contains("100"))
			checkBox100.setChecked(true);
		if (s.contains("200"))
			checkBox200.setChecked(true);
		if (s.contains("500"))
			checkBox500.setChecked(true);

		String startTime = PullTask.getStartTime();
		startTimeView.setText(startTime);

		String endTime = PullTask.getEndTime();
		endTimeView.setText(endTime);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.pageEnd(this, UserSession.getCurrentUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.pageStart(this, "settings-push", UserSession.getCurrentUserId());
	}

	/** Shows a picked time the way the fields hold it, "HH:mm". */
	static String formatTime(int hourOfDay, int minute) {
		// For example, 7 and 5 give "07:05", the form that showTimeDialog parses back.
		return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
	}

	/** A tap on a type's row turns its box on or off. */
	static class Type100ClickListener implements View.OnClickListener {
		private final Activity_More_Message mActivity;

		Type100ClickListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.checkBox100.toggle();
		}
	}

	static class Type200ClickListener implements View.OnClickListener {
		private final Activity_More_Message mActivity;

		Type200ClickListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.checkBox200.toggle();
		}
	}

	static class Type500ClickListener implements View.OnClickListener {
		private final Activity_More_Message mActivity;

		Type500ClickListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			mActivity.checkBox500.toggle();
		}
	}

	/** Save submits; the remind row opens the interval screen; the quiet row picks its start and end. */
	static class MessageClickListener implements View.OnClickListener {
		private final Activity_More_Message mActivity;

		MessageClickListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Activity_More_Message message = mActivity;
			if (v == message.saveView) {
				// A tap while a submit is still waiting is ignored.
				if (!message.submitting) {
					submitSettings(message);
				}
			} else if (v == message.remindRow) {
				message.startActivity(new Intent(message, Activity_More_Message_Remind.class));
			} else if (v == message.quietRow) {
				// Picking the quiet period is a chain: the start picker opens first, and setting
				// it opens the end picker.
				showTimeDialog(message, startTimeIndex);
			}
		}
	}

	/** The start of the quiet period is set; the end is asked next. */
	static class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private final Activity_More_Message mActivity;

		StartTimeSetListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mActivity.startTimeView.setText(formatTime(hourOfDay, minute));
			// Cancelling the start picker means this never runs, so the end is not asked for.
			showTimeDialog(mActivity, endTimeIndex);
		}
	}

	static class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
		private final Activity_More_Message mActivity;

		EndTimeSetListener(Activity_More_Message activity) {
			mActivity = activity;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mActivity.endTimeView.setText(formatTime(hourOfDay, minute));
		}
	}

	/**
	 * The server has answered the push settings: on success they are kept here too and the
	 * screen closes, otherwise it stays for another try.
	 */
	static class PushSettingCallback extends HttpRequestTask.RequestListener {
		private final Activity_More_Message mActivity;
		private final String mStartTime;
		private final String mEndTime;
		private final String mTypes;
		private final PullTask mPullTask;

		PushSettingCallback(Activity_More_Message activity, String startTime, String endTime,
				String types, PullTask pullTask) {
			mActivity = activity;
			mStartTime = startTime;
			mEndTime = endTime;
			mTypes = types;
			mPullTask = pullTask;
		}

		@Override
		public void onResponse(String response, Exception exception) {
			Activity_More_Message message = mActivity;
			// The flag clears and the dialog closes before the outcome is checked, so another save
			// can be tried after a failure.
			clearSubmitting(message);
			if (message.loadingDialog != null && message.loadingDialog.isShowing()) {
				message.loadingDialog.dismiss();
			}
			// The result counts as a success only when there is no exception and the task reports
			// success.
			if (exception == null && getTask().isSuccess()) {
				// kept in the fields' own form, "HH:mm"
				saveSettings(mStartTime.replace(".", ":"), mEndTime.replace(".", ":"), mTypes);
				message.finish();
			} else {
				Youku.showToast(R.string.more_setting_failed);
			}
		}
	}
}
