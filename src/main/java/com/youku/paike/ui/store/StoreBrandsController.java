/*
 * Shows the brand-grouped store view as page content and starts its data load only on the first
 * activation.
 */
package com.youku.paike.ui.store;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

/**
 * 拍客->商店 品牌界面 </br> 
 * 展示YKStore的品牌视频列表
 * 
 */
public class StoreBrandsController extends Controller {

	/**
	 * Field initializers run after super(context) returns, so getContext() already has a value
	 * when the view is built here.
	 */
	private StoreBrandsView mStoreBrandsView = new StoreBrandsView(getContext());

	public StoreBrandsController(ManagedContextBase context) {
		super(context);
		setContentView(mStoreBrandsView);
	}

	@Override
	protected void onActive(boolean isFirst) {
		super.onActive(isFirst);
		if (isFirst) {
			mStoreBrandsView.refresh();
		}
	}

}
