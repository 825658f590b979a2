/*
 * Starts the live, charge, map and pull screens under Robolectric with the Youku application and
 * checks one value each puts on screen. It also starts the pull service and calls the boot
 * receiver directly. Screens go through start, which builds the activity with its intent, runs it
 * to resumed and drains the main looper. The static block points the API address and both map
 * addresses at the local address before any test.
 */
package com.youku.paike.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.lbs.LBSMapDetail;
import com.youku.paike.lbs.MapMainActivity;
import com.youku.paike.pull.BootBroadcastReceiver;
import com.youku.paike.pull.PullService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * 直播、充值、地图和拉取的各个界面：各自从带着它读取的参数的Intent启动，检查它自己放到界面上的一样东西；
 * 拉取服务被启动，开机广播被调用。请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class LiveScreensTest {
	static {
		// api.url is set only when absent, but both map addresses are set every time, replacing
		// any value given outside.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
		System.setProperty("maps.url", "http://127.0.0.1:9/maps?q=");
		System.setProperty("maps.static.url", "http://127.0.0.1:9/staticmap?");
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void liveRoomShowsTheViewerLevelAndItsPanels() {
		Intent intent = new Intent().putExtra("roomid", 12).putExtra("xcid", 5).putExtra("token", "t");
		ActivityLive live = start(ActivityLive.class, intent);
		assertEquals("LV.0", text(live, R.id.levelNumber));
		assertEquals(View.GONE, live.findViewById(R.id.sendButton).getVisibility());
		// A non-null request shows the room information was asked for while the screen started.
		assertNotNull(live.roomInfoRequest);
	}

	@Test
	public void liveListShowsItsTitle() {
		ActivityLiveList list = start(ActivityLiveList.class, new Intent());
		assertEquals(list.getString(R.string.za_living_tile), text(list, R.id.titlebar_back_text));
	}

	@Test
	public void streamWithoutAnchorsAddressCloses() {
		// With no extras there is no address to stream, and the screen finishes during start.
		ActivityLiveList.ActivityStream stream = start(ActivityLiveList.ActivityStream.class, new Intent());
		assertTrue(stream.isFinishing());
	}

	@Test
	public void chargeShowsTheUserAboveTheOptions() {
		ActivityCharge charge = start(ActivityCharge.class, new Intent().putExtra("xcid", 5));
		assertEquals(charge.getString(R.string.charge), text(charge, R.id.title));
		assertEquals(View.GONE, charge.findViewById(R.id.hiddenTitle).getVisibility());
	}

	@Test
	public void chargeConfirmShowsPriceCountAndTotal() {
		// ConversionInfo(10, 2) shows as count 10 and price 2, and the total is their product, 10
		// * 2 = 20.
		Intent intent = new Intent().putExtra("conversion_info", new ActivityChargeConfirm.ConversionInfo(10, 2));
		ActivityChargeConfirm confirm = start(ActivityChargeConfirm.class, intent);
		assertEquals("2", text(confirm, R.id.price));
		assertEquals("10", text(confirm, R.id.count));
		assertEquals("20", text(confirm, R.id.total));
	}

	@Test
	public void mapLoadsThePlaceGiven() {
		Intent intent = new Intent().putExtra("latitude", "39.9").putExtra("longitude", "116.4");
		MapMainActivity map = start(MapMainActivity.class, intent);
		// The shadow WebView records the last URL given to loadUrl, which is checked instead of a
		// real page load.
		String url = shadowOf((WebView) map.findViewById(R.id.webView)).getLastLoadedUrl();
		// Latitude and longitude must appear in that order, joined by a comma right after q=.
		assertTrue(url, url.contains("q=39.9,116.4"));
	}

	@Test
	public void nearbyMapOfAVideoShowsItsPlace() {
		Intent intent = new Intent().putExtra("key_launch_type", LBSMapDetail.LaunchType.FROM_VIDEO)
				.putExtra("key_location_latitude", "39.9").putExtra("key_location_longitude", "116.4")
				.putExtra("key_location_address", "天安门");
		LBSMapDetail detail = start(LBSMapDetail.class, intent);
		assertEquals(detail.getString(R.string.title_lbs_map_video_page), text(detail, R.id.lbs_map_title_view));
		assertEquals("天安门", text(detail, R.id.lbs_map_address));
	}

	@Test
	public void pullServiceListensForIntervalChanges() {
		ServiceController<PullService> controller = Robolectric.buildService(PullService.class).create();
		boolean listening = false;
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Every registered receiver is checked and the results are ORed, so one receiver with
			// the service's action is enough.
			listening |= wrapper.getIntentFilter().hasAction(PullService.SERVICE_NAME);
		}
		// onDestroy stops the pulling thread
		controller.destroy();
		// The assertion comes after destroy, so the pulling thread is stopped even when it fails.
		assertTrue(listening);
	}

	@Test
	public void bootStartsThePullService() {
		Application app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with the boot action rather than through a broadcast.
		new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PullService.class.getName(), started.getComponent().getClassName());
	}
}
