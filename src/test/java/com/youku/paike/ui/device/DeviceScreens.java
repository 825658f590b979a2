package com.youku.paike.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.yk.heplus.HePlusTests;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.ui.core.AnchorsView;
import com.youku.paike.ui.home.HomeView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support for the device screens: the started program on its Device tab, and finding and
 * tapping what the screen and its dialogs show.
 */
final class DeviceScreens {

	/**
	 * Starts the launcher activity as the program does, creates the download service the app
	 * started, waits for the home tab and opens the Device tab.
	 */
	static Activity launchOnDeviceTab() {
		HePlusTests.createStartedDownloadService();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity activity;
		try {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Await.until("the home tab is active", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				HomeView home = find(activity.getWindow().getDecorView(), HomeView.class);
				return home != null && controllerOf(home).isActive();
			}
		});
		openDeviceTab(activity);
		return activity;
	}

	static void openDeviceTab(final Activity activity) {
		tapAnchor(activity, R.string.surfing__anchor_view__device);
		Await.until("the device tab shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				DeviceListView list = find(activity.getWindow().getDecorView(), DeviceListView.class);
				return list != null && list.isShown();
			}
		});
	}

	/** The shoot button in the middle of the tab bar. */
	static void tapShootButton(Activity activity) {
		View anchor = (View) findText(find(activity.getWindow().getDecorView(), AnchorsView.class),
				activity.getString(R.string.surfing__anchor_view__home)).getParent();
		ViewGroup anchors = (ViewGroup) anchor.getParent();
		anchors.getChildAt(anchors.getChildCount() / 2).performClick();
	}

	static void tapAnchor(Activity activity, int textId) {
		View anchor = findText(find(activity.getWindow().getDecorView(), AnchorsView.class), activity.getString(textId));
		assertNotNull("no anchor " + activity.getString(textId), anchor);
		((View) anchor.getParent()).performClick();
	}

	/**
	 * From the Device tab: "add device", then in DeviceConnectDialog the Wi-Fi setting button; the
	 * user comes back from the system's Wi-Fi settings, and the dialog connects. Returns the dialog
	 * once it shows its result.
	 */
	static Dialog connectFromDialog(Activity activity) {
		findText(find(activity.getWindow().getDecorView(), DeviceListView.class),
				activity.getString(R.string.device__list_footer_view__add)).performClick();
		final Dialog dialog = latestDialog();
		click(dialog.getWindow().getDecorView(), R.id.device__connect_dialog_view__setting_btn);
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

	/** Waits until a page of the given view type is the shown top page. */
	static <T extends View> T awaitPage(final Activity activity, final Class<T> type) {
		Await.until("a " + type.getSimpleName() + " shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				T view = find(activity.getWindow().getDecorView(), type);
				return view != null && view.isShown() && controllerOf(view).isActive();
			}
		});
		return find(activity.getWindow().getDecorView(), type);
	}

	static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	static void click(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
		view.performClick();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The controller that built the view (its managed context's owner). */
	static Controller controllerOf(View view) {
		try {
			Field owner = ManagedContext.class.getDeclaredField("mOwner");
			owner.setAccessible(true);
			return (Controller) owner.get(view.getContext());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static <T extends View> T find(View view, Class<T> type) {
		List<T> all = findAll(view, type);
		return all.isEmpty() ? null : all.get(0);
	}

	static <T extends View> List<T> findAll(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(view, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}

	static View findText(View view, String text) {
		for (TextView each : findAll(view, TextView.class)) {
			if (text.contentEquals(each.getText())) {
				return each;
			}
		}
		return null;
	}

	private DeviceScreens() {
	}
}
