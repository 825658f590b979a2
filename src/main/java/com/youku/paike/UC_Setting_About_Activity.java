/*
 * Shows the about screen without a title bar and fills the version line from Youku.versionName.
 */
package com.youku.paike;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

/**
 * 关于：显示客户端版本号和介绍文字，由设置页的“关于”打开.
 */
public class UC_Setting_About_Activity extends Activity {
	private TextView mVersionTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_setting_about);
		mVersionTextView = (TextView) findViewById(R.id.uc_about_version);
		// A null version name is shown as empty text.
		mVersionTextView.setText(getString(R.string.uc_about_version,
				Youku.versionName != null ? Youku.versionName : ""));
	}
}
