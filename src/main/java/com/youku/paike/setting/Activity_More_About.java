/*
 * About screen: shows the app version, a service phone number and a site address, and opens the
 * dialer or a browser when one of them is tapped. Both listeners read what they open from the
 * tapped TextView, and startIfHandled keeps a device with no matching app from crashing.
 */
package com.youku.paike.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.framework.BaseActivity;
import com.youku.paike.R;
import com.youku.paike.Youku;

public class Activity_More_About extends BaseActivity {
	private final static String LOG_DIR = Youku.sdcardPath + "paike_log/";
	private float downX = 0, downY = 0, lastY = 0;
	private final float swipeThreshold = 50;
	private final int animDuration = 300;
	private int state = 0;
	private long lastTime = 0;

	private boolean fullscreenShown = false, inlineShown = false;
	private ViewGroup fullscreenContainer = null;
	private LinearLayout inlineContainer = null;

	@Override
	public void initView() {
	}

	@Override
	public void onBackPressed() {
		// The inline view is removed before the fullscreen one, and the screen only closes when
		// neither is marked shown.
		if (inlineShown) {
			inlineContainer.removeViewAt(0);
			inlineShown = false;
		} else if (fullscreenShown) {
			fullscreenContainer.removeViewAt(0);
			fullscreenShown = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_about);

		((TextView) findViewById(R.id.top_bar_title_item))
				.setText(R.string.about_soup_title);

		findViewById(R.id.top_bar_edit).setVisibility(View.GONE);
		findViewById(R.id.top_bar_right_item).setVisibility(
				View.GONE);
		
		((TextView) findViewById(R.id.paike_version_text))
				.setText(getString(R.string.current_soup_version)
						+ Youku.versionName);
		
		TextView telNumText = (TextView) findViewById(R.id.paike_telephone_text);
		telNumText.setText(Html.fromHtml("<u>400-000-0000</u>"));
		telNumText.setOnClickListener(new PhoneClickListener(this));
		
		TextView siteText = (TextView) findViewById(R.id.paike_site_text);
		siteText.setText(Html.fromHtml("<u>mobile.video.example</u>"));
		siteText.setOnClickListener(new SiteClickListener(this));
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false, so the activity never consumes touch events.
		return false;
	}

	/** Opens an Intent, ignoring a device that has nothing to handle it. */
	final void startIfHandled(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Opens the dialer with the service number shown on the screen. */
	static class PhoneClickListener implements View.OnClickListener {
		private final Activity_More_About mActivity;

		PhoneClickListener(Activity_More_About activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Dashes are stripped before the tel: URI is built.
			String number = ((TextView) v).getText().toString().replace("-", "");
			mActivity.startIfHandled(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
	}

	/** Opens the site shown on the screen in a browser. */
	static class SiteClickListener implements View.OnClickListener {
		private final Activity_More_About mActivity;

		SiteClickListener(Activity_More_About activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			String site = ((TextView) v).getText().toString();
			mActivity.startIfHandled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + site)));
		}
	}
}
