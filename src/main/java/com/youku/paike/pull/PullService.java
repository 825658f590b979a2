package com.youku.paike.pull;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.youku.paike.po.PullBroadcastPo;
import com.youku.paike.settings.Preferences;

/**
 * 拉取服务
 */
public class PullService extends Service {

	public final static String SERVICE_NAME = PullService.class.getName();

	// 工作开关
	boolean running = true;
	// 控制频率
	int interval = 30;
	Handler handler = new PullHandler(this);

	PullTask pullTask;

	private BroadcastReceiver screenReceiver;

	// 将推送消息转换为 Bundle 参数
	static Bundle toBundle(PullBroadcastPo po) {
		Bundle bundle;
		// A null message yields a null Bundle, so callers must check before use.
		if (po == null) {
			bundle = null;
		} else {
			String mid = po.mid;
			int type = po.t;
			String value = "";
			// Only types 1, 2 and 3 pick a field. Any other type is still bundled, with the empty
			// value.
			if (type == 1 || type == 2 || type == 3) {
				switch (type) {
				case 1:
					value = po.uid;
					break;
				case 2:
					value = po.vid;
					break;
				case 3:
					value = po.url;
					break;
				default:
					break;
				}
			}
			bundle = new Bundle();
			bundle.putInt("key_param_system_push_type", type);
			bundle.putString("key_param_system_push_value", value);
			bundle.putString("key_param_mid", mid);
		}
		return bundle;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		int interval = Preferences.getPullInterval();
		// Zero, negative or -1 leave the default of 30 in place.
		if (interval > 0) {
			setInterval(interval);
		}

		IntentFilter filter = new IntentFilter(SERVICE_NAME);
		screenReceiver = new PullReceiver(this);
		registerReceiver(screenReceiver, filter);

		pullTask = new PullTask(this);
		new Thread(new PullRunnable(this)).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		// This is the only place shown that turns the work switch off.
		running = false;
	}

	@Override
	public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2) {
		return super.onStartCommand(paramIntent, paramInt1, paramInt2);
	}

	private final int maxCount = 99;
	int counter = 0;

}
