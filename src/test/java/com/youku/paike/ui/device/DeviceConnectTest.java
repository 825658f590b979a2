package com.youku.paike.ui.device;

import static com.youku.paike.Screens.awaitPage;
import static com.youku.paike.Screens.find;
import static com.youku.paike.Screens.findAll;
import static com.youku.paike.Screens.tap;
import static com.youku.paike.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.yk.heplus.HePlusTests;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.domain.Media;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.ui.camera.CameraSelectorDialog;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.GoProDevice;
import device.HpDevice;

/**
 * Connecting an action camera from the Device tab of the started program and driving it: the HP
 * device stand-in on 127.0.0.1 (the Wi-Fi gateway), its fixed ports started and stopped per test.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectTest {
	private HpDevice mHpDevice;
	/**
	 * Set only by the GoPro test, so tearDown stops it only when it is non-null.
	 */
	private GoProDevice mGoPro;

	@BeforeClass
	public static void startServer() {
		TestServer.get();
		// The GoPro's fixed address (10.5.5.9 on its own Wi-Fi) points at the GoPro stand-in.
		System.setProperty("gopro.host", "127.0.0.2");
	}

	@Before
	public void setUp() throws Exception {
		// Every test begins with the HpDevice running, including the GoPro and no-camera tests,
		// which then join a network with a different gateway.
		mHpDevice = HpDevice.start("127.0.0.1");
		HePlusTests.joinWifi("HP-Sim-0001", "127.0.0.1");
	}

	@After
	public void tearDown() {
		// The devices listen on fixed ports, so they must stop before the next test starts new
		// ones. awaitDeviceGone then waits until the app no longer holds a connection.
		mHpDevice.stop();
		if (mGoPro != null) {
			mGoPro.stop();
		}
		HePlusTests.awaitDeviceGone();
	}

	@Test
	public void aUserConnectsTheDeviceAndTogglesOneOfItsSettings() {
		Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog dialog = DeviceScreens.connectFromDialog(activity);
		View dialogView = dialog.getWindow().getDecorView();
		// The dialog's device panel replaces the connecting state, and its name line reads the
		// device's model plus 连接成功.
		assertTrue(dialog.findViewById(R.id.device__connect_dialog_view__device).isShown());
		assertEquals("HP-Sim 连接成功", text(dialogView, R.id.device__connect_dialog_view__device_name));
		tap(dialogView, R.id.device__connect_dialog_view__close);

		// With the dialog closed, the Device tab's header switches to the connected-device block
		// showing the model name.
		View tab = find(activity.getWindow().getDecorView(), DeviceListView.class);
		assertTrue(tab.findViewById(R.id.device__list_header_view__connected_dev).isShown());
		assertEquals("HP-Sim", text(tab, R.id.device__list_header_view__dev_name));

		tap(tab, R.id.device__list_header_view__dev_setting);
		final DeviceSettingView settings = awaitPage(activity, DeviceSettingView.class);
		// The settings page fills in after the device answers, so the row is awaited by its label
		// rather than looked up at once.
		final ToggleSettingItemView timeStamp = awaitSettingRow(settings, "时间水印");
		final CheckBox check = (CheckBox) timeStamp.findViewById(R.id.device__toggle_setting_item_view__check);
		assertTrue(check.isChecked());

		// The click goes to the whole row, not the CheckBox. The wait needs both the device's
		// value under 40 to read 0 and the box to be unchecked, so the device and the UI must
		// agree.
		timeStamp.performClick();
		Await.until("the device took the setting", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mHpDevice.getSettingValue(40) == 0 && !check.isChecked();
			}
		});
	}

	@Test
	public void theShutterRecordsOnTheLiveViewWhichBackLeavesOnlyOnceRecordingStopped() {
		final Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog dialog = DeviceScreens.connectFromDialog(activity);
		// The dialog's take-video button leads straight to the live view page.
		tap(dialog.getWindow().getDecorView(), R.id.device__connect_dialog_view__device_take_video);
		final DeviceLiveShowView live = awaitPage(activity, DeviceLiveShowView.class);
		Await.until("the device streams its live view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mHpDevice.isLiveStreaming();
			}
		});

		// The first shutter tap starts a recording.
		tap(live, R.id.device__live_show_view__shutter);
		// The shown time comes from the status polls; a slow machine polls less often than each second.
		Await.until("the device records for two seconds", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison is on strings, which works because the time is written with
				// zero-padded fixed-width fields. For example, "00 : 00 : 03".compareTo("00 : 00 :
				// 02") is positive, and "00 : 00 : 01" gives a negative result.
				return mHpDevice.isRecording() && live.isShooting()
						&& text(live, R.id.device__live_show_view__video_time).compareTo("00 : 00 : 02") >= 0;
			}
		});
		// Back during a recording is refused: the shut_mode toast appears and the live view stays
		// shown.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.general__share__shut_mode), ShadowToast.getTextOfLatestToast());
		assertTrue(live.isShown());

		// The second shutter tap stops the recording. The test expects the file to appear on the
		// device as video/VID_0004.mp4, with both the device and the view no longer shooting.
		tap(live, R.id.device__live_show_view__shutter);
		Await.until("the recording stops and is saved on the device", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !mHpDevice.isRecording() && !live.isShooting() && mHpDevice.getFile("video/VID_0004.mp4") != null;
			}
		});
		// Once recording has stopped, back leaves the page, and the device must stop streaming
		// too.
		activity.onBackPressed();
		Await.until("the live view is left and the device stops streaming", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !live.isShown() && !mHpDevice.isLiveStreaming();
			}
		});
	}

	@Test
	public void theShootButtonsDeviceOptionOpensTheLiveViewOfTheConnectedDevice() {
		Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog connect = DeviceScreens.connectFromDialog(activity);
		tap(connect.getWindow().getDecorView(), R.id.device__connect_dialog_view__close);

		// The shoot anchor opens a CameraSelectorDialog. Its device option opens the live view of
		// the already connected device and dismisses the selector.
		Dialog selector = Screens.tapShootAnchor(activity);
		assertTrue(selector instanceof CameraSelectorDialog);
		tap(selector.getWindow().getDecorView(), R.id.camera__camera_selector_view__device);
		awaitPage(activity, DeviceLiveShowView.class);
		assertFalse(selector.isShowing());
		Await.until("the device streams its live view", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mHpDevice.isLiveStreaming();
			}
		});
	}

	@Test
	public void aGoProConnectsWhenNoHpDeviceAnswersAndListsItsMedia() throws Exception {
		mGoPro = GoProDevice.start("127.0.0.2");
		// On a GoPro's Wi-Fi the camera is the gateway.
		HePlusTests.joinWifi("GP-0001", "127.0.0.2");
		Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog dialog = DeviceScreens.connectFromDialog(activity);
		View dialogView = dialog.getWindow().getDecorView();
		assertTrue(dialog.findViewById(R.id.device__connect_dialog_view__device).isShown());
		assertEquals(GoProDevice.MODEL_NAME + " 连接成功", text(dialogView, R.id.device__connect_dialog_view__device_name));

		tap(dialogView, R.id.device__connect_dialog_view__device_show_videoes);
		final VideoBrowserView browser = awaitPage(activity, VideoBrowserView.class);
		// A GoPro's videos form one category without a name.
		final View[] row = new View[1];
		Await.until("the GoPro's videos are listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The GoPro's single category has no name, so its row label is only the count in
				// parentheses.
				row[0] = Screens.findText(browser, "(2)");
				return row[0] != null;
			}
		});
		((View) row[0].getParent().getParent()).performClick();
		final VideoCategoryView videos = awaitPage(activity, VideoCategoryView.class);
		Await.until("the category shows both videos", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getItemView(1) can be null before that item has a view, so it is checked before
				// its Media tag is read.
				return videos.getItemCount() == 2 && videos.getItemView(1) != null
						&& "GOPR0002.MP4".equals(((Media) videos.getItemView(1).getTag()).mName);
			}
		});
		// The HD URI points at GoProDevice's host on port 8080, under its DCIM folder.
		assertEquals("http://127.0.0.2:8080/videos/DCIM/100GOPRO/GOPR0002.MP4", ((Media) videos.getItemView(1).getTag()).mHdUri);
	}

	@Test
	public void withNoCameraOnTheWifiTheDialogSaysSoAndOffersTheWifiSettingsAgain() throws Exception {
		HePlusTests.joinWifi("Home", "127.0.0.3");
		Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog dialog = DeviceScreens.connectFromDialog(activity);
		View dialogView = dialog.getWindow().getDecorView();
		assertTrue(dialog.findViewById(R.id.device__connect_dialog_view__setting).isShown());
		assertEquals(activity.getString(R.string.general__share__connect_device_error),
				text(dialogView, R.id.device__connect_dialog_view__setting_msg));
		assertNull(DeviceManager.get().getConnectedDevice());

		tap(dialogView, R.id.device__connect_dialog_view__setting_btn);
		// The setting button offers the system Wi-Fi settings again, started for a result.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	/**
	 * Each poll scans every ToggleSettingItemView and keeps the last one whose name label matches.
	 * row[0] is never reset, so once found it stays found. The method then asserts that the row is
	 * visible.
	 */
	private static ToggleSettingItemView awaitSettingRow(final View settings, final String name) {
		final ToggleSettingItemView[] row = new ToggleSettingItemView[1];
		Await.until("the setting row " + name + " shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ToggleSettingItemView each : findAll(settings, ToggleSettingItemView.class)) {
					if (name.equals(text(each, R.id.device__toggle_setting_item_view__name))) {
						row[0] = each;
					}
				}
				return row[0] != null;
			}
		});
		assertNotNull(row[0]);
		assertFalse(row[0].getVisibility() != View.VISIBLE);
		return row[0];
	}
}
