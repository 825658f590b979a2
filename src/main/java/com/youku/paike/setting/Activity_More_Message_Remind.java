/*
 * Lets the user pick how often push reminders come, from four rows: never (-1), 30, 120 or 300
 * minutes. The value is read from Preferences when the activity object is built, and onCreate
 * checks the matching row. Each tap saves to Preferences at once, with no separate save step, and
 * moves the check. Page start and end are reported to Analytics.
 */
package com.youku.paike.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.analytics.Analytics;
import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.settings.Preferences;
import com.youku.paike.users.UserSession;

public class Activity_More_Message_Remind extends BaseActivity {
	/**
	 * Read when the activity object is built. A stored value other than -1, 30, 120 or 300 leaves
	 * every row unchecked.
	 */
	private int intervalMinutes = Preferences.getRemindInterval();
	View optionFirst;
	View optionSecond;
	View optionThird;
	View optionFourth;

	ImageView checkFirst;
	ImageView checkSecond;
	ImageView checkThird;
	ImageView checkFourth;

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_message_remind);

		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.title_message_remind);

		View rightView = findViewById(R.id.right_image);
		rightView.setVisibility(View.GONE);

		View editView = findViewById(R.id.title_right);
		editView.setVisibility(View.GONE);

		optionFirst = findViewById(R.id.option_first);
		optionSecond = findViewById(R.id.option_second);
		optionThird = findViewById(R.id.option_third);
		optionFourth = findViewById(R.id.option_fourth);

		checkFirst = (ImageView) findViewById(R.id.check_first);
		checkSecond = (ImageView) findViewById(R.id.check_second);
		checkThird = (ImageView) findViewById(R.id.check_third);
		checkFourth = (ImageView) findViewById(R.id.check_fourth);

		if (intervalMinutes == -1) {
			checkFirst.setSelected(true);
		} else if (intervalMinutes == 30) {
			checkSecond.setSelected(true);
		} else if (intervalMinutes == 120) {
			checkThird.setSelected(true);
		} else if (intervalMinutes == 300) {
			checkFourth.setSelected(true);
		}

		RemindOptionClickListener optionClickListener = new RemindOptionClickListener(
				this);
		optionFirst.setOnClickListener(optionClickListener);
		optionSecond.setOnClickListener(optionClickListener);
		optionThird.setOnClickListener(optionClickListener);
		optionFourth.setOnClickListener(optionClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.pageEnd(this, UserSession.getCurrentUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.pageStart(this, "settings-push-interval", UserSession.getCurrentUserId());
	}

	/** Stores the interval of the tapped row (-1 for never, else minutes) and moves the check. */
	static class RemindOptionClickListener implements View.OnClickListener {
		private final Activity_More_Message_Remind mActivity;

		RemindOptionClickListener(Activity_More_Message_Remind activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Activity_More_Message_Remind remind = mActivity;
			int minutes;
			if (v == remind.optionFirst) {
				minutes = -1;
			} else if (v == remind.optionSecond) {
				minutes = 30;
			} else if (v == remind.optionThird) {
				minutes = 120;
			} else {
				// Any view other than the first three rows maps to 300; only the four rows have
				// this listener.
				minutes = 300;
			}
			// The choice is stored before the checks move, and nothing else confirms it.
			Preferences.save(Preferences.KEY_REMIND_INTERVAL, minutes);
			remind.intervalMinutes = minutes;
			// Each check is set from an equality test, so exactly the tapped row ends up checked.
			remind.checkFirst.setSelected(v == remind.optionFirst);
			remind.checkSecond.setSelected(v == remind.optionSecond);
			remind.checkThird.setSelected(v == remind.optionThird);
			remind.checkFourth.setSelected(v == remind.optionFourth);
		}
	}
}
