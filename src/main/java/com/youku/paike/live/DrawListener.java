/*
 * Looks up rotate_gift on each call rather than caching it; both methods do nothing when the
 * current layout lacks that view.
 */
package com.youku.paike.live;

import android.app.Activity;
import android.view.View;

import com.youku.paike.R;

/**
 * 直播间免费礼物按钮（rotate_gift）的倒计时：一轮开始时按钮不能点，转完一圈（RotateImageView 画满）
 * 后可以再送。onFinish 在画满后的每次重画时都会被调用，所以它只是把按钮设为可点。
 */
public class DrawListener {

	private final Activity mActivity;

	public DrawListener(Activity activity) {
		mActivity = activity;
	}

	public void onStart() {
		View gift = mActivity.findViewById(R.id.rotate_gift);
		if (gift != null) {
			gift.setEnabled(false);
		}
	}

	public void onFinish() {
		View gift = mActivity.findViewById(R.id.rotate_gift);
		// The enabled check makes every call after the first one do nothing.
		if (gift != null && !gift.isEnabled()) {
			gift.setEnabled(true);
		}
	}
}
