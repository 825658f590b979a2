/*
 * Robolectric tests of the video detail, music video, info editing and player screens, each built
 * through setup() from an Intent holding the extras its code reads. The two detail screens are
 * first taken offline with goOffline, so they show their offline notice. Their assertions then
 * read only state set from the Intent, such as the player's video id, or state that stays empty
 * without data, such as the menu. The editing and player tests check text and visibility taken
 * straight from their extras.
 */
package com.youku.paike.videoinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.uplayer.MediaplayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The other version's video screens (videoinfo/, uplayer/), each started from an Intent with the
 * extras its code reads, under that version's application. The detail screens are opened offline,
 * so they send no request and show their offline notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class VideoInfoScreensTest {

	/** 断开网络，应用的网络状态随广播更新 */
	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectivityManager reports the device as offline to anything
		// that asks.
		shadowOf(cm).setActiveNetworkInfo(null);
		// The connectivity broadcast lets the app's receivers refresh their network state. idle()
		// delivers it before the caller builds a screen, so goOffline must come first.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent detailsIntent(Class<?> screen, String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Both detail screens read the same ExtraKeys constants for the video id and the title.
		intent.putExtra(ExtraKeys.VIDEO_ID, videoId);
		intent.putExtra(ExtraKeys.TITLE, "海边的日落");
		return intent;
	}

	@Test
	public void videoInfoOfflineShowsItsNoticeAndThePlayerForTheVideo() {
		goOffline();
		ActivityVideoInfo activity = Robolectric.buildActivity(ActivityVideoInfo.class,
				detailsIntent(ActivityVideoInfo.class, "v2001")).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vinfo_offline).getVisibility());
		// Offline no details load, so the player's video id can only have come from the Intent.
		assertEquals("v2001", activity.videoview.getVideoId());
	}

	@Test
	public void videoInfoOpensNoMenuBeforeTheVideoHasLoaded() {
		goOffline();
		ActivityVideoInfo activity = Robolectric.buildActivity(ActivityVideoInfo.class,
				detailsIntent(ActivityVideoInfo.class, "v2001")).setup().get();
		// Offline no video data ever arrives, so pressing more leaves menuDialog null.
		activity.findViewById(R.id.vinfo_more).performClick();
		assertNull(activity.menuDialog);
	}

	@Test
	public void musicVideoOfflineShowsItsNoticeAndThePlayerForTheVideo() {
		goOffline();
		ActivityMusicVideo activity = Robolectric.buildActivity(ActivityMusicVideo.class,
				detailsIntent(ActivityMusicVideo.class, "v2002")).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vinfo_offline).getVisibility());
		assertEquals("v2002", activity.videoview.getVideoId());
	}

	@Test
	public void editingShowsTheTitleAndTheVisibilityItWasGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideoInfoEditing.class);
		intent.putExtra("vid", "v2003");
		intent.putExtra("title", "周末野餐");
		// type 1 is expected to show the friends indicator on the editing screen.
		intent.putExtra("type", 1);
		ActivityVideoInfoEditing activity = Robolectric.buildActivity(ActivityVideoInfoEditing.class, intent)
				.setup().get();
		assertEquals("周末野餐", ((EditText) activity.findViewById(R.id.vinfo_edit_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.vinfo_edit_friends_indicator).getVisibility());
	}

	@Test
	public void playerShowsTheTitleItWasGivenInFullscreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaplayerActivity.class);
		// The path is never played in the test; only the title view and the player's fullscreen
		// state are checked.
		intent.putExtra("Input_file", "/sdcard/paike/clip.mp4");
		intent.putExtra(MediaplayerActivity.VIDEO_TITLE_PARAM, "我的短片");
		MediaplayerActivity activity = Robolectric.buildActivity(MediaplayerActivity.class, intent).setup().get();
		assertEquals("我的短片", ((TextView) activity.findViewById(R.id.fu_title)).getText().toString());
		assertTrue(activity.videoview.isFullscreen());
	}
}
