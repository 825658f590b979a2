package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * Stand-in for the WeChat SDK's response base (the real SDK can't be had here). WeChat sends the
 * response back as Intent extras: toBundle/fromBundle.
 */
public abstract class BaseResp {
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
	}

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(BaseReq.KEY_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
		bundle.putString(KEY_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
		transaction = bundle.getString(KEY_TRANSACTION);
	}
}
