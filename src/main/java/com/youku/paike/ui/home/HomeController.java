/*
 * Hosts the home screen: the constructor builds a HomeView and sets it as content, and
 * showChannelPage passes channel selection requests on to that view.
 */
package com.youku.paike.ui.home;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;

public class HomeController extends Controller implements HomeFeature {

	private HomeView mHomeView;

	public HomeController(ManagedContextBase manContext) {
		super(manContext);
		mHomeView = new HomeView(getContext());
		setContentView(mHomeView);
	}

	@Override
	public void showChannelPage(int channelId) {
		mHomeView.showChannelPage(channelId);
	}

	@Override
	protected void onActive(boolean isFirstActive) {
		super.onActive(isFirstActive);

	}

}
