/*
 * Opens a video's details screen through VideoDetailsTest.openDetails, waits for its title, opens
 * the share dialog from the share icon and clicks one target. The WeChat and QQ SDK classes record
 * the last request or parameters they received (WXAPIFactory.getLastReq,
 * Tencent.getLastShareParams), which the tests poll with Await.until and check for scene,
 * description and link. Every share link carries the video id and a source query value that
 * differs per target. One test builds the dialog with its own listener and checks that the click
 * goes to the listener instead of sending.
 */
package com.youku.paike.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.youku.paike.Empty_Activity;
import com.youku.paike.Await;
import com.youku.paike.R;
import com.youku.paike.Screens;
import com.youku.paike.TestServer;
import com.youku.paike.wxapi.WXEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@BeforeClass
	public static void startServer() {
		// Starts the shared server; the returned instance is not needed here.
		TestServer.get();
	}

	/**
	 * Waiting for the title ensures the details have loaded before anything is shared.
	 */
	static VideoDetailsActivity openDetails(String vid, String title) {
		VideoDetailsActivity activity = VideoDetailsTest.openDetails(vid);
		Screens.awaitText(activity, title);
		return activity;
	}

	/**
	 * The share icon must open a ShareDialog that is showing; a different dialog type fails the
	 * assert.
	 */
	static Dialog openShareDialog(VideoDetailsActivity activity) {
		activity.findViewById(R.id.video_share_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
		return dialog;
	}

	/**
	 * A new request is detected by identity against the one seen before the click, so it counts
	 * even if its content matches.
	 */
	static SendMessageToWX.Req awaitWeixinReq(final BaseReq before) {
		Await.until("WeChat gets the message", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WXAPIFactory.getLastReq() != before;
			}
		});
		return (SendMessageToWX.Req) WXAPIFactory.getLastReq();
	}

	@Test
	public void aVideoIsSharedToAWeChatChat() {
		VideoDetailsActivity activity = openDetails("v1010", "自制红油抄手");
		BaseReq before = WXAPIFactory.getLastReq();
		openShareDialog(activity).findViewById(R.id.popup_videoinfo_weixin).performClick();
		SendMessageToWX.Req req = awaitWeixinReq(before);
		// A chat share uses WXSceneSession, takes the title as its description, links with
		// source=Wechat and must attach a thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("自制红油抄手", req.message.description);
		assertEquals("http://v.youku.com/v_show/id_v1010.html?source=Wechat",
				((WXVideoObject) req.message.mediaObject).videoUrl);
		assertTrue(req.message.thumbData.length > 0);

		// 微信发完回到 WXEntryActivity，它结束自己并打开 Empty_Activity
		Await.until("WeChat calls the app back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent callback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), callback.getComponent().getClassName());
		// Built from the callback Intent, the entry screen finishes during setup and starts
		// Empty_Activity.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
		assertTrue(entry.isFinishing());
		assertEquals(Empty_Activity.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachShareFromTheDialogSendsTheVideosLinkWithItsOwnSource() {
		VideoDetailsActivity activity = openDetails("v1011", "早市的豆浆油条");
		BaseReq before = WXAPIFactory.getLastReq();
		openShareDialog(activity).findViewById(R.id.popup_videoinfo_weixin).performClick();
		// before now holds the first request, so the next wait needs a second, newer one.
		before = awaitWeixinReq(before);

		openShareDialog(activity).findViewById(R.id.popup_videoinfo_weixin_friends).performClick();
		SendMessageToWX.Req req = awaitWeixinReq(before);
		// The friends button uses the timeline scene and the source WechatF.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://v.youku.com/v_show/id_v1011.html?source=WechatF",
				((WXVideoObject) req.message.mediaObject).videoUrl);

		openShareDialog(activity).findViewById(R.id.popup_videoinfo_qq).performClick();
		Await.until("QQ gets the share", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requiring the QQ target and v1011 in the link keeps parameters left over from an
				// earlier share from meeting the condition.
				return Tencent.getLastShareParams() != null && Tencent.TARGET_QQ.equals(Tencent.getLastShareTarget())
						&& Tencent.getLastShareParams().getString("targetUrl").contains("v1011");
			}
		});
		assertEquals("http://v.youku.com/v_show/id_v1011.html?source=QQ",
				Tencent.getLastShareParams().getString("targetUrl"));
	}

	@Test
	public void aDialogBuiltWithAListenerHandsTheWeChatShareToIt() {
		VideoDetailsActivity activity = openDetails("v1010", "自制红油抄手");
		final List<String> told = new ArrayList<String>();
		// A dialog built with a listener is expected to pass the WeChat click to onWeixinShare
		// only and send nothing itself.
		ShareDialog dialog = new ShareDialog(activity, new ShareDialog.ShareDialogListener() {
			@Override
			public void onWeixinShare() {
				told.add("weixin");
			}

			@Override
			public void onWeixinFriendsShare() {
				told.add("friends");
			}

			@Override
			public void onOneTouchShare() {
				told.add("one touch");
			}
		});
		BaseReq before = WXAPIFactory.getLastReq();
		dialog.show();
		dialog.findViewById(R.id.popup_videoinfo_weixin).performClick();
		// The idle lets any posted send run before the checks, so the assertSame would catch it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("weixin"), told);
		assertSame(before, WXAPIFactory.getLastReq());
	}

	@Test
	public void aVideoIsSharedBySms() {
		VideoDetailsActivity activity = openDetails("v1012", "火锅的正确吃法");
		openShareDialog(activity).findViewById(R.id.popup_videoinfo_sms).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// SMS sharing starts an ACTION_SENDTO Intent with no recipient; the body is a fixed phrase
		// plus a mobile link carrying the vid and source=SMS.
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我看到一个好视频，快来看看吧：http://m.youku.com/oap/paike?vid=v1012&source=SMS",
				sms.getStringExtra("sms_body"));
	}
}
