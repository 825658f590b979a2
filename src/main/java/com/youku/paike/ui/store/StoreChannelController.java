/*
 * Hosts a StoreChannelView as page content. The first activation calls its refresh, and every
 * later activation only notifies the view's adapter that loading is done.
 */
package com.youku.paike.ui.store;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

/**
 * 商店频道界面,所有功能都在StoreChannelView类中实现
 * 
 */
public class StoreChannelController extends Controller {

	private StoreChannelView mChannelView = new StoreChannelView(getContext());

	public StoreChannelController(ManagedContextBase context) {
		super(context);
		setContentView(mChannelView);
	}

	@Override
	protected void onActive(boolean isFirst) {
		super.onActive(isFirst);
		if (isFirst) {
			mChannelView.refresh();
		} else {
			// On return visits, refresh is not called, so no reload starts; the adapter just gets
			// notifyLoadingDone(true).
			mChannelView.getAdapter().notifyLoadingDone(true);
		}
	}

}
