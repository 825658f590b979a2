/*
 * Lets other code ask the home screen to select a channel's page.
 */
package com.youku.paike.ui.home;

import com.app.core.app.Feature;

public interface HomeFeature extends Feature {

	public void showChannelPage(int channelId);
}
