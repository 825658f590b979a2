package com.youku.paike;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;
import com.youku.upload.Database;
import com.youku.upload.UploadTask;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric hosts it: Fresco's native loader is put in test mode before the app
 * initialises Fresco (Robolectric picks up Test&lt;Application&gt; by name). Fresco's native code
 * (memory chunks, JPEG transcoder) is not on this host, so once the app has started, its image
 * pipeline is set up again with native code off; otherwise a fetched image never arrives.
 * On a phone each start is a new process; in one Robolectric sandbox the static singletons of the
 * app before it remain, so the upload library's are ended first, as the end of that process would
 * (its upload threads have finished before this app goes on), and the local broadcasts start anew
 * on this app.
 * Its hosts are the stand-in server's (TestServer), set before the app reads them.
 */
public class TestPaiKeApp extends PaiKeApp {
	@Override
	public void onCreate() {
		UploadTask earlier = ReflectionHelpers.getStaticField(UploadTask.class, "instance");
		if (earlier != null) {
			// its upload and mix threads end before its database closes and this app starts
			earlier.stop();
			join(ReflectionHelpers.<Thread>getField(earlier, "uploadThread"));
			join(ReflectionHelpers.<Thread>getField(earlier, "mixThread"));
			earlier.releaseDB();
			ReflectionHelpers.setStaticField(UploadTask.class, "instance", null);
			ReflectionHelpers.setStaticField(Database.class, "instance", null);
		}
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		TestServer.get();
		SoLoader.setInTestMode();
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
	}

	private static void join(Thread thread) {
		if (thread != null) {
			try {
				thread.join(10000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
