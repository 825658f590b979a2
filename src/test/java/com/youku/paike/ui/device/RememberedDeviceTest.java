/*
 * Tests a device the app remembers after the phone leaves its Wi-Fi. connectAndLeave connects,
 * agrees to disconnect, joins a Home network and waits until DeviceManager has no connected
 * device, keeping that Device in mLeftDevice. openRememberedDevice reaches DeviceCacheView through
 * the row's setting button. From there the tests check firmware on TestServer, download it or
 * delete the device. The first test then reconnects and pushes the downloaded package to the
 * HpDevice. tearDown additionally rejoins the device's Wi-Fi and waits for mLeftDevice to count as
 * offline, then drains pending requests.
 */
package com.youku.paike.ui.device;

import static com.youku.paike.Screens.awaitPage;
import static com.youku.paike.Screens.find;
import static com.youku.paike.Screens.findText;
import static com.youku.paike.Screens.tap;
import static com.youku.paike.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.yk.heplus.HePlusTests;
import com.yk.heplus.core.DevOtaPackage;
import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.device.Device;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadTask;
import com.yk.heplus.web.download.IDownloadTask;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.ui.core.YesNoDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.HpDevice;

/**
 * A device once connected and then left: its page on the Device tab (firmware check on the
 * stand-in server, delete), reconnecting it, and pushing the downloaded firmware to it. The HP
 * device stand-in on 127.0.0.1, its fixed ports started and stopped per test.
 */
@RunWith(RobolectricTestRunner.class)
public class RememberedDeviceTest {
	/**
	 * The SSID used in setUp, when reconnecting and in tearDown's rejoin.
	 */
	private static final String DEVICE_WIFI = "HP-Sim-0001";
	// The remembered device's row: its name and its Wi-Fi's SSID as the phone reports it, in quotes.
	private static final String ROW = "HP-Sim \"HP-Sim-0001\"";
	private HpDevice mHpDevice;
	/**
	 * Null until connectAndLeave records the device; while it is null, tearDown skips the offline
	 * wait.
	 */
	private Device mLeftDevice;

	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	@Before
	public void setUp() throws Exception {
		mHpDevice = HpDevice.start("127.0.0.1");
		HePlusTests.joinWifi(DEVICE_WIFI, "127.0.0.1");
	}

	@After
	public void tearDown() throws Exception {
		mHpDevice.stop();
		HePlusTests.awaitDeviceGone();
		// The device object let go still polls until its polls fail too (nothing stops it). Back on
		// its Wi-Fi, it counts as offline only once they have.
		if (mLeftDevice != null) {
			// Rejoining the device's Wi-Fi lets isOnline answer for the stopped device, which
			// reads offline only after its polls have failed.
			HePlusTests.joinWifi(DEVICE_WIFI, "127.0.0.1");
			Await.until("the device let go counts as offline", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !mLeftDevice.isOnline(HePlusTests.app());
				}
			});
			// Pending requests are drained only after that, so they do not spill into the next
			// test.
			HePlusTests.drainRequests();
		}
	}

	@Test
	public void aRememberedDeviceGetsTheServersFirmwareAfterItIsReconnected() throws Exception {
		final Activity activity = connectAndLeave();
		final DeviceCacheView page = openRememberedDevice(activity);
		assertTrue(findText(page, "HP-Sim") != null);

		// The OTA button asks TestServer for firmware, which offers version 1.1.0; OK starts the
		// download.
		tap(page, R.id.device__dev_cache_view__ota);
		View offer = awaitFirmwareOffer();
		assertEquals("新版本 1.1.0", text(offer, R.id.general__yes_no_dialog_view__title));
		tap(offer, R.id.general__yes_no_dialog_view__ok);
		Await.until("the firmware is downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The attribute label must read 已下载, and DeviceManager must hold exactly one
				// package.
				return "已下载".equals(text(page, R.id.device__dev_cache_view__ota_attr))
						&& DeviceManager.get().getDevOtaPackages().size() == 1;
			}
		});
		DevOtaPackage firmware = DeviceManager.get().getDevOtaPackages().get(0);
		assertEquals("1.1.0", firmware.getNewVersion());
		// The package's file path must point at a real file on disk.
		assertTrue(new File(firmware.getFilePath()).isFile());
		activity.onBackPressed();

		// Back on the device's Wi-Fi, the user taps the remembered device.
		HePlusTests.joinWifi(DEVICE_WIFI, "127.0.0.1");
		final DeviceListView tab = find(activity.getWindow().getDecorView(), DeviceListView.class);
		Await.until("the remembered device is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tab.isShown() && findText(tab, ROW) != null;
			}
		});
		((View) findText(tab, ROW).getParent().getParent()).performClick();
		// Clicking the remembered row's cell reconnects, and success is read from the latest
		// toast.
		Await.until("the device is connected again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "设备连接成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(tab.findViewById(R.id.device__list_header_view__connected_dev).isShown());

		tap(tab, R.id.device__list_header_view__dev_setting);
		final DeviceSettingView settings = awaitPage(activity, DeviceSettingView.class);
		// The firmware row appears on the settings page only after the page loads, so it is
		// awaited.
		Await.until("the firmware row shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(settings, DevOtaCheckView.class) != null;
			}
		});
		find(settings, DevOtaCheckView.class).performClick();
		// The confirm dialog is titled with the package's version.
		Dialog confirm = Screens.latestDialog();
		assertEquals("1.1.0", text(confirm.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__title));
		tap(confirm.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__ok);
		Await.until("the device installs the firmware", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The device must report 1.1.0, and DeviceManager must have dropped the package
				// after pushing it.
				return "1.1.0".equals(mHpDevice.getFirmwareVersion()) && DeviceManager.get().getDevOtaPackages().isEmpty();
			}
		});
		assertEquals("设备正在刷机...", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The user accepts the firmware and leaves the device's page before the download ends (the
	 * download waits on the manager until the page is gone); when the page opens again, the
	 * package is kept as downloaded.
	 */
	@Test
	public void aFirmwareDownloadEndingAfterThePageIsLeftIsKept() throws Exception {
		final Activity activity = connectAndLeave();
		final DeviceCacheView page = openRememberedDevice(activity);
		tap(page, R.id.device__dev_cache_view__ota);
		View offer = awaitFirmwareOffer();
		// Everything in this block runs while the test thread owns the DownloadManager's monitor.
		// The download blocks on it, so it cannot finish before the page is detached.
		synchronized (DownloadManager.get()) {
			tap(offer, R.id.general__yes_no_dialog_view__ok);
			activity.onBackPressed();
			Await.until("the device's page is gone", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !page.isAttachedToWindow();
				}
			});
		}
		Await.until("the download ends", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Exactly one task tagged DEV_OTA must exist and have succeeded.
				DownloadTask[] tasks = DownloadManager.get().getTasksWithTag("DEV_OTA");
				return tasks.length == 1 && tasks[0].getTaskState() == IDownloadTask.TaskState.SUCCEEDED;
			}
		});

		DeviceCacheView again = openRememberedDevice(activity);
		// Reopening the page shows the kept package as downloaded, with the same version and file.
		assertEquals("已下载", text(again, R.id.device__dev_cache_view__ota_attr));
		assertEquals(1, DeviceManager.get().getDevOtaPackages().size());
		DevOtaPackage firmware = DeviceManager.get().getDevOtaPackages().get(0);
		assertEquals("1.1.0", firmware.getNewVersion());
		assertTrue(new File(firmware.getFilePath()).isFile());
	}

	@Test
	public void aDeletedDeviceLeavesTheDeviceTab() {
		final Activity activity = connectAndLeave();
		DeviceCacheView page = openRememberedDevice(activity);
		// Deleting returns to the Device tab, which then lists nothing; the row is gone and
		// DeviceManager's cache list is empty.
		tap(page, R.id.device__dev_cache_view__delete);

		final DeviceListView tab = find(activity.getWindow().getDecorView(), DeviceListView.class);
		Await.until("the device tab shows no device", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tab.isShown() && findText(tab, activity.getString(R.string.device__list_empty_view__empty)) != null;
			}
		});
		assertNull(findText(tab, ROW));
		assertTrue(DeviceManager.get().getDeviceCacheList().isEmpty());
	}

	/**
	 * Connects from the Device tab, then goes to the home tab and agrees to leave the device's
	 * Wi-Fi; the phone joins another network. Returns on the Device tab, the device remembered.
	 */
	private Activity connectAndLeave() {
		Activity activity = DeviceScreens.launchOnDeviceTab();
		Dialog connect = DeviceScreens.connectFromDialog(activity);
		tap(connect.getWindow().getDecorView(), R.id.device__connect_dialog_view__close);
		// The connected Device is kept so tearDown can wait for it to go offline.
		mLeftDevice = DeviceManager.get().getConnectedDevice();
		assertNotNull(mLeftDevice);

		// Tapping the home anchor while connected asks whether to leave the device's Wi-Fi.
		Screens.tapAnchor(activity, R.string.surfing__anchor_view__home);
		Dialog leave = Screens.latestDialog();
		assertTrue(leave instanceof YesNoDialog);
		assertEquals("继续浏览需连接至互联网，是否断开与设备的连接",
				text(leave.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__msg));
		tap(leave.getWindow().getDecorView(), R.id.general__yes_no_dialog_view__ok);
		// joinWifi declares a checked exception, which this method rethrows as an AssertionError.
		try {
			HePlusTests.joinWifi("Home", "192.168.1.1");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The wait ends only once DeviceManager has dropped the connection, so later steps see a
		// remembered, not connected, device.
		Await.until("the device is let go", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DeviceManager.get().getConnectedDevice() == null;
			}
		});
		// The home tab was chosen above, so the Device tab is opened again before returning.
		Screens.openTab(activity, R.string.surfing__anchor_view__device, DeviceListView.class);
		return activity;
	}

	/** Waits until the server's new firmware is offered; returns the offer's view */
	private static View awaitFirmwareOffer() {
		Await.until("the server offers the new firmware", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The offer counts only once the latest dialog is a showing YesNoDialog.
				return Screens.latestDialog() instanceof YesNoDialog && Screens.latestDialog().isShowing();
			}
		});
		return Screens.latestDialog().getWindow().getDecorView();
	}

	private static DeviceCacheView openRememberedDevice(Activity activity) {
		final DeviceListView tab = find(activity.getWindow().getDecorView(), DeviceListView.class);
		Await.until("the remembered device is listed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(tab, ROW) != null;
			}
		});
		// Every view under the tab is scanned, and the last one with the row's setting id is kept.
		// The assertion fails if there is none.
		List<View> rows = Screens.findAll(tab, View.class);
		View setting = null;
		for (View each : rows) {
			if (each.getId() == R.id.device__list_item_view__setting) {
				setting = each;
			}
		}
		assertNotNull(setting);
		setting.performClick();
		return awaitPage(activity, DeviceCacheView.class);
	}
}
