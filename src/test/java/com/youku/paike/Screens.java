package com.youku.paike;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContext;
import com.youku.paike.ui.core.AnchorsView;
import com.youku.paike.ui.home.HomeView;
import com.youku.paike.utils.PKUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * What the tests do on the screen, as a user does: start the program (the manifest's launcher
 * activity, through the splash to the Home tab), tap a tab anchor or the centre shoot anchor, wait
 * for a page, find and tap what the screen and its dialogs show, and switch the phone's Wi-Fi.
 */
public final class Screens {

	/** Starts the manifest's launcher activity and waits until the splash gave way to the shown, active Home tab. */
	public static Activity launch() {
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
		awaitPage(activity, HomeView.class);
		return activity;
	}

	/** Taps the tab anchor with this text and waits until the tab's page, a view of this type, shows. */
	public static <T extends View> T openTab(Activity activity, int anchorTextId, Class<T> pageType) {
		tapAnchor(activity, anchorTextId);
		return awaitPage(activity, pageType);
	}

	/** Taps the tab anchor with this text. */
	public static void tapAnchor(Activity activity, int anchorTextId) {
		String text = activity.getString(anchorTextId);
		View anchor = findText(find(activity.getWindow().getDecorView(), AnchorsView.class), text);
		assertNotNull("no anchor " + text, anchor);
		tap(anchor);
	}

	/** Taps the shoot anchor in the middle of the tab anchors; returns the dialog it opens. */
	public static Dialog tapShootAnchor(Activity activity) {
		View homeAnchor = findText(find(activity.getWindow().getDecorView(), AnchorsView.class),
				activity.getString(R.string.surfing__anchor_view__home));
		ViewGroup anchors = (ViewGroup) homeAnchor.getParent().getParent();
		anchors.getChildAt(anchors.getChildCount() / 2).performClick();
		return latestDialog();
	}

	/** Waits until the topmost view of this type shows and the controller that built it is active. */
	public static <T extends View> T awaitPage(final Activity activity, final Class<T> type) {
		Await.until("a " + type.getSimpleName() + " shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				T view = find(activity.getWindow().getDecorView(), type);
				return view != null && view.isShown() && controllerOf(view).isActive();
			}
		});
		return find(activity.getWindow().getDecorView(), type);
	}

	/** The controller that built the view (its managed context's owner). */
	public static Controller controllerOf(View view) {
		try {
			Field owner = ManagedContext.class.getDeclaredField("mOwner");
			owner.setAccessible(true);
			return (Controller) owner.get(view.getContext());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The topmost view of this type under root (the last one drawn: a page pushed over others), or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every view of this type under root, in layout order. */
	public static <T extends View> List<T> findAll(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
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

	/** The first TextView under root with exactly this text, shown or not, or null. */
	public static TextView findText(View root, String text) {
		for (TextView each : findAll(root, TextView.class)) {
			if (text.contentEquals(each.getText())) {
				return each;
			}
		}
		return null;
	}

	/**
	 * The first shown TextView under root with exactly this text, or null. Input boxes don't count:
	 * what the user typed there is not yet something the program shows.
	 */
	public static TextView findShownText(View root, String text) {
		for (TextView each : findAll(root, TextView.class)) {
			if (!(each instanceof EditText) && each.isShown() && text.contentEquals(each.getText())) {
				return each;
			}
		}
		return null;
	}

	public static TextView findShownText(Activity activity, String text) {
		return findShownText(activity.getWindow().getDecorView(), text);
	}

	/** Waits until the screen shows all these texts. */
	public static void awaitText(final Activity activity, final String... texts) {
		Await.until("the screen shows " + Arrays.toString(texts), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String text : texts) {
					if (findShownText(activity, text) == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The text of the TextView with this id under root. */
	public static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
		return view.getText().toString();
	}

	/** Taps the view: the nearest of it and its parents that takes a click. */
	public static void tap(View view) {
		assertNotNull("nothing to tap", view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Taps the view with this id under root. */
	public static void tap(View root, int id) {
		View view = root.findViewById(id);
		assertNotNull("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view);
		tap(view);
	}

	/** Long-presses the view: the nearest of it and its parents that takes a long press. */
	public static void longPress(View view) {
		assertNotNull("nothing to press", view);
		while (!view.performLongClick()) {
			view = (View) view.getParent();
		}
	}

	/** Taps the item with this text in the menu that the dialog shown last holds (a long press's menu). */
	public static void tapMenuItem(String text) {
		Dialog menu = latestDialog();
		assertTrue(menu.isShowing());
		tap(findShownText(menu.getWindow().getDecorView(), text));
	}

	/** The dialog shown last. */
	public static Dialog latestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/** Types the text into the dialog's input box with this id. */
	public static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/** The text of the tip bar PKUtils.showTips shows last. */
	public static String tips() {
		View view = PKUtils.mToast.getView();
		return view == null ? "" : ((TextView) view.findViewById(R.id.tips_text)).getText().toString();
	}

	/** The phone joins (true) or leaves (false) its Wi-Fi; off Wi-Fi it is on mobile data. */
	public static void switchWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, connected,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(connected ? wifi : mobile);
	}

	private Screens() {
	}
}
