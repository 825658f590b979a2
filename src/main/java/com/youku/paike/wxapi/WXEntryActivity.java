/*
 * Receives what the WeChat SDK sends back to this app. Each incoming intent, whether at creation
 * or on reuse, goes to handleIntent with this activity as the handler, and that call dispatches to
 * onReq or onResp. Both of those finish the activity, so it lives for one callback only.
 */
package com.youku.paike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youku.androidlib.utils.Logger;
import com.youku.paike.Empty_Activity;
import com.youku.paike.PaiKeEnv;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI weixinApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The API object is stored in a field so that onNewIntent can reuse it for later intents.
		weixinApi = WXAPIFactory.createWXAPI(this, PaiKeEnv.WEIXIN_APP_ID);
		
		// 处理intent传递过来的数据
		weixinApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps later getIntent calls in step with the intent being
		// handled here.
		setIntent(intent);
		weixinApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.d("", "---------WXEntryActivity---------onReq--------->" + req.getType());

		switch (req.getType()) {
		default:
			break;
		}

		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.d("", "---------WXEntryActivity---------onResp--------->" + resp.errCode);

		// The three error codes fall through to finish with no action; only success opens
		// Empty_Activity, in a new task.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_COMM:
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			break;
		case BaseResp.ErrCode.ERR_OK:
			Intent intent = new Intent(this, Empty_Activity.class);  
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			startActivity(intent);
			break;
		}

		// Every code, including ones not listed above, reaches this line, so the activity closes
		// after one response.
		finish();
	}
}
