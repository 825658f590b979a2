/*
 * Drives the store tab of a launched app under Robolectric and compares what each page shows
 * against JSON fetched directly from the same test server paths the app requests. A test walks
 * home to brands to a brand's videos to the player intent, or opens the banner's web page, or
 * opens the hot channels to expand a channel and subscribe and unsubscribe. The helpers `server`
 * and `titles` build the expected lists. `texts` and `collect` read the shown lists in layout
 * order, and `awaitPage` and `awaitItems` block until a list has rows. The one shared state is the
 * static server, set before any test runs.
 */
package com.youku.paike.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.ui.view.HatGridView;
import com.app.ui.view.LinearScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.domain.details.Constant;
import com.youku.paike.ui.common.VideoDetailsActivity;
import com.youku.paike.web.YKWebStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.ApiServer;

/**
 * 商城页：设备视频分类、品牌及其视频、热门频道（订阅）、推广页，经由启动的 PaiKeActivity 点商城 tab 进入。
 * 期望值取自替身服务器自己的回答。
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	/**
	 * Shared by every test: its base URL feeds `server()`, and its uid and following lookups check
	 * subscriptions after the app acts.
	 */
	private static ApiServer sServer;

	@BeforeClass
	public static void startServer() {
		sServer = TestServer.get();
	}

	@Test
	public void theStoreTabListsDeviceVideoCategoriesAndABrandShowsItsVideosToPlay() throws Exception {
		Activity activity = Screens.launch();
		final StoreHomeView home = openStore(activity);
		// Expected categories in server order; `texts()` returns views in layout order, so any
		// reordering by the app fails the equality.
		JSONArray categories = new JSONArray(server("/v3/devicevideo/discovery/recommend/1"));
		List<String> names = new ArrayList<String>();
		List<String> videos = new ArrayList<String>();
		for (int i = 0; i < categories.length(); i++) {
			names.add(categories.getJSONObject(i).getString("name"));
			// Videos of all categories are flattened in category order, so the home list must show
			// every category's videos as one sequence.
			videos.addAll(titles(categories.getJSONObject(i).getJSONArray("videos")));
		}
		assertEquals(names, texts(home, R.id.channel_group_name));
		assertEquals(videos, texts(home, R.id.video_title));
		// 推荐账号一人一个头像
		final LinearScrollView icons = (LinearScrollView) home.findViewById(R.id.store__home_hat_view__contain);
		// The icons fill in after a separate request, so the count is awaited rather than asserted
		// at once.
		final int users = new JSONArray(server("/v3/users/recommend")).length();
		Await.until("the recommended accounts show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return icons.getChildCount() == users;
			}
		});

		// 分类标题 -> 品牌页
		((View) Screens.findText(home, categories.getJSONObject(0).getString("name")).getParent()).performClick();
		final StoreBrandsView brands = awaitPage(activity, StoreBrandsView.class);
		JSONArray brandList = new JSONArray(server("/v3/devicevideo/discovery/1"));
		List<String> brandNames = new ArrayList<String>();
		for (int i = 0; i < brandList.length(); i++) {
			brandNames.add(brandList.getJSONObject(i).getString("brand"));
		}
		assertEquals(brandNames, texts(brands, R.id.channel_group_name));
		// Takes the last brand, e.g. the third of three, so a row other than the first is opened.
		String brand = brandNames.get(brandNames.size() - 1);

		// 品牌标题 -> 该品牌的视频
		((View) Screens.findText(brands, brand).getParent()).performClick();
		final StoreBrandVideosView brandPage = awaitPage(activity, StoreBrandVideosView.class);
		// Unlike the discovery endpoints, which answer a bare array, this one wraps its items in
		// "data".
		JSONArray brandVideos = new JSONObject(server("/v3/devicevideo/brand/" + brand)).getJSONArray("data");
		// Without this, an empty brand would pass the title comparison trivially.
		assertTrue(brandVideos.length() > 0);
		assertEquals(titles(brandVideos), texts(brandPage, R.id.video_title));

		// 点视频即播放（详情页）
		((View) brandPage.getItemView(0).getParent()).performClick();
		// A video tap starts an activity instead of pushing a page, so the recorded intent is
		// popped from the shadow.
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoDetailsActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(brandVideos.getJSONObject(0).getString("vid"), player.getStringExtra(Constant.VIDEOINFO_VID));
	}

	@Test
	public void theHatsBannerOpensItsPage() throws Exception {
		Activity activity = Screens.launch();
		StoreHomeView home = openStore(activity);
		final View banner = home.findViewById(R.id.store__home_hat_view__banner);
		Await.until("the banner shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner.isShown();
			}
		});
		ViewPager pager = (ViewPager) banner.findViewById(R.id.view_pager);
		JSONArray banners = new JSONObject(server("/v3/discovery/banner")).getJSONArray("data");
		// The pager position is reduced modulo the banner count, e.g. position 4 with 3 banners
		// reads banner 1.
		String page = banners.getJSONObject(pager.getCurrentItem() % banners.length()).getString("html5_url");
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the scroll offset; only that
			// one is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		WebView web = Screens.awaitPage(activity, WebView.class);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theRecommendedAccountsOpenTheHotChannelsWhereFollowingAChannelChangesTheServersFriendships()
			throws Exception {
		Activity activity = Screens.launch();
		// A click on the icon container itself, not on one icon, opens the hot channels.
		openStore(activity).findViewById(R.id.store__home_hat_view__contain).performClick();
		final StoreChannelView channels = awaitPage(activity, StoreChannelView.class);
		JSONArray timeline = new JSONObject(server("/v3/users/videos/timeline?page=0")).getJSONArray("data");
		// The first channel's owner is the account that the subscribe click below should follow on
		// the server.
		final String friend = timeline.getJSONObject(0).getString("uid");
		assertEquals(timeline.getJSONObject(0).getString("name"),
				text(channels.findViewById(R.id.store__channel_list__group_view__text)));

		// 收起的频道（两条以上视频）只显示两条，展开后是全部视频
		int offset = 0;
		JSONArray videos = null;
		// Finds the first channel with more than two videos. Earlier channels show all their rows,
		// so their counts add to offset: with channels of 1, 2 and 5 videos, offset is 3. If none
		// qualifies, `getJSONObject` runs past the end and throws.
		for (int i = 0; videos == null; i++) {
			JSONArray each = timeline.getJSONObject(i).getJSONArray("videos");
			if (each.length() > 2) {
				videos = each;
			} else {
				offset += each.length();
			}
		}
		// The item at offset + 1 is the channel's second, last collapsed row, which carries the
		// expand control; with offset 3 that is item 4.
		View expand = channels.getItemView(offset + 1).findViewById(R.id.store__channel_list__item_view__expand);
		assertTrue(expand.isShown());
		expand.performClick();
		// After expanding, the channel's titles occupy positions offset to offset + its video
		// count in the full title list.
		assertEquals(titles(videos), texts(channels, R.id.store__channel_list__item_view__title)
				.subList(offset, offset + videos.length()));

		// 未登录时订阅先要求登录；注册新用户后订阅继续
		channels.findViewById(R.id.store__channel_list__group_view__subscribe).performClick();
		final String uid = sServer.getUid(Login.registerNewUserWhenAsked());
		Await.until("the server has the new friendship and the channel shows it", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the server's friendship and the button state must agree before the wait
				// ends.
				return sServer.getFollowing(uid).contains(friend) && channels
						.findViewById(R.id.store__channel_list__group_view__has_subscribe).isShown();
			}
		});

		// 订阅的回答到时订阅列表还没取过：回答照常处理，不抛异常（抛了会转成出错回调）
		assertNoErrorAnswer("SubscribeUser");

		// 订阅列表未到时每次重绑都去取一次；等这些回答都到了，再退订
		awaitWebRequestsDone();
		assertTrue(channels.findViewById(R.id.store__channel_list__group_view__has_subscribe).isShown());
		// 退订时订阅列表同样还没取到（如刚登录）
		AccountManager.get().getAccount().setSubscribedUserMap(null);
		channels.findViewById(R.id.store__channel_list__group_view__subscribe).performClick();
		Await.until("the server drops the friendship and the channel shows it", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !sServer.getFollowing(uid).contains(friend) && channels
						.findViewById(R.id.store__channel_list__group_view__add_subscribe).isShown();
			}
		});
		assertNoErrorAnswer("unSubscribeUser");
	}

	/** 频道页对这个请求记下了成功的回答，没有出错的 */
	private static void assertNoErrorAnswer(String request) {
		List<String> answers = new ArrayList<String>();
		// Reads the log lines Robolectric captured for that tag; each message is compared whole,
		// e.g. "SubscribeUser ok".
		for (ShadowLog.LogItem each : ShadowLog.getLogsForTag("VideoDetailsView")) {
			answers.add(each.msg);
		}
		// The full message list is the failure text, so a failing run shows what was logged
		// instead.
		assertTrue(answers.toString(), answers.contains(request + " ok"));
		assertFalse(answers.toString(), answers.contains(request + " Error"));
	}

	/** 等应用的网络请求都已回答，且回答已在主线程处理 */
	private static void awaitWebRequestsDone() {
		// Two fields both named mClient are read in turn: the store's client, then the
		// `AsyncHttpClient` inside it.
		Object client = ReflectionHelpers.getField(YKWebStore.get(), "mClient");
		AsyncHttpClient http = ReflectionHelpers.getField(client, "mClient");
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) http.getThreadPool();
		Await.until("the app's web requests are answered", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Zero active threads means no request is still being sent or answered.
				return pool.getActiveCount() == 0;
			}
		});
		// Runs the response callbacks that finished requests posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点商城 tab，等分类列表到来 */
	private static StoreHomeView openStore(Activity activity) {
		// The tab is found by its label's string resource.
		return awaitItems(Screens.openTab(activity, R.string.surfing__anchor_view__store, StoreHomeView.class));
	}

	/** 等某类页面显示在最上面并有了内容（列表有条目） */
	private static <T extends HatGridView> T awaitPage(Activity activity, Class<T> type) {
		return awaitItems(Screens.awaitPage(activity, type));
	}

	private static <T extends HatGridView> T awaitItems(final T list) {
		Await.until(list.getClass().getSimpleName() + " has items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getItemCount() > 0;
			}
		});
		return list;
	}

	/** 替身服务器对一个 GET 的回答 */
	private static String server(String path) throws Exception {
		InputStream in = new URL(sServer.getBaseUrl() + path).openStream();
		try {
			// The "\\A" delimiter makes the whole body one token; an empty body makes `next()`
			// throw.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static List<String> titles(JSONArray videos) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < videos.length(); i++) {
			titles.add(videos.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	/** 某 id 的各个 TextView 的文字，按界面上的先后 */
	private static List<String> texts(View view, int id) {
		List<String> texts = new ArrayList<String>();
		collect(view, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		// A matching view that is not a TextView is skipped, but its children are still searched.
		if (view.getId() == id && view instanceof TextView) {
			texts.add(text(view));
		}
		// Depth-first in child order, so the list follows the order of views in the layout.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}
	/**
	 * Throws ClassCastException for a view that is not a TextView.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
