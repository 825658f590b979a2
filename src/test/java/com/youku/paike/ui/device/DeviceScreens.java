package com.youku.paike.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.yk.heplus.HePlusTests;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;

import java.util.concurrent.Callable;

/**
 * The device screens' own steps: the started program on its Device tab, and connecting from the
 * Device tab's connect dialog.
 */
final class DeviceScreens {

	/**
	 * Creates the download service the app started (Robolectric only records the start), starts
	 * the program and opens the Device tab.
	 */
	static Activity launchOnDeviceTab() {
		HePlusTests.createStartedDownloadService();
		Activity activity = Screens.launch();
		Screens.openTab(activity, R.string.surfing__anchor_view__device, DeviceListView.class);
		return activity;
	}

	/**
	 * From the Device tab: "add device", then in DeviceConnectDialog the Wi-Fi setting button; the
	 * user comes back from the system's Wi-Fi settings, and the dialog connects. Returns the dialog
	 * once it shows its result.
	 */
	static Dialog connectFromDialog(Activity activity) {
		Screens.tap(Screens.findText(Screens.find(activity.getWindow().getDecorView(), DeviceListView.class),
				activity.getString(R.string.device__list_footer_view__add)));
		final Dialog dialog = Screens.latestDialog();
		Screens.tap(dialog.getWindow().getDecorView(), R.id.device__connect_dialog_view__setting_btn);
		Intent wifiSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifiSettings.getAction());
		shadowOf(activity).receiveResult(wifiSettings, Activity.RESULT_CANCELED, null);
		Await.until("the dialog shows the connected device or the error", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dialog.findViewById(R.id.device__connect_dialog_view__connecting).getVisibility() != View.VISIBLE;
			}
		});
		return dialog;
	}

	private DeviceScreens() {
	}
}
