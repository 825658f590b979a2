package com.yk.heplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.yk.heplus.core.DeviceManager;
import com.yk.heplus.core.LanguageAssistant;
import com.yk.heplus.web.HePlusStore;
import com.yk.heplus.web.core.WebSession;
import com.yk.heplus.web.download.DownloadManager;
import com.yk.heplus.web.download.DownloadService;
import com.youku.paike.Await;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Test support for the device library: the phone on a device's Wi-Fi, the library started afresh
 * in each test, and every device request let finish before a test ends (device requests run one at
 * a time on one thread that waits for the main looper, which Robolectric empties between tests).
 */
public final class HePlusTests {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone joins the Wi-Fi ssid whose gateway, where DeviceManager looks for a device, is gateway. */
	public static void joinWifi(String ssid, String gateway) throws Exception {
		WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		byte[] address = InetAddress.getByName(gateway).getAddress();
		DhcpInfo dhcpInfo = new DhcpInfo();
		// Formatter.formatIpAddress reads the address little-endian.
		dhcpInfo.gateway = (address[0] & 0xff) | (address[1] & 0xff) << 8 | (address[2] & 0xff) << 16
				| (address[3] & 0xff) << 24;
		shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(ssid);
		shadowOf(wifiManager).setConnectionInfo(wifiInfo);
	}

	/** DeviceManager.startup on fresh singletons (each startup asserts it runs once). */
	public static void startLibrary() throws Exception {
		for (Class<?> singleton : new Class<?>[] { DeviceManager.class, HePlusStore.class, LanguageAssistant.class,
				DownloadManager.class }) {
			Field field = singleton.getDeclaredField("mSingleton");
			field.setAccessible(true);
			field.set(null, null);
		}
		DeviceManager.startup(app());
	}

	/** Creates the download service DeviceManager.startup started (Robolectric only records the start). */
	public static void createStartedDownloadService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null || !DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("DeviceManager.startup started no DownloadService: " + intent);
		}
		Robolectric.buildService(DownloadService.class, intent).create();
	}

	/** After the device went away: lets its status polls fail until it counts as offline, then drains. */
	public static void awaitDeviceGone() {
		if (DeviceManager.get() != null && DeviceManager.get().getConnectedDevice() != null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			Await.until("the device counts as offline", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return DeviceManager.get().getConnectedDevice() == null;
				}
			});
		}
		drainRequests();
	}

	/** Waits until every device request opened so far has finished. */
	public static void drainRequests() {
		final boolean[] done = { false };
		new WebSession() {
			@Override
			protected void onSessionTry() {
			}

			@Override
			protected void onSessionSucceeded() {
				done[0] = true;
			}

			@Override
			protected void onSessionFailed() {
				done[0] = true;
			}
		}.open();
		Await.until("earlier device requests finished", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	public static int freePort(String host) throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host));
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	private HePlusTests() {
	}
}
