/*
 * Background service that polls for broadcast messages and shows each one as a notification.
 * onCreate reads the stored interval, registers a PullReceiver for the SERVICE_NAME action and
 * starts a PullRunnable worker thread. That thread calls PullTask.pull, hands any broadcast to
 * PullHandler on the main looper, then waits interval minutes in one-second steps. PullHandler
 * builds the notification, whose tap opens ActivityTabMain with extras from toBundle. The loop
 * ends when onDestroy clears the volatile running flag or the thread is interrupted.
 */
package com.youku.paike.pull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.youku.paike.R;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.po.PullInfoPo;

import com.youku.paike.po.PullBroadcastPo;
import com.youku.paike.settings.Preferences;

/**
 * 拉取服务
 */
public class PullService extends Service {

	/**
	 * Used as the intent action PullReceiver listens for: a broadcast with this action makes the
	 * running service re-read the interval.
	 */
	public final static String SERVICE_NAME = PullService.class.getName();

	// 工作开关
	volatile boolean running = true;
	// 控制频率
	int interval = 30;
	/**
	 * PullHandler binds itself to the main looper, so notifications are built on the UI thread
	 * even though messages come from the worker thread.
	 */
	Handler handler = new PullHandler(this);

	PullTask pullTask;

	private BroadcastReceiver screenReceiver;

	// 将推送消息转换为 Bundle 参数
	static Bundle toBundle(PullBroadcastPo po) {
		Bundle bundle;
		// Null input returns null rather than an empty Bundle.
		if (po == null) {
			bundle = null;
		} else {
			String mid = po.mid;
			int type = po.t;
			String value = "";
			// Type 1 carries a uid, 2 a vid and 3 a url; any other type keeps an empty value but
			// still gets a Bundle with its type and mid. Example: t=2 with vid set puts that vid
			// under key_param_system_push_value.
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

	/**
	 * The interval is in minutes; the worker computes each wait from it before sleeping, so a
	 * change applies to the next wait, not to one already under way.
	 */
	public final void setInterval(int interval) {
		this.interval = interval;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so it offers no binder.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		int interval = Preferences.getPullInterval();
		// Only positive stored values replace the default of 30 minutes; 0 or -1 keep it.
		if (interval > 0) {
			setInterval(interval);
		}

		IntentFilter filter = new IntentFilter(SERVICE_NAME);
		screenReceiver = new PullReceiver(this);
		registerReceiver(screenReceiver, filter);

		// pullTask is set before the thread starts, and the runnable also skips pulling while it
		// is null.
		pullTask = new PullTask(this);
		new Thread(new PullRunnable(this)).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
		}
		// The worker checks running between one-second sleeps, so it stops within about a second,
		// though a pull already in progress still finishes.
		running = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Caps the number shown on the notification at 99; counter only grows, up to this cap, for the
	 * life of this service instance.
	 */
	private final int maxCount = 99;
	int counter = 0;

	static final int MSG_BROADCAST = 1;
	/**
	 * One fixed id makes each new notification replace the previous one instead of stacking.
	 */
	static final int NOTIFICATION_ID = 0x70;

	/** 每次拉取之间按分钟等待；每秒看一次开关，服务停下后不再拉取 */
	static class PullRunnable implements Runnable {
		private final PullService mService;

		PullRunnable(PullService service) {
			mService = service;
		}

		@Override
		public void run() {
			// Pull first, then wait, so the first pull happens right after start; during quiet
			// time the pull is skipped but the wait still happens.
			while (mService.running) {
				PullTask task = mService.pullTask;
				if (task != null && !task.isQuietTime()) {
					PullInfoPo info = task.pull();
					if (info != null && info.getBroadcast() != null) {
						mService.handler.obtainMessage(MSG_BROADCAST, info.getBroadcast()).sendToTarget();
					}
				}
				// Example: the default 30 minutes gives 1,800,000 ms, up to 1800 one-second
				// sleeps; the long literal keeps large intervals from overflowing int.
				long waitMillis = mService.interval * 60000L;
				for (long waited = 0; waited < waitMillis && mService.running; waited += 1000L) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						// Interruption ends the thread for good without clearing running.
						return;
					}
				}
			}
		}
	}

	/** 在主线程上把拉到的广播消息显示成通知，点开后由主界面按推送类型处理 */
	static class PullHandler extends Handler {
		private final PullService mService;

		PullHandler(PullService service) {
			super(Looper.getMainLooper());
			mService = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// Anything other than MSG_BROADCAST carrying a PullBroadcastPo is ignored.
			if (msg.what != MSG_BROADCAST || !(msg.obj instanceof PullBroadcastPo)) {
				return;
			}
			PullService service = mService;
			PullBroadcastPo po = (PullBroadcastPo) msg.obj;
			if (service.counter < service.maxCount) {
				service.counter++;
			}
			Intent intent = new Intent(service, ActivityTabMain.class);
			intent.putExtras(toBundle(po));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent whose extras are overwritten by the latest message; FLAG_IMMUTABLE is
			// required on newer Android versions.
			PendingIntent pending = PendingIntent.getActivity(service, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// Empty message content falls back to the app name, which is also the title.
			String content = TextUtils.isEmpty(po.getContent()) ? service.getString(R.string.app_name)
					: po.getContent();
			Notification notification = new Notification.Builder(service)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(service.getString(R.string.app_name))
					.setContentText(content)
					.setNumber(service.counter)
					.setAutoCancel(true)
					.setContentIntent(pending)
					.build();
			NotificationManager manager = (NotificationManager) service
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(NOTIFICATION_ID, notification);
		}
	}

	/** 提醒间隔改了时发来的广播：重新读间隔，-1（不提醒）时停下服务 */
	static class PullReceiver extends BroadcastReceiver {
		private final PullService mService;

		PullReceiver(PullService service) {
			mService = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int interval = Preferences.getPullInterval();
			// -1 stops the service, and its onDestroy then clears running so the worker exits;
			// other non-positive values leave the interval unchanged.
			if (interval == -1) {
				mService.stopSelf();
			} else if (interval > 0) {
				mService.setInterval(interval);
			}
		}
	}
}
