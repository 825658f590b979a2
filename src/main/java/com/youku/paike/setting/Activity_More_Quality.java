/*
 * Lets the user pick video quality 1, 2 or 3, kept in Preferences. The value is read when the
 * activity object is built, and onCreate checks the matching row. Each tap saves the choice at
 * once and moves the check to its row.
 */
package com.youku.paike.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.settings.Preferences;

public class Activity_More_Quality extends BaseActivity {
	/**
	 * Read when the activity object is built, before onCreate runs.
	 */
	private int currentQuality = Preferences.getVideoQuality();
	View optionOne;
	View optionTwo;
	View optionThree;

	ImageView checkOne;
	ImageView checkThree;
	ImageView checkTwo;

	@Override
	public void initView() {

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_quality);

		TextView titleView = (TextView) findViewById(R.id.left_text);
		titleView.setText(R.string.settings_quality_row);

		optionOne = findViewById(R.id.option_one);
		optionTwo = findViewById(R.id.option_two);
		optionThree = findViewById(R.id.option_three);

		checkOne = (ImageView) findViewById(R.id.check_one);
		checkTwo = (ImageView) findViewById(R.id.check_two);
		checkThree = (ImageView) findViewById(R.id.check_three);

		if (currentQuality == 1) {
			checkOne.setSelected(true);
		} else if (currentQuality == 2) {
			checkTwo.setSelected(true);
		} else {
			checkThree.setSelected(true);
		}

		QualityClickListener qualityClickListener = new QualityClickListener(
				this);
		optionOne.setOnClickListener(qualityClickListener);
		optionTwo.setOnClickListener(qualityClickListener);
		optionThree.setOnClickListener(qualityClickListener);
	}

	/** Stores the chosen quality (1, 2 or 3) and moves the check to it. */
	static class QualityClickListener implements View.OnClickListener {
		private final Activity_More_Quality mActivity;

		QualityClickListener(Activity_More_Quality activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			Activity_More_Quality quality = mActivity;
			int value;
			if (v == quality.optionOne) {
				value = 1;
			} else if (v == quality.optionTwo) {
				value = 2;
			} else {
				// Any view other than the first two rows maps to 3; only the three rows have this
				// listener.
				value = 3;
			}
			// Stored at once, before the checks move.
			Preferences.save(Preferences.KEY_VIDEO_QUALITY, value);
			quality.currentQuality = value;
			quality.checkOne.setSelected(value == 1);
			quality.checkTwo.setSelected(value == 2);
			quality.checkThree.setSelected(value == 3);
		}
	}
}
