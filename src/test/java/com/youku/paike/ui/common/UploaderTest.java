/*
 * Opens video details screens through VideoDetailsTest.openDetails against the test server and
 * checks that taps reach both the server and the screen. Favourite, follow and like need an
 * account, so the first tap is followed by Login.registerNewUserWhenAsked, after which the action
 * goes through; a second tap undoes it. Each wait polls the server's records (favourites,
 * following, total_liked) together with the view state, since replies arrive asynchronously. The
 * last two tests take the Intent each tap starts and build the target screen from it.
 */
package com.youku.paike.ui.common;

import static com.youku.paike.Screens.awaitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;

import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.R;
import com.youku.paike.TestServer;
import com.youku.paike.domain.details.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

	@BeforeClass
	public static void startServer() {
		// Starts the shared server once for the class.
		TestServer.get();
	}

	@Test
	public void aUserFavouritesTheVideoAndFollowsItsUploader() {
		// final so the anonymous conditions below can read it.
		final VideoDetailsActivity activity = VideoDetailsTest.openDetails("v1006");
		awaitText(activity, "单板刻滑教学", "滑雪的阿杰");

		activity.findViewById(R.id.video_collection_layout).performClick();
		// Registration happens in the middle of the favourite action; the new phone number gives
		// the uid whose server records are checked.
		final String uid = TestServer.get().getUid(Login.registerNewUserWhenAsked());
		Await.until("the server keeps the favourite", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the server record and the selected image must change; either alone keeps
				// the loop waiting.
				return TestServer.get().getFavourites(uid).contains("v1006")
						&& activity.findViewById(R.id.video_collection_image).isSelected();
			}
		});

		activity.findViewById(R.id.video_subscribe_layout).performClick();
		Await.until("the server keeps the friendship", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestServer.get().getFollowing(uid).contains("1000002")
						&& activity.findViewById(R.id.has_subscribed).isShown();
			}
		});

		// 再点一次：取消收藏、取消订阅
		activity.findViewById(R.id.video_collection_layout).performClick();
		activity.findViewById(R.id.video_subscribe_layout).performClick();
		Await.until("the server drops the favourite and the friendship", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestServer.get().getFavourites(uid).contains("v1006")
						&& !TestServer.get().getFollowing(uid).contains("1000002")
						&& !activity.findViewById(R.id.video_collection_image).isSelected()
						&& activity.findViewById(R.id.add_subscribe).isShown();
			}
		});
	}

	@Test
	public void aUserLikesTheVideoAndTakesItBack() {
		final VideoDetailsActivity activity = VideoDetailsTest.openDetails("v1008");
		awaitText(activity, "冲浪初体验");
		// The baseline comes from the server, so the test does not depend on the seeded count: one
		// like makes it liked + 1, and taking it back returns it to liked.
		final int liked = likes("v1008");
		assertTrue(shows(activity, R.drawable.details__like) && !shows(activity, R.drawable.details__liked));

		activity.findViewById(R.id.video_like_icon).performClick();
		Login.registerNewUserWhenAsked();
		Await.until("the server counts the like and the icon shows it", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return likes("v1008") == liked + 1 && shows(activity, R.drawable.details__liked);
			}
		});

		// 再点一次：取消点赞
		activity.findViewById(R.id.video_like_icon).performClick();
		Await.until("the server drops the like and the icon shows it", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return likes("v1008") == liked && shows(activity, R.drawable.details__like);
			}
		});
	}

	/**
	 * The video map's total_liked must hold an Integer, or the cast throws.
	 */
	private static int likes(String vid) {
		return (Integer) TestServer.get().getVideo(vid).get("total_liked");
	}

	/** 点赞图标显示的是这张图（同一资源的图共用一个 ConstantState） */
	private static boolean shows(VideoDetailsActivity activity, int drawable) {
		// getDrawable(id, null) uses no theme; any other image gives a different ConstantState and
		// false.
		Drawable icon = ((ImageView) activity.findViewById(R.id.video_like_icon)).getDrawable();
		return icon.getConstantState() == activity.getResources().getDrawable(drawable, null).getConstantState();
	}

	@Test
	public void aDeviceVideoOpensTheDevicesPage() {
		VideoDetailsActivity details = VideoDetailsTest.openDetails("v1005");
		awaitText(details, "崇礼第一场雪", "GoPro 运动相机");
		// The device row opens WebActivity, which must load the server's base URL plus /mall/ and
		// the device name, and show the web view.
		details.findViewById(R.id.device_check_layout).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.store_webview);
		assertEquals(TestServer.get().getBaseUrl() + "/mall/GoPro", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.isShown());
	}

	@Test
	public void theUploadersSpaceListsTheirVideos() {
		VideoDetailsActivity details = VideoDetailsTest.openDetails("v1013");
		awaitText(details, "橘猫拆家记录", "猫奴大刘");
		details.findViewById(R.id.user_name).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(OtherPeopleSpaceActivity.class.getName(), intent.getComponent().getClassName());

		OtherPeopleSpaceActivity space = Robolectric.buildActivity(OtherPeopleSpaceActivity.class, intent).setup().get();
		// Every title of this uploader's videos, in server order, must be shown before the space's
		// own title is checked.
		List<String> vids = TestServer.get().getVideosOf("1000004");
		String[] titles = new String[vids.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = (String) TestServer.get().getVideo(vids.get(i)).get("title");
		}
		awaitText(space, titles);
		awaitText(space, "猫奴大刘的空间");

		// 点封面播放这一条
		space.findViewById(R.id.videoCover).performClick();
		Intent play = shadowOf(space).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(vids.get(0), play.getStringExtra(Constant.VIDEOINFO_VID));
	}
}
