/*
 * Tests VideoDetailsActivity under Robolectric against the shared TestServer. Each test opens the
 * page from the Intent that PKUtils.go2Player starts, then waits for shown text and player state.
 * The comment tests chain the helpers in a fixed order: tap my_comment_header, log in if asked,
 * writeComment, then awaitComment. awaitComment passes only when the list and the server both hold
 * the text. Each comment text ends in System.nanoTime(), so the server check cannot match a
 * comment left by another test.
 */
package com.youku.paike.ui.common;

import static com.youku.paike.Screens.awaitText;
import static com.youku.paike.Screens.findShownText;
import static com.youku.paike.Screens.longPress;
import static com.youku.paike.Screens.tapMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.youku.paike.Await;
import com.youku.paike.Login;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.account.AccountManager;
import com.youku.paike.web.YKWebStore;
import com.youku.paike.utils.PKUtils;
import com.youku.player.base.YoukuPlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

	@BeforeClass
	public static void startServer() {
		// Getting the server in class-wide setup brings it up before any activity in this class
		// sends its first query.
		TestServer.get();
	}

	/** 从视频入口打开详情页：用 PKUtils.go2Player 组好的 Intent */
	static VideoDetailsActivity openDetails(String vid) {
		// The plain Activity is only a source for go2Player. Its started Intent is read back
		// through the shadow and replayed into a fresh VideoDetailsActivity, so the page gets
		// exactly the extras the app's own entry point puts in.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PKUtils.go2Player(from, vid);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
	}

	/** 点了评论栏（未登录时先登录）之后：等输入框打开，写下评论并发送 */
	static void writeComment(final VideoDetailsActivity activity, String text) {
		// The input panel opens asynchronously, for example after the login dialog closes, so the
		// text is set only once the panel is visible.
		Await.until("the comment input opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.videoinfo_addcomment_inner).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) activity.findViewById(R.id.videoinfo_addcomment_text)).setText(text);
		// The helper returns right after the send click, without waiting for the result; callers
		// follow it with awaitComment.
		activity.findViewById(R.id.videoinfo_addcomment_send).performClick();
	}

	/** 等评论列表里出现这条新评论（不是输入框里写着的），服务器上也有了它 */
	static void awaitComment(final VideoDetailsActivity activity, final String vid, final String text) {
		Await.until("the list and the server hold the comment " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The search is limited to listContainer so that the EditText still holding the
				// same text cannot satisfy it. Both the list and the server must hold the comment
				// in the same poll.
				return findShownText(activity.findViewById(R.id.listContainer), text) != null
						&& TestServer.get().getComments(vid).contains(text);
			}
		});
	}

	@Test
	public void detailsAndCommentsShowAndThePlayerPlaysTheVideo() {
		VideoDetailsActivity activity = openDetails("v1001");
		awaitText(activity, "洱海边的日出", "洱海的日出太美了", "求拍摄地点");
		// full_holder is the player view; its video id shows that the id from the intent reached
		// the player.
		assertEquals("v1001", ((YoukuPlayerView) activity.findViewById(R.id.full_holder)).getVideoId());
	}

	@Test
	public void onMobileDataThePlayerWaitsForTheUserToConfirm() {
		// With Wi-Fi off the page must show the cellular tips and hand nothing to the player. The
		// id is null until the confirm click, after which the tips hide and the id arrives.
		Screens.switchWifi(false);
		VideoDetailsActivity activity = openDetails("v1002");
		YoukuPlayerView player = (YoukuPlayerView) activity.findViewById(R.id.full_holder);
		assertTrue(activity.findViewById(R.id.cellura_tips_layout).isShown());
		assertNull(player.getVideoId());
		activity.findViewById(R.id.confirm).performClick();
		assertFalse(activity.findViewById(R.id.cellura_tips_layout).isShown());
		assertEquals("v1002", player.getVideoId());
	}

	@Test
	public void aUserLogsInAndAddsAComment() {
		VideoDetailsActivity activity = openDetails("v1009");
		awaitText(activity, "成都街头小吃");
		// The nanoTime suffix makes the text unique, so contains() on the server's comment list
		// cannot match an older comment.
		String text = "好吃的都在这里了 " + System.nanoTime();
		// For a logged-out user, tapping the header raises the login prompt, which the next line
		// answers by registering.
		activity.findViewById(R.id.my_comment_header).performClick();
		Login.registerNewUserWhenAsked();
		writeComment(activity, text);
		awaitComment(activity, "v1009", text);
	}

	/**
	 * 上次启动时登录的用户（账号已保存）在新的一次启动后先打开详情页评论（比如系统重建进程时直接回到详情页，
	 * “我的”还没取过账号详情）：新评论行的头像取自保存下来的账号详情。
	 */
	@Test
	public void aUserStillLoggedInFromAnEarlierStartAddsAComment() {
		// queryAccount with a null listener only triggers the login; registering answers it and
		// leaves the account saved.
		AccountManager.get().queryAccount(Robolectric.buildActivity(Activity.class).setup().get(), null);
		Login.registerNewUserWhenAsked();
		// 新的一次启动：程序从保存的账号开始
		RuntimeEnvironment.getApplication().onCreate();

		VideoDetailsActivity activity = openDetails("v1008");
		awaitText(activity, "冲浪初体验");
		String text = "浪真大 " + System.nanoTime();
		activity.findViewById(R.id.my_comment_header).performClick();
		writeComment(activity, text);
		awaitComment(activity, "v1008", text);
	}

	@Test
	public void commentsPageInAsTheListScrollsDown() {
		// 31 条评论：第一页 30 条，第二页 1 条
		final int[] sent = { 0 };
		AccountManager.get().queryAccount(Robolectric.buildActivity(Activity.class).setup().get(),
				new AccountManager.QueryAccountListener() {
			@Override
			public void onQueryAccountOk(Account account) {
				sendNext();
			}

			void sendNext() {
				// Each comment is sent only after the previous one succeeded. This means the
				// server receives 第1条 through 第31条 in order, one request at a time.
				YKWebStore.get().SendVideoComment("v1014", false, null, "第" + (sent[0] + 1) + "条", new ApiWebQueryHandler<String>() {
					@Override
					public void onWebQueryOk(String data, boolean hasMore) {
						// The counter is incremented before the comparison. After the 31st success
						// it reads 31, so the chain stops.
						if (++sent[0] < 31)
							sendNext();
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						// A failed send becomes an AssertionError raised inside the callback.
						throw new AssertionError(errorMessage);
					}
				});
			}

			@Override
			public void onQueryAccountError(Account account, String msg) {
			}
		});
		// The account listener fires only once a user is logged in, so this registration starts
		// the sending chain.
		Login.registerNewUserWhenAsked();
		Await.until("31 comments sent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sent[0] == 31;
			}
		});

		final VideoDetailsActivity activity = openDetails("v1014");
		Await.until("the first page shows 30 comments", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Thirty of the 31 labels shown means the first page holds exactly 30 comments.
				return countShown(activity, 31) == 30;
			}
		});
		// Each ScrollView under listContainer is scrolled to the height of its single child, which
		// is its bottom; reaching the bottom is what asks for the next page.
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.listContainer);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof ScrollView) {
				ScrollView scroll = (ScrollView) list.getChildAt(i);
				scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
			}
		}
		Await.until("the next page brings the last one", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All 31 shown means the second page added the last comment while the first 30
				// stayed in the list.
				return countShown(activity, 31) == 31;
			}
		});
	}

	/** How many of the comments "第1条" .. "第n条" the page shows. */
	static int countShown(Activity activity, int n) {
		// Each label 第i条 is looked up in the whole activity and counted once, however many views
		// show it, so the result lies between 0 and n. For example, with n = 31 and only the first
		// page loaded, the count is 30.
		int shown = 0;
		for (int i = 1; i <= n; i++)
			if (findShownText(activity, "第" + i + "条") != null)
				shown++;
		return shown;
	}

	@Test
	public void theAuthorDeletesTheirComment() {
		VideoDetailsActivity activity = openDetails("v1004");
		awaitText(activity, "厦门鼓浪屿小巷");
		final String text = "小巷真安静 " + System.nanoTime();
		activity.findViewById(R.id.my_comment_header).performClick();
		Login.registerNewUserWhenAsked();
		writeComment(activity, text);
		awaitComment(activity, "v1004", text);

		// 重新打开后评论带上了服务器的 id，可以删除（菜单要看视频信息里的作者，等它和评论都到了）
		final VideoDetailsActivity page = openDetails("v1004");
		awaitText(page, "厦门鼓浪屿小巷", text);
		// Long-pressing the shown comment opens its context menu, and the next line picks the 删除
		// item.
		longPress(findShownText(page, text));
		tapMenuItem("删除");
		Await.until("the server and the list drop the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the server and the list must have dropped the comment in the same poll;
				// checking only one could pass before the other catches up.
				return !TestServer.get().getComments("v1004").contains(text) && findShownText(page, text) == null;
			}
		});
	}
}
