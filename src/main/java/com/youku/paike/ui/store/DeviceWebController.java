/*
 * Shows the device page in a web view: construction immediately asks YKWebStore for store data,
 * and the returned string is loaded as the page URL.
 */
package com.youku.paike.ui.store;

import com.app.core.app.ManagedContextBase;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.web.YKWebStore;

/**
 * Webview形式的设备页面
 * 
 */
public class DeviceWebController extends WebController {

	public DeviceWebController(ManagedContextBase context) {
		super(context, "");
		refresh();
	}

	@Override
	protected void refresh() {
		YKWebStore.get().FetchStoreData(
				new ApiWebQueryHandler<String>() {

					@Override
					public void onWebQueryError(String desc) {

					}

					@Override
					public void onWebQueryOk(String mData, boolean hasmore) {
						// The success payload itself is used as the URL; hasmore is ignored.
						loadUrl(mData);
					}
				});
	}

}
