/*
 * Hosts a PaiKeController as the activity's content and returns the result of the system Wi-Fi
 * settings screen to a caller. doWifiSetting stores the callback and opens settings with
 * REQUEST_CODE_WIFI. When that screen returns, onActivityResult checks whether Wi-Fi is on now and
 * passes that to the callback, ignoring the result code. Only the latest callback is kept.
 * Destroying the activity stops the upload task and ends the process.
 */
package com.youku.paike;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.app.core.app.ManagedActivity;
import com.youku.androidlib.utils.NetWorkUtils;
import com.youku.upload.UploadTask;

public class PaiKeActivity extends ManagedActivity {

	private PaiKeController mPaiKeController;
	
	/**
	 * Request codes are sequential: unknown is 0, Wi-Fi is 1 and upload is 2.
	 */
	public static int REQUEST_CODE_UNKNOW = 0;
	public static int REQUEST_CODE_WIFI = REQUEST_CODE_UNKNOW +1;
	public static int REQUEST_CODE_UPLOAD = REQUEST_CODE_WIFI +1;
	
	private WifiSettingCallBack mWiFiSetingCallBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPaiKeController = new PaiKeController(this);
		setContentController(mPaiKeController);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPaiKeController = null;
		setContentView(new FrameLayout(this));
		UploadTask.getInstance().stop();
		PaiKeApp.exit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE_WIFI && mWiFiSetingCallBack != null){
			mWiFiSetingCallBack.onWifiSettingDone(NetWorkUtils.isWifiEnable(this));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void doWifiSetting(WifiSettingCallBack callBack){
		this.mWiFiSetingCallBack = callBack;
		startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), REQUEST_CODE_WIFI);
	}
	
	public static interface WifiSettingCallBack{
		public void onWifiSettingDone(boolean enable);
	}
}
