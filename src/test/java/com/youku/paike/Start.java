package com.youku.paike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.heplus.HePlusTests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import device.GoProDevice;
import device.HpDevice;

/**
 * The start of the program on this machine (the host's part, not a test): starts the stand-in API
 * server and action cameras, launches the manifest's launcher activity under Robolectric, runs the
 * main looper through the splash to the home tab, prints the texts the screen shows and saves the
 * screen to target/start.png. Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@BeforeClass
	public static void startStandIns() throws Exception {
		TestServer.get();
		System.setProperty("gopro.host", "127.0.0.2");
		HpDevice.start("127.0.0.1");
		GoProDevice.start("127.0.0.2");
	}

	@Test
	public void start() throws Exception {
		// The phone is on the HP device's Wi-Fi, whose gateway is where the app looks for it.
		HePlusTests.joinWifi("\"HP-Sim-0001\"", "127.0.0.1");
		// The app started DownloadService (DeviceManager.startup); Robolectric only records the start.
		HePlusTests.createStartedDownloadService();

		Activity activity = Screens.launch();
		// Lets the home tab's first requests come back and show.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}

		View screen = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		appendVisibleTexts(screen, texts);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png").getAbsoluteFile();
		OutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}

		System.out.println("==== " + activity.getClass().getSimpleName() + " (" + screen.getWidth() + "x"
				+ screen.getHeight() + ") shows:");
		System.out.print(texts);
		System.out.println("==== screen saved to " + png);
	}

	private static void appendVisibleTexts(View view, StringBuilder texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				appendVisibleTexts(group.getChildAt(i), texts);
			}
		}
	}
}
