package com.yk.heplus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.yk.heplus.HePlusTests;
import com.yk.heplus.device.Device;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.Await;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.HpDevice;

/**
 * Connecting to the HP device stand-in (fixed ports 8010/8080/8050 on 127.0.0.1, the Wi-Fi gateway)
 * and changing its settings, through DeviceManager and Device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceManagerTest {
	private HpDevice mHpDevice;

	@Before
	public void setUp() throws Exception {
		mHpDevice = HpDevice.start("127.0.0.1");
		// The gateway must match the HpDevice host, because DeviceManager looks for a device at
		// the gateway.
		HePlusTests.joinWifi("\"HP-Sim-0001\"", "127.0.0.1");
		HePlusTests.startLibrary();
	}

	@After
	public void tearDown() {
		mHpDevice.stop();
		HePlusTests.awaitDeviceGone();
	}

	@Test
	public void aSettingTheDeviceTakesShowsInItsStatusAndARefusedOneSaysWhy() {
		Device device = scan();

		final String[] result = new String[2];
		device.setSettingOption("2", "1", handler(result));
		Await.until("the setting is answered", done(result));
		assertEquals("ok", result[0]);
		awaitStatus(device, "2", "1");

		// Value 7 is refused, and the error message must come back through onWebQueryError.
		device.setSettingOption("2", "7", handler(result));
		Await.until("the setting is answered", done(result));
		assertEquals("error", result[0]);
		assertEquals("参数错误", result[1]);
		// Checked on the device itself: the refused write must leave setting 2 at the 1 set above.
		assertEquals(1, mHpDevice.getSettingValue(2));
	}

	private Device scan() {
		final Device[] found = new Device[1];
		final String[] error = new String[1];
		DeviceManager.get().scanDevice(HePlusTests.app(), new DeviceManager.ScanDeviceListener() {
			@Override
			public void onScanDeviceOk(Device device) {
				found[0] = device;
			}

			@Override
			public void onScanDeviceError(String reason) {
				error[0] = reason;
			}
		});
		Await.until("the scan finds the device", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Stops on either callback, so a failed scan ends the wait and assertNull reports
				// the reason.
				return found[0] != null || error[0] != null;
			}
		});
		assertNull(error[0]);
		return found[0];
	}

	private static void awaitStatus(final Device device, final String settingId, final String value) {
		Await.until("a status with setting " + settingId + " = " + value, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return device.getStatus() != null && value.equals(device.getStatus().getSettingStatusValue(settingId));
			}
		});
	}

	private static ApiWebQueryHandler<String> handler(final String[] result) {
		// Clears the shared array before each request, so done() waits for this answer and not the
		// previous one.
		result[0] = null;
		result[1] = null;
		return new ApiWebQueryHandler<String>() {
			@Override
			public void onWebQueryOk(String data, boolean hasMore) {
				result[0] = "ok";
			}

			@Override
			public void onWebQueryError(String errorMessage) {
				result[0] = "error";
				result[1] = errorMessage;
			}
		};
	}

	private static Callable<Boolean> done(final String[] result) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		};
	}
}
