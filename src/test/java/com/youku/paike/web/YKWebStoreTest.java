/*
 * Runs the app's network layer against TestServer. It reads the root categories, fetches a
 * captcha, logs in, posts a comment and reads it back, and separately round-trips a binary body
 * through the response cache database. Each YKWebStore call answers asynchronously through an
 * ApiWebQueryHandler. Answer records whichever callback fires, and await polls until one has,
 * failing with the call's name if it was an error.
 */
package com.youku.paike.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.youku.androidlib.net.ApiWebQueryHandler;
import com.youku.androidlib.net.cache.ResponseContentCache;
import com.youku.androidlib.net.cache.db.CacheDataBase;
import com.youku.paike.Await;
import com.youku.paike.TestServer;
import com.youku.paike.domain.account.Account;
import com.youku.paike.domain.details.VideoComment;
import com.youku.paike.domain.home.ChannelInfo;

import cz.msebera.android.httpclient.Header;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 应用的网络层（YKWebStore 和它的 HTTP 客户端）对替身服务器：读一次，写一次再读回来。
 */
@RunWith(RobolectricTestRunner.class)
public class YKWebStoreTest {

	@BeforeClass
	public static void startServer() {
		// Starts the shared test server once, before any test in the class sends a request.
		TestServer.get();
	}

	@Test
	public void theCategoriesAreReadAndACommentWrittenIsReadBack() {
		Answer<List<ChannelInfo>> categories = new Answer<List<ChannelInfo>>();
		YKWebStore.get().FetchRootCategories(categories);
		List<String> names = new ArrayList<String>();
		for (ChannelInfo each : categories.await("the categories")) {
			names.add(each.getName());
		}
		// The names and their order must match the root categories the test server serves.
		assertEquals(Arrays.asList("精选", "旅行", "运动", "美食", "萌宠"), names);

		// 登录（验证码图片，账号密码）后发评论，再读评论列表：新评论在最前
		Answer<Bitmap> captcha = new Answer<Bitmap>();
		// The captcha is fetched first so that getLastCaptcha returns the code issued for it; the
		// login below needs that code.
		YKWebStore.get().FetchImageVerifyCode(captcha);
		captcha.await("the captcha");
		Answer<String> login = new Answer<String>();
		YKWebStore.get().accountLogin(new Account(RuntimeEnvironment.getApplication()), "13800000001", "123456",
				TestServer.get().getLastCaptcha(), login);
		login.await("the login");
		// nanoTime makes the text unique, so the comment found first is this run's own and not one
		// posted earlier on v1008.
		String text = "浪真大 " + System.nanoTime();
		Answer<String> sent = new Answer<String>();
		YKWebStore.get().SendVideoComment("v1008", false, null, text, sent);
		sent.await("the comment sent");

		Answer<VideoComment> comments = new Answer<VideoComment>();
		YKWebStore.get().FetchVideoComment("v1008", 0, 30, comments);
		// Page 0 with 30 entries; get(0) relies on the newest comment coming first.
		VideoComment.DatasEntity first = comments.await("the comments").getDatas().get(0);
		assertEquals(text, first.getContent());
		assertEquals("旅行的小王", first.getUsername());
	}

	@Test
	public void aBinaryBodyComesBackFromTheCacheByteForByte() throws Exception {
		// 应用建起客户端时开好了缓存库；图片的字节（JPEG 开头）不是合法的文字
		byte[] image = { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F', 0, (byte) 0x80 };
		CacheDataBase.get().doSaveCache("cover-1",
				new ResponseContentCache(URI.create("http://127.0.0.1/cover.jpg"), 200, new Header[0], image));
		// The body must come back as raw bytes: any pass through a character encoding would change
		// these bytes and fail the array comparison.
		assertArrayEquals(image, CacheDataBase.get().doLoadCache("cover-1").getResponseBody());
	}

	/** 一次调用的回答：数据，或错误信息 */
	private static class Answer<T> extends ApiWebQueryHandler<T> {
		private T mData;
		private String mError;
		/**
		 * Set by both callbacks, so it marks that an answer arrived, whether data or an error.
		 * mData stays null on error.
		 */
		private boolean mAnswered;

		@Override
		public void onWebQueryOk(T data, boolean hasMore) {
			mData = data;
			mAnswered = true;
		}

		@Override
		public void onWebQueryError(String errorMessage) {
			mError = errorMessage;
			mAnswered = true;
		}

		T await(String what) {
			// Returns only once a callback has run; Await.until handles the waiting and the
			// timeout.
			Await.until(what + " is answered", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return mAnswered;
				}
			});
			// An error message fails the test with the call's name; on success the data is
			// returned, even if it is null.
			assertNull(what, mError);
			return mData;
		}
	}
}
