package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK's request in which WeChat asks the app for content (the real SDK
 * can't be had here).
 */
public class GetMessageFromWX {
	public static final int TYPE = 3;

	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
