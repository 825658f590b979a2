/*
 * Each test builds one space-section screen under Robolectric from an Intent carrying the extras
 * that screen reads, then checks one value the screen put on display. The start helper runs full
 * setup and drains the main looper. awaitMain covers screens that load in the background,
 * alternating short sleeps with looper idles until a condition holds. The static block supplies
 * api.url only when the property is unset. The last test drives MonitoredActivity through its
 * lifecycle by hand to see which transitions reach a registered listener.
 */
package com.youku.paike.main.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.TestMediaStore;
import com.youku.paike.camera.CameraLocalVideo;
import com.youku.paike.Youku;
import com.youku.paike.data.AreaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 个人空间的各个界面：各自从带着它读取的参数的Intent启动，检查它自己放到界面上的一样东西。
 * 请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class SpaceScreensTest {
	static {
		// Checked for null so that a value given to the JVM from outside is kept rather than
		// overwritten.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	/**
	 * setup() runs the activity through create, start, postCreate, resume and visible. The idle
	 * afterwards runs whatever was posted to the main looper during those steps, so views filled
	 * by posted work are ready when the caller reads them.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * The id must name a TextView or a subclass, or the cast fails; an id absent from the layout
	 * gives a NullPointerException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 等后台线程把结果交回主线程 */
	private static void awaitMain(Callable<Boolean> done) throws Exception {
		// Allows up to 500 rounds of 10 ms, about five seconds. The condition is checked before
		// each round, so one that already holds returns at once; if time runs out, the final
		// assert fails the test.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void choseBgListsTheSystemBackgroundsWhenNothingCame() throws Exception {
		// Started with an empty Intent, so no backgrounds are passed in and the grid is expected
		// to fall back to the static systemBackgrounds list.
		final ActivityChoseBg choseBg = start(ActivityChoseBg.class, new Intent());
		assertEquals(choseBg.getString(R.string.space_chose_bg_title), text(choseBg, R.id.space_title_text));
		awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return choseBg.dataLoaded;
			}
		});
		// The list view is expected to be a GridView whose adapter holds exactly one entry per
		// system background.
		GridView grid = (GridView) choseBg.getListView();
		assertEquals(ActivityChoseBg.systemBackgrounds.size(), grid.getAdapter().getCount());
	}

	@Test
	public void secondSpaceTitlesSomeoneElsesSpaceWithTheirName() {
		// The screen reads the uid and name extras; its title is expected to be the name followed
		// by the space_someone_suffix string.
		Intent intent = new Intent().putExtra("uid", "200").putExtra("name", "小明");
		ActivitySecondSpace space = start(ActivitySecondSpace.class, intent);
		assertEquals("小明" + space.getString(R.string.space_someone_suffix), text(space, R.id.space_second_title));
	}

	@Test
	public void editInfoShowsItsTitleAndTheArea() {
		ActivitySpaceEditInfo editInfo = start(ActivitySpaceEditInfo.class, new Intent());
		assertEquals(editInfo.getString(R.string.space_edit_info_title), text(editInfo, R.id.space_title_text));
		// With no extras, the area view is expected to show the first entry of AreaData.provinces.
		assertEquals(AreaData.provinces[0], text(editInfo, R.id.space_edit_area));
	}

	@Test
	public void editNickNameShowsItsTitleAndSaveButton() {
		ActivitySpaceEditNickName nickName = start(ActivitySpaceEditNickName.class, new Intent());
		assertEquals(nickName.getString(R.string.space_nickname_title), text(nickName, R.id.space_title_text));
		assertEquals(nickName.getString(R.string.space_save), text(nickName, R.id.space_title_right_text));
	}

	@Test
	public void spaceLocaleListsTheDevicesVideosInItsHost() throws Exception {
		// Marks external storage as mounted before the host starts, since the test expects the
		// device's videos to be listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file holds 2048 zero bytes, which the item is expected to report as "2KB" (2048 /
		// 1024 = 2).
		File video = File.createTempFile("trip", ".mp4");
		video.deleteOnExit();
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[2048]);
		out.close();
		TestMediaStore mediaStore = TestMediaStore.install();
		// Both media rows point at the same file, but the wait below expects exactly one grid
		// item, so the row with mime type video/avi is expected to be left out.
		mediaStore.addVideo(video.getPath(), "trip", video.length(), 12000, 1457400000000L, "video/mp4");
		mediaStore.addVideo(video.getPath(), "clip", video.length(), 12000, 1457400000000L, "video/avi");

		FragmentActivity host = start(CameraLocalVideo.class, new Intent());
		// The fragment is found by its layout id inside the CameraLocalVideo host rather than
		// started on its own.
		final FragmentSpaceLocale locale = (FragmentSpaceLocale) host.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_space_locale);
		awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly one item; a count above 1 would keep the loop running until it
				// times out.
				return locale.gridView.getAdapter().getCount() == 1;
			}
		});
		assertEquals(video.getPath(), locale.items.get(0).path);
		assertEquals("2KB", locale.items.get(0).size);
	}

	@Test
	public void monitoredActivityTellsItsListeners() {
		final List<String> events = new ArrayList<String>();
		// Only create() runs before the listener is added, so the listener sees only the
		// transitions driven afterwards.
		ActivityController<MonitoredActivity> controller = Robolectric.buildActivity(MonitoredActivity.class,
				new Intent()).create();
		controller.get().addLifecycleListener(new MonitoredActivity.ActivityLifecycleListener() {
			@Override
			public void onActivityStarted() {
				events.add("started");
			}

			@Override
			public void onActivityStopped() {
				events.add("stopped");
			}

			@Override
			public void onActivityDestroyed() {
				events.add("destroyed");
			}
		});
		// Resume and pause are driven too, yet the expected list has three entries, so only start,
		// stop and destroy are reported to listeners.
		controller.start().resume().pause().stop().destroy();
		assertEquals("[started, stopped, destroyed]", events.toString());
	}
}
