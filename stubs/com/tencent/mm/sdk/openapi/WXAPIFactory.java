package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's factory and API (the real SDK can't be had here; no network). It
 * answers as a phone with a WeChat that can share to Moments. sendReq keeps the request (see
 * getLastReq) and, as WeChat does once the message is sent, starts the app's
 * <package>.wxapi.WXEntryActivity with an ERR_OK response; handleIntent reads such an Intent back
 * and hands it to the handler.
 */
public class WXAPIFactory {

	/** WeChat 4.2, the first that shares to Moments (timeline). */
	private static final int WX_SUPPORT_API = 0x21020001;

	private static volatile BaseReq sLastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	/** The last request any IWXAPI was asked to send, or null. */
	public static BaseReq getLastReq() {
		return sLastReq;
	}

	private static class WXApi implements IWXAPI {
		private final Context mContext;

		WXApi(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return WX_SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sLastReq = req;
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.transaction = req.transaction;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				final Intent intent = new Intent().setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity")
						.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mContext.startActivity(intent);
					}
				});
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null)
				return false;
			switch (extras.getInt(BaseReq.KEY_TYPE)) {
			case SendMessageToWX.TYPE:
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			case GetMessageFromWX.TYPE:
				handler.onReq(new GetMessageFromWX.Req(extras));
				return true;
			}
			return false;
		}
	}
}
