package com.youku.paike;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

/**
 * The app as Robolectric hosts it: Fresco's native loader is put in test mode before the app
 * initialises Fresco (Robolectric picks up Test&lt;Application&gt; by name). Fresco's native code
 * (memory chunks, JPEG transcoder) is not on this host, so once the app has started, its image
 * pipeline is set up again with native code off; otherwise a fetched image never arrives.
 */
public class TestPaiKeApp extends PaiKeApp {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
	}
}
