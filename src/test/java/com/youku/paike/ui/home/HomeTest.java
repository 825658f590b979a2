/*
 * Drives the real home screen in Robolectric against the shared test server, whose seeded
 * channels, groups and videos are the expected values. Each test calls launch, which waits for
 * five channel tabs, and then polls the view tree with Await.until before it taps anything. Taps
 * on videos and banners are checked through detailsVid, which takes the next started intent off
 * the activity shadow, so each tap is read back once. Tabs and group headers are found by their
 * shown titles through tabTitles, tab, groupTitles and groupTitle rather than by fixed positions.
 */
package com.youku.paike.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.youku.paike.Screens.find;
import static com.youku.paike.Screens.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.core.app.ManagedContext;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.domain.details.Constant;
import com.youku.paike.ui.banner.BannerView;
import com.youku.paike.ui.common.VideoDetailsActivity;
import com.youku.paike.ui.core.PagesTabBar;
import com.youku.paike.ui.core.PagesView;
import com.youku.paike.ui.core.WebListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页: 频道标签, 主频道 (banner 和分组推荐), 其他频道 (视频网格), 切换标签, 下拉刷新, 点视频/banner/组标题.
 * 种子数据: 精选 (主频道, banner v1001 v1006 v1010, 分组 旅行 运动 美食 萌宠) 和四个各有四个视频的频道.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@BeforeClass
	public static void startServer() {
		// Starting the server once before any test means the first launch already talks to it; the
		// tests later read seeded videos through the same call.
		TestServer.get();
	}

	@Test
	public void theHomeTabShowsTheServersChannelsAndTappedVideosOpenTheirDetails() {
		Activity activity = launch();
		final HomeView home = find(activity.getWindow().getDecorView(), HomeView.class);
		// Tab order must follow the server's channel order, with the primary channel first.
		assertEquals(Arrays.asList("精选", "旅行", "运动", "美食", "萌宠"), tabTitles(home));

		final PrimaryChannelView primary = find(home, PrimaryChannelView.class);
		Await.until("the recommendations and the banner show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All three conditions must hold at once: the four group titles in server order,
				// at least one list item, and a banner pager with three pages, one for each seeded
				// banner vid.
				return groupTitles(primary).equals(Arrays.asList("旅行", "运动", "美食", "萌宠"))
						&& primary.getItemCount() > 0
						&& find(primary, BannerView.class).getImagePagerAdapter().getPagerSize() == 3;
			}
		});

		// 分组里的一个视频
		View cell = primary.getItemView(primary.getItemCount() - 1);
		// The last item is used because it falls inside a group; the click goes to the cell's
		// parent view, as vidOf does for grid cells.
		String title = text(cell, R.id.video_title);
		((View) cell.getParent()).performClick();
		// The title shown on the cell must equal the server's title for the vid the details page
		// was started with.
		assertEquals(title, TestServer.get().getVideo(detailsVid(activity)).get("title"));

		// banner 正显示的那一页 (停下自动翻页, 让翻页动画走完)
		final BannerView banner = find(primary, BannerView.class);
		final ViewGroup pager = banner.getViewPager();
		// Stopping auto-scroll keeps the current item fixed between the click and the final check;
		// calling computeScroll inside the loop advances the pager's scroller so that its offset
		// can land on a page edge.
		banner.stopAutoScroll();
		Await.until("the banner settles on a page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				pager.computeScroll();
				return shownPage(pager) != null;
			}
		});
		shownPage(pager).performClick();
		List<String> banners = Arrays.asList("v1001", "v1006", "v1010");
		// The current item is reduced modulo three, so a pager that repeats its pages still maps
		// to a seeded vid; for example, item 4 gives index 1, which is v1006.
		assertEquals(banners.get(banner.getViewPager().getCurrentItem() % banners.size()), detailsVid(activity));
	}

	/**
	 * Returns the child whose left edge equals the pager's scroll offset, that is, the page
	 * filling the viewport; it returns null while a page change is still mid-scroll, and the
	 * settle loop waits on exactly that.
	 */
	private static View shownPage(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aChannelTabLoadsItsGridWhichRefreshesOnAPull() {
		final Activity activity = launch();
		HomeView home = find(activity.getWindow().getDecorView(), HomeView.class);
		tab(home, "美食").performClick();
		// Four is the seeded video count of each normal channel, so the grid must be fully loaded
		// before its cells are checked.
		final NormalChannelView food = awaitShowing(home, NormalChannelView.class, 4);
		final int count = food.getItemCount();
		// Each cell is tapped in turn, and each tap must start the details page with a vid whose
		// server category is 美食.
		for (int i = 0; i < count; i++) {
			assertEquals("美食", TestServer.get().getVideo(vidOf(activity, food, i)).get("cats"));
		}

		pull(activity, food);
		// The state is checked right after the synthetic up event, before any reload result can
		// arrive.
		assertEquals(WebListView.PullRefreshState.REFRESHING, food.getPullRefreshState());
		// The refresh counts as finished only when the state is back to NO_REFRESH and the item
		// count equals the count before the pull, so a reload that dropped or duplicated items
		// keeps the test waiting.
		Await.until("the pulled grid refreshes and settles", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return food.getPullRefreshState() == WebListView.PullRefreshState.NO_REFRESH
						&& food.getItemCount() == count;
			}
		});
	}

	@Test
	public void groupTitlesOpenTheirChannelTabsTheHomepageChannelsToo() {
		Activity activity = launch();
		HomeView home = find(activity.getWindow().getDecorView(), HomeView.class);
		final PrimaryChannelView primary = find(home, PrimaryChannelView.class);
		Await.until("the groups show", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groupTitles(primary).size() == 4;
			}
		});
		// Tapping a group title has to switch to that channel's tab, select it, and show a grid of
		// that channel's videos.
		groupTitle(primary, "运动").performClick();
		NormalChannelView sports = awaitShowing(home, NormalChannelView.class, 4);
		assertTrue(tab(home, "运动").isSelected());
		assertEquals("运动", TestServer.get().getVideo(vidOf(activity, sports, 0)).get("cats"));

		// 组的 id 是主频道 (精选, id 1) 时, 回到它的标签
		ManagedContext.of(primary.getContext()).queryFeature(HomeFeature.class).showChannelPage(1);
		// After the feature is asked for channel 1, the primary page needs only one item to count
		// as showing, and the 精选 tab must become selected.
		awaitShowing(home, PrimaryChannelView.class, 1);
		assertTrue(tab(home, "精选").isSelected());
	}

	/** Starts the program and waits until its Home tab lists the channels. */
	private static Activity launch() {
		Activity activity = Screens.launch();
		final HomeView home = find(activity.getWindow().getDecorView(), HomeView.class);
		Await.until("the home tab shows the channels", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Five is the seeded channel count; tabTitles returns an empty list until the tab
				// bar exists, so this also waits for the bar to be created.
				return tabTitles(home).size() == 5;
			}
		});
		return activity;
	}

	/** Waits until the showing channel page is of the type and has at least that many items. */
	private static <T extends WebListView> T awaitShowing(final HomeView home, final Class<T> type,
			final int minItems) {
		final PagesView pages = find(home, PagesView.class);
		Await.until("a " + type.getSimpleName() + " with items shows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View page = pages.getChildAt(pages.getShowingPageIndex());
				// The page's left edge must match the viewport's left edge, so a page that is
				// still sliding in does not count as showing.
				return type.isInstance(page) && ((WebListView) page).getItemCount() >= minItems
						&& page.isShown() && page.getLeft() == pages.getViewportBounds().left;
			}
		});
		// The showing page is read again after the wait and cast to the requested type, which the
		// wait has already checked.
		return type.cast(pages.getChildAt(pages.getShowingPageIndex()));
	}

	/** Taps a grid cell and returns the vid the details page is started with. */
	private static String vidOf(Activity activity, WebListView list, int index) {
		((View) list.getItemView(index).getParent()).performClick();
		return detailsVid(activity);
	}

	private static String detailsVid(Activity activity) {
		// getNextStartedActivity consumes the intent, so each call matches one tap; the test fails
		// if nothing was started or if a different activity was started.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no activity started", details);
		assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
		return details.getStringExtra(Constant.VIDEOINFO_VID);
	}

	/** Drags a finger down from the top of the list, as a pull to refresh does. */
	private static void pull(Activity activity, View list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		// The finger goes down at the list's horizontal centre, 10 px below its top in window
		// coordinates.
		float y = at[1] + 10;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms and 30 px apart, drag the finger 300 px down; the up event at 240 ms
		// keeps the last position.
		for (int i = 1; i <= 10; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x,
					y + i * 30, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, y + 300, 0));
	}

	private static List<String> tabTitles(HomeView home) {
		List<String> titles = new ArrayList<String>();
		PagesTabBar bar = find(home, PagesTabBar.class);
		// Each tab is read as a group whose first child is its TextView title; the null check on
		// the bar yields an empty list while the bar is not yet in the tree.
		for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
			titles.add(((TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0)).getText().toString());
		}
		return titles;
	}

	private static View tab(HomeView home, String title) {
		PagesTabBar bar = find(home, PagesTabBar.class);
		// A missing title gives index -1, and getChildAt then returns null.
		return bar.getChildAt(tabTitles(home).indexOf(title));
	}

	private static List<String> groupTitles(View view) {
		List<String> titles = new ArrayList<String>();
		collectGroupTitles(view, titles, null);
		return titles;
	}

	private static View groupTitle(View view, String title) {
		List<View> views = new ArrayList<View>();
		collectGroupTitles(view, new ArrayList<String>(), views);
		// Views are collected in the same depth-first order as the titles, so the index of a title
		// picks out its header view.
		return views.get(groupTitles(view).indexOf(title));
	}

	private static void collectGroupTitles(View view, List<String> titles, List<View> views) {
		TextView name = (TextView) view.findViewById(R.id.channel_group_name);
		// A view counts as a group header when the name TextView is its direct child; the id check
		// skips the TextView itself, since findViewById can match the view it is called on.
		// Returning early stops the name from being counted again further down.
		if (name != null && view.getId() != R.id.channel_group_name && name.getParent() == view) {
			titles.add(name.getText().toString());
			if (views != null) {
				views.add(view);
			}
			return;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectGroupTitles(((ViewGroup) view).getChildAt(i), titles, views);
			}
		}
	}
}
