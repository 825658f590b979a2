/*
 * Sets up the application in two steps. onCreate builds the static player configuration and
 * initializes the upload library. onBackgroundInit starts the environment, web store, image
 * pipeline, account, device and analytics managers in order, then passes itself to runWhenReady.
 * When ready, run checks for updates and executes the upload task, then resumes uploading if an
 * account exists and nothing is uploading. exit releases the upload database and kills the
 * process.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Context;

import com.app.core.app.ManagedApp;
import com.app.core.app.ManagedAppImpl;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.leakcanary.RefWatcher;
import com.yk.heplus.core.DeviceManager;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.ui.account.AccountAssistant;
import com.youku.paike.web.YKWebStore;
import com.youku.player.YoukuPlayerBaseConfiguration;
import com.youku.upload.UploadTask;
import com.youku.upload.Youku;

public class PaiKeApp extends ManagedAppImpl implements Runnable {

	private RefWatcher	mRefWatcher;
	public static YoukuPlayerBaseConfiguration configuration;
	public void onCreate() {
        super.onCreate();
        configuration=new YoukuPlayerBaseConfiguration(this) {
            @Override
            public Class<? extends Activity> getCachedActivityClass() {
                return null;
            }
            @Override
            public String configDownloadPath() {
                return null;
            }

            @Override
            public Class<? extends Activity> getCachingActivityClass() {
                return null;
            }
        };
        Youku.init(this);
	}
	@Override
	public Class<? extends Activity> getMainActivityClass() {
		return null;
	}
	
	public static PaiKeApp get() {
		return (PaiKeApp) ManagedApp.get();
	}

	@Override
	protected void onBackgroundInit() {
		// PaiKeEnv.get() returns null until this runs, so PaiKeEnv is started before the other
		// managers.
		PaiKeEnv.startup(this, "PaiKe");
		YKWebStore.startup(this);

		Fresco.initialize(this);

		AccountManager.startup(this);
		// AccountManager must already be started, because its instance is passed in here.
		AccountAssistant.startup(this, AccountManager.get());
		DeviceManager.startup(this);

		UmengManager.startup(this, true);

		// The same readiness queue is used by PaiKeController to delay building the surfing page.
		runWhenReady(this);
	}

	public static void exit() {
		UploadTask.getInstance().releaseDB();
		// releaseDB has to run first, because nothing in this process runs after killProcess.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void run() {
		UmengManager.get().checkUpdateAuto(this);
		UploadTask.getInstance().execute();

		checkUploadTask();
	}
	
	private void checkUploadTask() {
		// No upload is resumed unless an account is signed in.
		if (!AccountManager.get().hasAccount())
			return;
		// The isUploading check stops execute(true) from being issued while an upload is already
		// running.
		if (!UploadTask.getInstance().isUploading()) {
			UploadTask.getInstance().execute(true);
		}
	}

	public static RefWatcher getRefWatcher(Context context) {
		// Casts the application context, so the context passed in must belong to this application.
		PaiKeApp application = (PaiKeApp) context.getApplicationContext();
		return application.mRefWatcher;
	}
}
