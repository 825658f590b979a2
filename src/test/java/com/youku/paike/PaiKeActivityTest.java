package com.youku.paike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.youku.paike.ui.core.AnchorsView;
import com.youku.paike.ui.home.HomeView;
import com.youku.paike.ui.store.StoreHomeView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		TestServer.get();
	}

	@Test
	public void theLauncherActivityShowsHomeThenStoreAndLeavesOnBackTwiceWithin2s() {
		final Activity activity = launch();
		assertNull(activity.findViewById(R.id.splash__splash_view__version));
		assertTrue(find(activity.getWindow().getDecorView(), HomeView.class).isShown());

		tapAnchor(activity, R.string.surfing__anchor_view__store);
		StoreHomeView store = find(activity.getWindow().getDecorView(), StoreHomeView.class);
		assertTrue(controllerOf(store).isActive());
		assertTrue(store.isShown());
		assertFalse(controllerOf(find(activity.getWindow().getDecorView(), HomeView.class)).isActive());

		activity.onBackPressed();
		assertEquals(activity.getString(R.string.general__app__exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(application = LateReadyPaiKeApp.class)
	public void theSplashHandsOverToHomeWhenTheAppBecomesReadyAfterIt() {
		Activity activity = launch();
		assertNull(activity.findViewById(R.id.splash__splash_view__version));
	}

	/** Starts the manifest's launcher activity and waits until the splash gave way to an active home tab. */
	private static Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("the manifest names a launcher activity", intent);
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
		return activity;
	}

	private static void tapAnchor(Activity activity, int textId) {
		String text = activity.getString(textId);
		View anchor = findText(find(activity.getWindow().getDecorView(), AnchorsView.class), text);
		assertNotNull("no anchor " + text, anchor);
		((View) anchor.getParent()).performClick();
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
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
