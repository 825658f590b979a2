package com.youku.player;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the video player SDK's configuration (the real SDK can't be had here). The app
 * builds one subclass at start (PaiKeApp.onCreate) and answers the SDK's questions about its
 * download pages and path; the stand-in keeps the context and asks nothing.
 */
public abstract class YoukuPlayerBaseConfiguration {

	protected final Context mContext;

	public YoukuPlayerBaseConfiguration(Context context) {
		mContext = context;
	}

	/** The activity that lists cached videos. */
	public abstract Class<? extends Activity> getCachedActivityClass();

	/** The activity that shows videos being cached. */
	public abstract Class<? extends Activity> getCachingActivityClass();

	/** Where cached videos go; null lets the SDK choose. */
	public abstract String configDownloadPath();
}
