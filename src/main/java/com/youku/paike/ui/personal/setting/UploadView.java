/*
 * Settings screen with two mutually exclusive upload modes, stored as 0 for any network and 1 for
 * Wi-Fi only. The stored mode is read when the view is created and decides which entry starts
 * checked. Tapping the unchecked entry swaps the checks and saves the new mode. Choosing Wi-Fi
 * only also pauses a running upload when the device is not on Wi-Fi. Every tap then restarts the
 * upload queue on a new thread and backs out of the top activity.
 */
package com.youku.paike.ui.personal.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.youku.paike.PaiKeApp;
import com.youku.paike.R;
import com.youku.paike.ui.core.HeaderView;
import com.youku.upload.UploadTask;
import com.youku.upload.UploadUtil;
import com.youku.upload.UploadVideo;
import com.youku.upload.statics.YoukuSP;

public class UploadView extends FrameLayout implements View.OnClickListener {

	private HeaderView mTitleView;
	private EntryLayout mAnyLayout;
	private EntryLayout mOnlyWifiLayout;

	/**
	 * Field initializers run before the constructor body, so the value is ready for the check
	 * below; any non-zero value selects the Wi-Fi-only entry.
	 */
	private int currentMode = YoukuSP.getUploadModeState();

	public UploadView(Context context) {
		this(context, null);
	}

	public UploadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UploadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(context, R.layout.setting__upload, this);

		mTitleView = (HeaderView) findViewById(R.id.upload_header);
		mAnyLayout = (EntryLayout) findViewById(R.id.upload_any);
		mOnlyWifiLayout = (EntryLayout) findViewById(R.id.upload_only_wifi);
		
		mTitleView.setCenterTitle(getResources().getString(R.string.setting__uplaod));

		mAnyLayout.setOnClickListener(this);
		mOnlyWifiLayout.setOnClickListener(this);

		if (currentMode == 0) {
			mAnyLayout.setChecked(true);
		} else {
			mOnlyWifiLayout.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_any:
			if (!mAnyLayout.isChecked()) {
				// The tapped entry is unchecked inside this branch, so this passes false and
				// clears the other entry before the tapped one is flipped to checked.
				mOnlyWifiLayout.setChecked(mAnyLayout.isChecked());
				
				mAnyLayout.setChecked(mAnyLayout.isChecked() ? false : true);

				YoukuSP.setUploadModeState(0);
				
				
			}
			break;
		case R.id.upload_only_wifi:
			if (!mOnlyWifiLayout.isChecked()) {
				mAnyLayout.setChecked(mOnlyWifiLayout.isChecked());
				
				mOnlyWifiLayout.setChecked(mOnlyWifiLayout.isChecked() ? false : true);

				YoukuSP.setUploadModeState(1);
				
				// The pause happens only when there is an upload in progress and the current
				// network is not Wi-Fi.
				UploadVideo info = UploadTask.getInstance().getUploadingTask(); 
				if(info!=null && !UploadUtil.isWifi()){
					UploadTask.getInstance().pause(
							info.getTaskId());
				}
			}
			break;

		default:
			break;
		}
		// This runs after every tap, including a tap on the entry that was already checked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				UploadTask.getInstance().execute();
			}
		}).start();
		PaiKeApp.get().getTopActivity().onBackPressed();
	}
}
