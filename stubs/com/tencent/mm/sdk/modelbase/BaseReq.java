package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's request base (the real SDK can't be had here). A request travels
 * between the app and WeChat as Intent extras: toBundle/fromBundle.
 */
public abstract class BaseReq {
	public static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";

	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_TYPE, getType());
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
