// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application singleton. It is set in the constructor, so get() works from static initialisers
 * run after the app object exists. It tracks the living activities for getTopActivity().
 */
public abstract class ManagedApp extends Application {

	private static ManagedApp sApp;
	// Living activities, the most recently created or resumed last.
	private final List<Activity> mActivities = new ArrayList<Activity>();

	public ManagedApp() {
		sApp = this;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				mActivities.remove(activity);
				mActivities.add(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				mActivities.remove(activity);
				mActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				mActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	public static ManagedApp get() {
		return sApp;
	}

	public Activity getTopActivity() {
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}
}
