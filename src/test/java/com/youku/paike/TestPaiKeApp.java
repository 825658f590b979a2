package com.youku.paike;

import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric hosts it: Fresco's native loader is put in test mode before the app
 * initialises Fresco (Robolectric picks up Test&lt;Application&gt; by name).
 */
public class TestPaiKeApp extends PaiKeApp {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
