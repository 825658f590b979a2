/*
 * Shows a progress dialog with a single message line that the user can't cancel, stretched to full
 * width and with its height fitted to the content.
 */
package com.youku.paike.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.paike.R;

public class VerProgressDialog extends Dialog {

	public VerProgressDialog(Context context) {
		super(context, R.style.general__share__full_screen_dialog);
		setCancelable(false);
		setContentView(R.layout.general__ver_progress_dialog_view);
		getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Works before or after show, since the constructor already sets the content view.
	 */
	public void setProgressMessage(String msg) {
		TextView labelView = (TextView) findViewById(R.id.general__ver_progress_dialog_view__msg);
		labelView.setText(msg);
	}

	@Override
	public void show() {
		if (!isShowing()) {
			super.show();
		}
	}
}
