/*
 * Starts PullService whenever this receiver fires, unless the stored pull interval is -1, the
 * value that also makes PullReceiver stop the service.
 */
package com.youku.paike.pull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.paike.settings.Preferences;

public class BootBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int interval = Preferences.getPullInterval();
		if (interval != -1) {
			Intent service = new Intent(context, PullService.class);
			context.startService(service);
		}
	}
}
