/*
 * Starts each launcher-side screen, widget and service under Robolectric with the Youku
 * application. Each test checks one thing the screen puts up or one activity it starts next.
 * Screens go through start, which builds the activity with its intent, runs it to resumed and
 * drains the main looper so posted work has run before the assertions. Widgets are made through
 * the shadow widget manager, and services through Robolectric's service controller. The static
 * block sets the API address before any test runs.
 */
package com.youku.paike.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.launcher.widget.AppWidgetProvide_4_4;
import com.youku.paike.launcher.widget.AppWidgetProvider_2_1;
import com.youku.paike.launcher.widget.AppWidgetVideoListService;
import com.youku.paike.launcher.widget.Empty_Activity;
import com.youku.paike.live.ActivityLiveList;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.search.PeopleSearchedActivity;
import com.youku.paike.search.SearchFragmentActivity;
import com.youku.paike.search.TopFragment;
import com.youku.paike.search.VideoSearchedActivity;
import com.youku.paike.users.OfflineService;
import com.youku.paike.users.UserSession;
import com.youku.paike.wxapi.WXShareVideoListFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * 启动、引导、帮助和登录方式各页，桌面小部件和它们的服务，搜索各页（搜索栏碎片在搜索页里），
 * 以及分享给微信的视频列表：各自从带着它读取的参数的Intent启动，检查它自己放上去的一样东西。
 * 请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class LauncherScreensTest {
	static {
		// Set only when no value was given, so an address passed from outside the test takes
		// precedence; it is in place before the application is created for the first test.
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Draining the main looper lets work posted during create and resume run before a test
		// looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not in the activity's layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}


	@Test
	public void guideLoginSkipsToTheTabs() {
		ActivityGuideLogin guide = start(ActivityGuideLogin.class, new Intent());
		// The static launched flag is read right after start, showing that the screen sets it
		// while starting.
		assertTrue(ActivityGuideLogin.launched);
		guide.findViewById(R.id.skip_text).performClick();
		// Skipping must start the tab screen and also close the guide.
		assertEquals(ActivityTabMain.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void helpWithoutPagesMovesOnToTheGuide() {
		// Started with no extras, the help screen has no pages to show and passes straight on to
		// the guide.
		ActivityHelp help = start(ActivityHelp.class, new Intent());
		assertEquals(ActivityGuideLogin.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void moreAccountShowsItsTitle() {
		ActivityLoginMoreAccount more = start(ActivityLoginMoreAccount.class, new Intent());
		assertEquals(more.getString(R.string.more_account), text(more, R.id.ytitle_text));
		assertEquals(View.GONE, more.findViewById(R.id.ytitle_action_next).getVisibility());
	}

	@Test
	public void welcomeShowsTheBundledCoverAtTheFirstStart() {
		ActivityWelcome welcome = start(ActivityWelcome.class, new Intent());
		assertTrue(welcome.findViewById(R.id.splash_cover_layout).getBackground() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_skip_button).getVisibility());
	}

	@Test
	public void welcomeMovesOnToTheGuideWhenItsTimeIsUp() throws Exception {
		ActivityWelcome welcome = start(ActivityWelcome.class, new Intent());
		assertTrue(ActivityWelcome.isShowing);
		// Polls up to 600 times at 10 ms, about six seconds of real time, idling the main looper
		// each round so the welcome screen's timer callbacks run; it stops early once the screen
		// is finishing.
		for (int i = 0; i < 600 && !welcome.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ActivityGuideLogin.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyActivityCloses() {
		assertTrue(start(Empty_Activity.class, new Intent()).isFinishing());
	}

	@Test
	public void widgetsShowTheirButtonsAndPage() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Youku.context));
		// createWidget returns the new widget id, which is used to fetch the view inflated from
		// the given layout.
		int small = widgets.createWidget(AppWidgetProvider_2_1.class, R.layout.appwidget_layout_2_1);
		assertNotNull(widgets.getViewFor(small).findViewById(R.id.appwidget_btn_camera));
		int large = widgets.createWidget(AppWidgetProvide_4_4.class, R.layout.appwidget_layout_4_4);
		// With a single page, the large widget's page label reads "1/1".
		assertEquals("1/1", ((TextView) widgets.getViewFor(large).findViewById(R.id.widget_page)).getText().toString());
	}

	@Test
	public void widgetServicesOpenTheirScreens() {
		// Click event 1 makes the list service open the welcome screen.
		Intent open = new Intent(Youku.context, AppWidgetVideoListService.class).putExtra("CLICK_EVENT_ID", 1);
		AppWidgetVideoListService list = Robolectric.buildService(AppWidgetVideoListService.class, open).create()
				.startCommand(0, 1).get();
		assertEquals(ActivityWelcome.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Launch mode 2 makes the launch service open the live list.
		Intent live = new Intent(Youku.context, AppWidgetProvider_2_1.AppWidgetLaunchService.class).putExtra("LAUNCH_MODE", 2);
		AppWidgetProvider_2_1.AppWidgetLaunchService launch = Robolectric
				.buildService(AppWidgetProvider_2_1.AppWidgetLaunchService.class, live).create().startCommand(0, 1).get();
		assertEquals(ActivityLiveList.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineServiceStopsWithNothingToUpload() {
		// startCommand(0, 1) passes no flags and start id 1; with nothing to upload, the service
		// stops itself.
		OfflineService service = Robolectric.buildService(OfflineService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void searchShowsItsHintAndTheHistory() {
		Intent intent = new Intent().putExtra("isFromWeixin", false);
		SearchFragmentActivity search = start(SearchFragmentActivity.class, intent);
		assertEquals(search.getString(R.string.search_hint_text),
				((EditText) search.findViewById(R.id.search_input)).getHint().toString());
		// At start, the search screen puts its suggestion fragment into the tab content container.
		assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.tabcontent) instanceof TopFragment.SuggestFragment);
	}

	@Test
	public void peopleSearchShowsTheKeyword() {
		PeopleSearchedActivity people = start(PeopleSearchedActivity.class,
				new Intent().putExtra("HOT_PEOPLE_KEY_WORD", "小明"));
		assertEquals("小明", text(people, R.id.keyword));
	}

	@Test
	public void videoSearchShowsTheKeywordAndFilterTitle() {
		VideoSearchedActivity videos = start(VideoSearchedActivity.class,
				new Intent().putExtra("HOT_VIDEO_KEY_WORD", "海边"));
		assertEquals("海边", text(videos, R.id.top_bar_title_item));
		assertEquals(videos.getString(R.string.search_result_hotsearch), text(videos, R.id.search_result_edit_search_subtitle));
	}

	@Test
	public void shareListHasBothPagesForTheSignedInUser() {
		// Signs a user in before the share list starts, because the list is built for the
		// signed-in user.
		UserSession.login("101", "甲", "token-a", "", null);
		WXShareVideoListFragmentActivity share = start(WXShareVideoListFragmentActivity.class, new Intent());
		// The pager holds two pages, with the friends tab selected first and no empty view shown.
		assertEquals(2, ((ViewPager) share.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(share.findViewById(R.id.friend_sharevideo).isSelected());
		assertEquals(View.GONE, share.findViewById(R.id.empty_view).getVisibility());
	}
}
