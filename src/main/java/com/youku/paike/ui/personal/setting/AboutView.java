/*
 * Shows the about screen with the app version, and turns three taps into actions: the version row
 * starts a manual update check through UmengManager, the phone text opens the dialer, and the web
 * text opens a browser.
 */
package com.youku.paike.ui.personal.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.UmengManager;
import com.youku.paike.ui.core.HeaderView;

public class AboutView extends FrameLayout implements View.OnClickListener {
	
	private HeaderView mTitleView;
	private TextView mVersionView;
	private TextView mTelephoneView;
	private TextView mWebView;
	public AboutView(Context context) {
		super(context);
		inflate(context,R.layout.setting__about, this);
		mTitleView = (HeaderView) findViewById(R.id.about_header);
		mVersionView = (TextView) findViewById(R.id.about_app_version);
		mTelephoneView = (TextView) findViewById(R.id.about_telephone);
		mWebView = (TextView) findViewById(R.id.about_web);
		mTelephoneView.setOnClickListener(this);
		mWebView.setOnClickListener(this);
		findViewById(R.id.about_version_layout).setOnClickListener(this);
		init();
	}
	
	private void init() {
		mTitleView.setCenterTitle(R.string.about__about);
		// The version is shown with a leading "V", for example an app version 2.1 appears as
		// "V2.1".
		mVersionView.setText("V"+PaiKeEnv.get().getAppVersion());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_version_layout:
			UmengManager.get().checkUpdateManual(getContext());
			break;
		case R.id.about_telephone:{
			// Dashes in the displayed number are dropped before building the tel: URI, so "12-34"
			// becomes "tel:1234"; ACTION_DIAL only fills in the dialer and places no call.
			Uri uri = Uri.parse("tel:"+mTelephoneView.getText().toString().replace("-", ""));
			Intent intent = new Intent(Intent.ACTION_DIAL,uri);
			getContext().startActivity(intent);
		}
			break;
		case R.id.about_web:{
			Uri uri = Uri.parse("http://"+mWebView.getText());
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			getContext().startActivity(intent);
		}
			break;
		default:
			break;
		}
	}
}
