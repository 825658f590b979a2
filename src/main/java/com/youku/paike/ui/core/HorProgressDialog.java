/*
 * A non-cancelable dialog that uses a full-screen style and a slide animation, sized to wrap its
 * content. It shows a progress layout whose message text can be replaced at any time.
 */
package com.youku.paike.ui.core;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.youku.paike.R;

/**
 * 通用的进度条
 *
 */
public class HorProgressDialog extends Dialog {

	public HorProgressDialog(Context context) {
		super(context, R.style.general__share__full_screen_dialog);
        setCancelable(false);
		setContentView(R.layout.general__hor_progress_dialog_view);
		getWindow().setWindowAnimations(R.style.general__dialog_down_inout_animation);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 设置要显示的文字
	 * @param msg 要显示的文字
	 */
	public void setProgressMessage(String msg){
		// The text view is looked up on every call from the layout set in the constructor.
		TextView tv = (TextView)findViewById(R.id.general__hor_progress_dialog_view__msg);
		tv.setText(msg);
	}
}
