package com.youku.paike.widget.pulltorefresh.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youku.paike.widget.pulltorefresh.PullToRefreshBase;

/** Pull to refresh over a WebView: the header can be pulled while the page is scrolled to its top. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}
}
