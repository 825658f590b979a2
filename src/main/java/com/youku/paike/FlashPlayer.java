/*
 * Plays one video in a WebView by building a small HTML page that embeds the site's Flash player
 * for the vid from the Intent, adding the password when one is given. Without a vid it shows an
 * error tip and closes. The WebView is destroyed in onDestroy.
 */
package com.youku.paike;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Flash播放：系统播放器播不了而手机装了Flash插件时，在网页里嵌入Flash播放器播放视频.
 * Intent参数：vid（视频id），password（视频密码，可为空）.
 */
public class FlashPlayer extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWebView = new WebView(this);
		WebSettings settings = mWebView.getSettings();
		// Script is turned on for the embedded player page.
		settings.setJavaScriptEnabled(true);
		setContentView(mWebView);

		String vid = getIntent().getStringExtra("vid");
		String password = getIntent().getStringExtra("password");
		if (TextUtils.isEmpty(vid)) {
			Youku.showTips(R.string.play_video_error);
			finish();
			return;
		}
		// Both values are URL-encoded, so an & or = inside them cannot break the query string.
		StringBuilder src = new StringBuilder().append(Youku.URL)
				.append("player.swf?vid=").append(F.URLEncoder(vid));
		if (!TextUtils.isEmpty(password)) {
			src.append("&password=").append(F.URLEncoder(password));
		}
		String html = "<html><body style=\"margin:0;background:#000\">"
				+ "<embed src=\"" + src + "\" type=\"application/x-shockwave-flash\""
				+ " width=\"100%\" height=\"100%\" allowFullScreen=\"true\"/>"
				+ "</body></html>";
		// Youku.URL as the base gives the generated page the site's origin.
		mWebView.loadDataWithBaseURL(Youku.URL, html, "text/html", "UTF-8", null);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
}
