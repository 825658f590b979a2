/*
 * Shows a confirmation dialog at the bottom of the screen with a title, a message, and cancel and
 * OK buttons. Both buttons dismiss it; only OK then calls OnFinishListener.onOk, and only if a
 * listener was given.
 */
package com.youku.paike.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.youku.paike.R;

public class YesNoDialog extends Dialog {

	public YesNoDialog(Context context, String title, String msg, final OnFinishListener listener) {
		super(context, R.style.general__share__common_dialog);
		
		setContentView(R.layout.general__yse_no_dialog_view);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();  
		// Places the window at the bottom edge; the layout below then spans the full width and
		// fits the height to the content.
		params.gravity = Gravity.BOTTOM;  
		getWindow().setAttributes(params);
		
		getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
		getWindow().setLayout(params.MATCH_PARENT, params.WRAP_CONTENT);
		setViewText(R.id.general__yes_no_dialog_view__msg, msg);
		setViewText(R.id.general__yes_no_dialog_view__title, title);
		
		 findViewById(R.id.general__yes_no_dialog_view__cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.general__yes_no_dialog_view__ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses before calling onOk, so the listener runs with the dialog already
				// closing.
				dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});
	}
	
	private void setViewText(int viewId, String label) {
		TextView labelView = (TextView) findViewById(viewId);
		// A null or empty label hides its view; for example, a null title leaves only the message
		// showing.
		if (TextUtils.isEmpty(label)) {
			labelView.setVisibility(View.GONE);
		} else {
			labelView.setText(label);
			labelView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Called only for OK; cancel gives no callback.
	 */
	public interface OnFinishListener {
		void onOk();
	}
}
