/*
 * Tests the settings page reached from the personal tab header, without logging in. openSettings
 * launches the program, opens the personal tab, taps settings and waits for SettingView; each test
 * then opens a sub-page with awaitPage. Results are checked through effects outside the page: the
 * upload rule read by reflection, the files in the cache folder, toast texts, and the dial and
 * view intents that were started.
 */
package com.youku.paike.ui.personal.setting;

import static com.youku.paike.Screens.awaitPage;
import static com.youku.paike.Screens.find;
import static com.youku.paike.Screens.findShownText;
import static com.youku.paike.Screens.switchWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.youku.paike.Await;
import com.youku.paike.PaiKeEnv;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.ui.personal.PersonalView;
import com.youku.upload.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 个人页头部的“设置”：上传网络、清除缓存、关于（检查更新、客服电话、官网）。登出/登录一行见 AccountTest。
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startServer() {
		// Starts the shared server before the first launch.
		TestServer.get();
	}

	@Test
	public void choosingWifiOnlyLetsUploadsRunOnWifiAndNowhereElse() throws Exception {
		final Activity activity = openSettings();
		activity.findViewById(R.id.setting_upload_layout).performClick();
		UploadView upload = awaitPage(activity, UploadView.class);
		// By default uploads are allowed on any network.
		assertTrue(((EntryLayout) upload.findViewById(R.id.upload_any)).isChecked());
		assertFalse(((EntryLayout) upload.findViewById(R.id.upload_only_wifi)).isChecked());

		// 选仅 Wi-Fi：页面关上，上传循环读到的设置在移动网络下不许上传，在 Wi-Fi 下许可
		upload.findViewById(R.id.upload_only_wifi).performClick();
		Await.until("the upload page closes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Choosing an option closes the page, so the wait is for UploadView to leave the
				// window.
				return find(activity.getWindow().getDecorView(), UploadView.class) == null;
			}
		});
		switchWifi(false);
		// With only-Wi-Fi chosen, the check fails when Wi-Fi is off and passes once it is back on.
		assertFalse(uploadSettingIsOk());
		switchWifi(true);
		assertTrue(uploadSettingIsOk());

		// 再打开，仍是仅 Wi-Fi
		activity.findViewById(R.id.setting_upload_layout).performClick();
		upload = awaitPage(activity, UploadView.class);
		// Opening the page again has to show the stored choice.
		assertTrue(((EntryLayout) upload.findViewById(R.id.upload_only_wifi)).isChecked());
		assertFalse(((EntryLayout) upload.findViewById(R.id.upload_any)).isChecked());
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
		Activity activity = openSettings();
		// A 1 KiB file is written into the app's cache folder so that clearing has something to
		// remove.
		File cached = new File(PaiKeEnv.get().getCacheDir(), "cached.dat");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[1024]);
		out.close();

		activity.findViewById(R.id.setting_clear_layout).performClick();
		final String finished = activity.getString(R.string.setting__clear_cache_finished);
		Await.until("the cache is cleared", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The finished toast marks the end of clearing; the file checks below run only
				// after it appears.
				return finished.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(cached.exists());
		File[] left = PaiKeEnv.get().getCacheDir().listFiles();
		// listFiles can return null, which is counted as an empty folder.
		assertEquals(0, left == null ? 0 : left.length);
		// The clear entry must be usable again after clearing.
		assertTrue(activity.findViewById(R.id.setting_clear_layout).isEnabled());
	}

	@Test
	public void aboutShowsTheVersionAnswersTheUpdateCheckDialsAndOpensTheSite() throws Exception {
		final Activity activity = openSettings();
		// Wi-Fi is switched on before the update check is started.
		switchWifi(true);
		activity.findViewById(R.id.setting_about_layout).performClick();
		AboutView about = awaitPage(activity, AboutView.class);
		// The version is shown as "V" followed by the app version.
		assertTrue(findShownText(activity, "V" + PaiKeEnv.get().getAppVersion()) != null);

		about.findViewById(R.id.about_version_layout).performClick();
		final String latest = activity.getString(R.string.general__share__islastest_version);
		Await.until("the update check answers", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return latest.equals(ShadowToast.getTextOfLatestToast());
			}
		});

		about.findViewById(R.id.about_telephone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Dashes are stripped from the shown telephone number, so the dial intent carries only the
		// digits after "tel:".
		assertEquals("tel:" + activity.getString(R.string.about__telephone_summary).replace("-", ""),
				dial.getData().toString());

		about.findViewById(R.id.about_web).performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://" + activity.getString(R.string.about__web_summary), site.getData().toString());
	}

	/** 启动程序，点个人页头部的“设置” */
	private static Activity openSettings() {
		Activity activity = Screens.launch();
		Screens.openTab(activity, R.string.surfing__anchor_view__personal, PersonalView.class);
		activity.findViewById(R.id.personal__account_view__setting_text).performClick();
		awaitPage(activity, SettingView.class);
		return activity;
	}

	/** 上传循环每个任务前读的网络设置（UploadUtil.uploadSettingIsOk） */
	private static boolean uploadSettingIsOk() throws Exception {
		// The method is not public, so it is looked up with getDeclaredMethod and made accessible;
		// it is invoked with a null target, so it has to be static.
		Method method = UploadUtil.class.getDeclaredMethod("uploadSettingIsOk");
		method.setAccessible(true);
		return (Boolean) method.invoke(null);
	}
}
