/*
 * Lets the user choose between mode 0 and mode 1, showing the current one by which indicator image
 * is visible. Tapping a choice saves a changed mode to the "modeState" preference and returns it
 * under "modeCode" with RESULT_OK; Back returns the current mode the same way.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class UC_Setting_Mode_Activity extends Activity {
	private ImageView mSquareModeImageView, mPaikeModeImageView;
	private View mSquareCheck, mPaikeCheck;
	/**
	 * Read when the activity object is constructed, before onCreate runs.
	 */
	private int currentMode = Youku.getModeState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_setting_mode);
		initViews();
	}

	private void initViews() {
		mSquareModeImageView = (ImageView) findViewById(R.id.mSquareModeImageView);
		mPaikeModeImageView = (ImageView) findViewById(R.id.mPaikeModeImageView);
		mSquareCheck = findViewById(R.id.mSquareCheck);
		mPaikeCheck = findViewById(R.id.mPaikeCheck);
		// Only the current mode's image is made visible; the other keeps whatever visibility the
		// layout gives it.
		if (currentMode == 0) {
			mSquareModeImageView.setVisibility(View.VISIBLE);
		} else {
			mPaikeModeImageView.setVisibility(View.VISIBLE);
		}
		
		final ClickListener listener = new ClickListener();
		mPaikeCheck.setOnClickListener(listener);
		mSquareCheck.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current mode with RESULT_OK even when nothing changed. Only Back is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("modeCode", currentMode);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Hands the mode back to the caller and closes the screen, whether or not it changed.
	 */
	public void selectMode() {
		Intent intent = new Intent();
		intent.putExtra("modeCode", currentMode);
		setResult(RESULT_OK, intent);
		finish();
	}

	class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			final int id = v.getId();
			if (id == mPaikeCheck.getId()) {
				// Tapping the mode that is already active skips the preference write and just
				// returns.
				if (currentMode != 1) {
					mPaikeModeImageView.setVisibility(View.VISIBLE);
					mSquareModeImageView.setVisibility(View.INVISIBLE);
					currentMode = 1;
					Youku.savePreference("modeState", currentMode);
				}
				selectMode();
			} else if (id == mSquareCheck.getId()) {
				if (currentMode != 0) {
					mSquareModeImageView.setVisibility(View.VISIBLE);
					mPaikeModeImageView.setVisibility(View.INVISIBLE);
					currentMode = 0;
					Youku.savePreference("modeState", currentMode);
				}
				selectMode();
			}
		}
	}
}
