/*
 * Hosts a StoreBrandVideosView for one brand as the page content and starts its data load only the
 * first time the page becomes active.
 */
package com.youku.paike.ui.store;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

/**
 * 展示品牌下的视频列表
 * 
 */
public class StoreBrandVideosController extends Controller {

	private StoreBrandVideosView mListView;

	public StoreBrandVideosController(ManagedContextBase context,
			String brandName) {
		super(context);
		mListView = new StoreBrandVideosView(getContext(), brandName);
		setContentView(mListView);
	}

	@Override
	protected void onActive(boolean isFirst) {
		super.onActive(isFirst);
		// Later activations keep the list already loaded instead of refreshing it.
		if (isFirst) {
			mListView.refresh();
		}
	}
}
