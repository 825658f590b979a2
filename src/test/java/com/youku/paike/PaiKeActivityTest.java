/*
 * Launches the app through Screens and checks where the start leads. The splash is gone, the store
 * anchor makes the store view active and shown while home goes inactive, and back pressed twice
 * within two seconds finishes the activity. A second test swaps in an application whose readiness
 * comes 3 s late, to check that the splash still hands over. The test server is started once
 * before the tests.
 */
package com.youku.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youku.paike.ui.home.HomeView;
import com.youku.paike.ui.store.StoreHomeView;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: the launcher activity, its splash, the surfing tabs and leaving with a double back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaiKeActivityTest {

	/** The app as it is when background init reports ready 3 s after the splash wants it. */
	public static class LateReadyPaiKeApp extends TestPaiKeApp {
		@Override
		public void runWhenReady(final Runnable runnable) {
			// The runnable reaches super only after 3000 ms of the main looper's clock, which
			// stays still until something advances it.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					LateReadyPaiKeApp.super.runWhenReady(runnable);
				}
			}, 3000);
		}
	}

	@BeforeClass
	public static void startServer() {
		// Calling get() here makes the server's first use happen before any test.
		TestServer.get();
	}

	@Test
	public void theLauncherActivityShowsHomeThenStoreAndLeavesOnBackTwiceWithin2s() {
		Activity activity = Screens.launch();
		// No version view means the splash is no longer on screen.
		assertNull(activity.findViewById(R.id.splash__splash_view__version));

		Screens.tapAnchor(activity, R.string.surfing__anchor_view__store);
		StoreHomeView store = Screens.find(activity.getWindow().getDecorView(), StoreHomeView.class);
		assertTrue(Screens.controllerOf(store).isActive());
		assertTrue(store.isShown());
		assertFalse(Screens.controllerOf(Screens.find(activity.getWindow().getDecorView(), HomeView.class)).isActive());

		activity.onBackPressed();
		// The first back press only shows the exit tip.
		assertEquals(activity.getString(R.string.general__app__exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 2100 ms passes the two-second window, so the next press counts as a first press again.
		// The press after it falls within the window and finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(application = LateReadyPaiKeApp.class)
	public void theSplashHandsOverToHomeWhenTheAppBecomesReadyAfterIt() {
		// The test passes only if the splash still hands over when readiness arrives 3 s after it
		// asked.
		Activity activity = Screens.launch();
		assertNull(activity.findViewById(R.id.splash__splash_view__version));
	}
}
