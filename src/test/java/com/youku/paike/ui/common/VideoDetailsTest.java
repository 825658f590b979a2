package com.youku.paike.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.youku.paike.Await;
import com.youku.paike.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.get();
	}

	/** 从视频入口打开详情页：用 PKUtils.go2Player 组好的 Intent */
	static VideoDetailsActivity openDetails(String vid) {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		PKUtils.go2Player(from, vid);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
	}

	/** A shown TextView under root with exactly this text, or null. */
	static TextView findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown())
			return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void awaitText(final Activity activity, final String... texts) {
		Await.until("the page shows " + java.util.Arrays.toString(texts), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (String text : texts)
					if (findText(activity.getWindow().getDecorView(), text) == null)
						return false;
				return true;
			}
		});
	}

	/** Taps the item with this text in the menu dialog shown last. */
	static void tapMenuItem(String text) {
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		TextView item = findText(menu.getWindow().getDecorView(), text);
		((View) item.getParent()).performClick();
	}

	static void writeComment(final VideoDetailsActivity activity, String text) {
		activity.findViewById(R.id.my_comment_header).performClick();
		Await.until("the comment input opens", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.videoinfo_addcomment_inner).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) activity.findViewById(R.id.videoinfo_addcomment_text)).setText(text);
		activity.findViewById(R.id.videoinfo_addcomment_send).performClick();
	}

	@Test
	public void detailsAndCommentsShowAndThePlayerPlaysTheVideo() {
		VideoDetailsActivity activity = openDetails("v1001");
		awaitText(activity, "洱海边的日出", "洱海的日出太美了", "求拍摄地点");
		assertEquals("v1001", ((YoukuPlayerView) activity.findViewById(R.id.full_holder)).getVideoId());
	}

	@Test
	public void onMobileDataThePlayerWaitsForTheUserToConfirm() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
				NetworkInfo.State.DISCONNECTED));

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
		TestLogin.newUserWhenAsked();
		final VideoDetailsActivity activity = openDetails("v1009");
		awaitText(activity, "成都街头小吃");
		final String text = "好吃的都在这里了 " + System.nanoTime();
		writeComment(activity, text);
		awaitText(activity, text);
		assertTrue(TestServer.get().getComments("v1009").contains(text));
	}

	@Test
	public void commentsPageInAsTheListScrollsDown() {
		// 31 条评论：第一页 30 条，第二页 1 条
		TestLogin.newUserWhenAsked();
		final int[] sent = { 0 };
		AccountManager.get().queryAccount(RuntimeEnvironment.getApplication(), new AccountManager.QueryAccountListener() {
			@Override
			public void onQueryAccountOk(Account account) {
				sendNext();
			}

			void sendNext() {
				YKWebStore.get().SendVideoComment("v1014", false, null, "第" + (sent[0] + 1) + "条", new ApiWebQueryHandler<String>() {
					@Override
					public void onWebQueryOk(String data, boolean hasMore) {
						if (++sent[0] < 31)
							sendNext();
					}

					@Override
					public void onWebQueryError(String errorMessage) {
						throw new AssertionError(errorMessage);
					}
				});
			}

			@Override
			public void onQueryAccountError(Account account, String msg) {
			}
		});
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
				return countShown(activity, 31) == 30;
			}
		});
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
				return countShown(activity, 31) == 31;
			}
		});
	}

	/** How many of the comments "第1条" .. "第n条" the page shows. */
	static int countShown(Activity activity, int n) {
		int shown = 0;
		for (int i = 1; i <= n; i++)
			if (findText(activity.getWindow().getDecorView(), "第" + i + "条") != null)
				shown++;
		return shown;
	}

	@Test
	public void theAuthorDeletesTheirComment() {
		TestLogin.newUserWhenAsked();
		VideoDetailsActivity activity = openDetails("v1004");
		awaitText(activity, "厦门鼓浪屿小巷");
		final String text = "小巷真安静 " + System.nanoTime();
		writeComment(activity, text);
		Await.until("the server holds the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestServer.get().getComments("v1004").contains(text);
			}
		});

		// 重新打开后评论带上了服务器的 id，可以删除
		activity = openDetails("v1004");
		awaitText(activity, text);
		TextView comment = findText(activity.getWindow().getDecorView(), text);
		((View) comment.getParent().getParent()).performLongClick();
		tapMenuItem("删除");
		Await.until("the server drops the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !TestServer.get().getComments("v1004").contains(text);
			}
		});
		final VideoDetailsActivity page = activity;
		Await.until("the list drops the comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findText(page.getWindow().getDecorView(), text) == null;
			}
		});
	}
}
