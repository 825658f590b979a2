/*
 * Starts screens of the activity, contact and group parts one at a time under Robolectric, each
 * from an Intent carrying only the extras it reads, and checks one thing the screen put on itself.
 * Every test goes through start, which builds the activity and then drains the main looper, so
 * work posted while the screen was created has run before anything is asserted. The static block
 * runs once, when the class loads and before any test starts the app. It gives api.url a local
 * address unless a value was already set, for example with -Dapi.url.
 */
package com.youku.paike.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.youku.framework.BaseListActivity;
import com.youku.paike.Activity_Category_Star;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.contact.ActivityContact;
import com.youku.paike.contact.ActivityInviteWeiboFriend;
import com.youku.paike.contact.ActivityThirdPartyContactList;
import com.youku.paike.contact.ActivityUserList;
import com.youku.paike.group.ui.ActivityEditGroup;
import com.youku.paike.users.UserSession;
import com.youku.paike.users.login.LoginState;
import com.youku.paike.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/**
 * 活动、联系人和分组的各个界面：各自从带着它读取的参数的 Intent 启动，检查它自己放到界面上的
 * 一样东西。请求只发往本机一个没有服务的端口（没有应答）。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Youku.class)
public class ActivityScreensTest {
	static {
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:9/");
		}
	}

	/**
	 * setup() takes the activity through create, start, postCreate, resume and visible. The idle
	 * then runs what those steps posted to the main looper.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * A missing view fails the test with a NullPointerException, and a view that is not a TextView
	 * fails it with a ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void categoryStarShowsItsTitleAndColumns() {
		Activity_Category_Star star = start(Activity_Category_Star.class, new Intent().putExtra("link", "7"));
		assertEquals(star.getString(R.string.main_star), text(star, R.id.topbar_title));
		// The column count set on the activity has to reach the GridView inside the
		// pull-to-refresh wrapper, so the check reads the count from that inner grid.
		assertEquals(star.columnCount, ((GridView) ((PullToRefreshGridView) star.findViewById(R.id.category_star_grid_view))
				.getRefreshableView()).getNumColumns());
	}

	@Test
	public void addFriendShowsTheFriendSources() {
		ActivityAddFriend friend = start(ActivityAddFriend.class, new Intent());
		assertEquals(friend.getString(R.string.follow_add_friend), text(friend, R.id.main_topbar_title));
		assertNotNull(friend.getContentView().findViewWithTag("TAG_SINA"));
	}

	@Test
	public void infoShowsThePullText() {
		ActivityInfo info = start(ActivityInfo.class, new Intent().putExtra("activity_id", "12"));
		assertEquals("12", info.getActivityId());
		// startsWith allows more text after the default pull prompt.
		assertTrue(text(info, R.id.info_pull_view).startsWith(info.getString(R.string.pullfresh_default)));
	}

	@Test
	public void infoShownWholeByItsPageIsDraggedBackToHalf() {
		ActivityInfo info = start(ActivityInfo.class, new Intent().putExtra("activity_id", "12"));
		// showAll is called as the page's script would call it. The idle lets anything it posted
		// to the main looper run before the drag.
		new ActivityInfo.InfoJsInterface(info).showAll();
		shadowOf(Looper.getMainLooper()).idle();
		// 面板落到底部只露出 50dip：从露出的那条往上拖
		float y = Youku.screenHeight - 10;
		// All three events share one down time, and the move and the up land 100 px higher. With a
		// screenHeight of 800, for example, the drag goes from y 790 to y 690, and the test
		// expects that drag to settle the panel at half.
		long now = SystemClock.uptimeMillis();
		info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, y - 100, 0));
		info.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, y - 100, 0));
		assertEquals(PanelPosition.HALF_ACTIVITY_INFO, info.panelPosition);
	}

	@Test
	public void listBindsItsList() {
		ActivityList list = start(ActivityList.class, new Intent());
		assertNotNull(list.getDataAdapter());
		assertEquals(list.getDataAdapter(), list.getListView().getAdapter());
	}

	@Test
	public void listAsksForPagesOfAHundred() {
		final ActivityList list = start(ActivityList.class, new Intent());
		// Waits because reload below is called on the data provider, which must be non-null first.
		Await.until("the list has its data source", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getDataProvider() != null;
			}
		});
		// A one-element array lets the anonymous loader write the value. -1 means the loader was
		// never asked, so a missing call fails the test as -1 rather than passing unnoticed.
		final int[] asked = { -1 };
		list.setPageLoader(new BaseListActivity.PageLoader() {
			@Override
			public String getPageUrl(String url, int page, int pageSize) {
				asked[0] = pageSize;
				// Delegates to the default URL building, so the reload goes on unchanged.
				return super.getPageUrl(url, page, pageSize);
			}
		});
		list.getDataProvider().reload();
		// This is read right after reload, so the test expects reload to ask the loader for the
		// page size before it returns.
		assertEquals(100, asked[0]);
	}

	@Test
	public void praisePeopleShowTheirTitle() {
		ActivityPraisePeopleList people = start(ActivityPraisePeopleList.class, new Intent().putExtra("vid", "v1"));
		assertEquals(people.getString(R.string.message_admire), text(people, R.id.main_topbar_title));
	}

	@Test
	public void resharePeopleShowTheirTitle() {
		ActivityRerweetPeopleList people = start(ActivityRerweetPeopleList.class, new Intent().putExtra("vid", "v1"));
		assertEquals(people.getString(R.string.reweet_people_list), text(people, R.id.people_list_title));
	}

	@Test
	public void showDialogTellsOfTheWrongPassword() {
		// The flag is static, so it is cleared first. That way the assert sees a value set by this
		// start, not one left over from an earlier test.
		LoginState.passwordErrorShown = false;
		start(ActivityShowDialog.class, new Intent().putExtra("com.youku.paike.show_dialog.param",
				"com.youku.paike.show_dialog.password_error"));
		assertTrue(LoginState.passwordErrorShown);
		assertTrue(((AlertDialog) ShadowAlertDialog.getLatestDialog()).isShowing());
	}

	@Test
	public void topicShowsItsTitleAndFeed() {
		ActivityTopic topic = start(ActivityTopic.class, new Intent().putExtra("topic_title", "夏天"));
		assertEquals("夏天", text(topic, R.id.title));
		assertTrue(topic.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TopicFeedFragment);
	}

	@Test
	public void webActivityNamesTheAppInItsUserAgent() {
		ActivityWebActivity web = start(ActivityWebActivity.class, new Intent().putExtra("activity_id", "12"));
		// The leading space in " Paike/" means the app's token must stand as its own part of the
		// user agent string.
		assertTrue(web.webView.getSettings().getUserAgentString().contains(" Paike/"));
	}

	@Test
	public void webViewLoadsTheUrlWithTheClientType() {
		ActivityWebView web = start(ActivityWebView.class, new Intent().putExtra("url", "http://127.0.0.1:9/page"));
		String loaded = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
		// Splitting on "&" keeps only the part before the first further parameter. For example,
		// "...?client_type=android&x=1" becomes "...?client_type=android", so extra parameters
		// after client_type don't break the check.
		assertEquals("http://127.0.0.1:9/page?client_type=android", loaded.split("&")[0]);
	}

	@Test
	public void contactWithoutRecentContactsShowsAllFriends() {
		ActivityContact contact = start(ActivityContact.class, new Intent().putExtra("CONTACT_TYPE_KEY", 0));
		assertEquals(contact.getString(R.string.act_contact_all_friends), text(contact, R.id.title_label));
	}

	@Test
	public void inviteStartsWithTheFriendsName() {
		ActivityInviteWeiboFriend invite = start(ActivityInviteWeiboFriend.class, new Intent()
				.putExtra("account_flag_invite", 4129).putExtra("invite_name_flag", "小明"));
		String content = ((EditText) invite.findViewById(R.id.edit_content)).getText().toString();
		assertTrue(content.startsWith("@小明 "));
		// The counter shows 150 minus the content length. If the content were just "@小明 " (4
		// characters), it would read 146.
		assertEquals(String.valueOf(150 - content.length()), text(invite, R.id.edit_counter));
	}

	@Test
	public void thirdPartyContactsNameTheirService() {
		ActivityThirdPartyContactList list = start(ActivityThirdPartyContactList.class,
				new Intent().putExtra("account_flag", 289));
		assertEquals(list.getString(R.string.act_contact_sina_friends), text(list, R.id.title_label));
	}

	@Test
	public void userListOfFollowersShowsItsTitle() {
		ActivityUserList list = start(ActivityUserList.class, new Intent().putExtra("type", 1));
		assertEquals(list.getString(R.string.act_user_my_followers), text(list, R.id.title_label));
	}

	@Test
	public void editGroupShowsItsTitleAndSelectAll() {
		// A user is logged in before the screen starts, so the screen finds a session when it is
		// created.
		UserSession.login("101", "甲", "token-a", "", null);
		ActivityEditGroup edit = start(ActivityEditGroup.class, new Intent());
		assertEquals(edit.getString(R.string.edit_title_group), text(edit, R.id.ytitle_text));
		assertEquals(edit.getString(R.string.ytitle_action_select_none), text(edit, R.id.ytitle_action_select_text));
	}
}
