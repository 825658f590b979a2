package com.youku.paike.ui.personal;

import static org.junit.Assert.assertNotNull;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.account.ReloginDialog;
import com.youku.paike.ui.core.AnchorsView;
import com.youku.paike.utils.PKUtils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * 个人页测试的共同步骤：启动程序到个人页，从头像登录，在屏幕上找文字、点它，切换 Wi-Fi。
 */
public final class PersonalScreens {
	/** 个人页测试用户（seed.json）：两个自己的视频（仅好友可见、转码中），收藏一个视频 */
	public static final String PHONE = "13800000006";
	public static final String PASSWORD = "wode66";
	public static final String NAME = "拍客小李";

	/** 启动清单里的启动 Activity，等闪屏过去后点“我的”，等个人页显示 */
	public static Activity launchToPersonal() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity activity;
		try {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Await.until("the tab bar shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AnchorsView anchors = find(activity.getWindow().getDecorView(), AnchorsView.class);
				return anchors != null && anchors.isShown();
			}
		});
		click(findText(find(activity.getWindow().getDecorView(), AnchorsView.class),
				activity.getString(R.string.surfing__anchor_view__personal)));
		Await.until("the personal tab shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				PersonalView personal = find(activity.getWindow().getDecorView(), PersonalView.class);
				return personal != null && personal.isShown();
			}
		});
		return activity;
	}

	/** 点个人页头像，在登录框里用测试用户登录 */
	public static void login(Activity activity) {
		activity.findViewById(R.id.personal__account_view__usericon_layout).performClick();
		Await.until("the login dialog shows a captcha", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof ReloginDialog && dialog.isShowing()
						&& ((ImageView) dialog.findViewById(R.id.account__account_relogin_view__code)).getDrawable() != null;
			}
		});
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.account__account_relogin_view__account)).setText(PHONE);
		((EditText) login.findViewById(R.id.account__account_relogin_view__password)).setText(PASSWORD);
		((EditText) login.findViewById(R.id.account__account_relogin_view__verifycode))
				.setText(TestServer.get().getLastCaptcha());
		login.findViewById(R.id.account__account_relogin_view__login).performClick();
		Await.until("the user is logged in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AccountManager.get().hasAccount();
			}
		});
	}

	/** 屏幕上（显示着的）写着这段文字的 TextView，没有时为 null */
	public static View findShownText(Activity activity, String text) {
		return findShownText(activity.getWindow().getDecorView(), text);
	}

	private static View findShownText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShownText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void awaitText(final Activity activity, final String text) {
		Await.until("the screen shows " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findShownText(activity, text) != null;
			}
		});
	}

	/** 点这个 view：交给自己或最近的一个有点击监听的上层 */
	public static void click(View view) {
		assertNotNull(view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** 长按这个 view：交给最近的一个接受长按的上层 */
	public static void longPress(View view) {
		assertNotNull(view);
		while (!view.performLongClick()) {
			view = (View) view.getParent();
		}
	}

	/** PKUtils.showTips 的提示条当前的文字 */
	public static String tips() {
		View view = PKUtils.mToast.getView();
		return view == null ? "" : ((TextView) view.findViewById(R.id.tips_text)).getText().toString();
	}

	/** 连上或断开 Wi-Fi；断开时手机走移动网络 */
	public static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : mobile);
	}

	public static <T extends View> T find(View view, Class<T> type) {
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

	public static View findText(View view, String text) {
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

	private PersonalScreens() {
	}
}
