/*
 * A started-only service that checks UploadManager every 30 seconds on the main looper. While
 * uploads remain it schedules the next check; once none remain it stops itself. Each start
 * restarts the cycle from an immediate check.
 */
package com.youku.paike.users;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.youku.paike.upload.UploadManager;

/**
 * 离线服务：用户没有登录就离开引导页时启动。还有没传完的视频时，它让上传在没有界面的情况下继续，
 * 每隔一段时间看一次，全部传完后自己停下；没有要传的视频时立即停下。
 */
public class OfflineService extends Service {

	/** 两次检查之间的间隔（毫秒） */
	private static final long CHECK_INTERVAL = 30 * 1000L;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mCheckTask = new Runnable() {
		@Override
		public void run() {
			checkUploads();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// 只能启动，不能绑定
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dropping a pending check first stops repeated starts from building parallel polling
		// chains.
		mHandler.removeCallbacks(mCheckTask);
		checkUploads();
		// If the process is killed, the system does not recreate this service on its own.
		return START_NOT_STICKY;
	}

	private void checkUploads() {
		if (UploadManager.getInstance().hasPendingUploads()) {
			mHandler.postDelayed(mCheckTask, CHECK_INTERVAL);
		} else {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels any scheduled check so none runs after the service is destroyed.
		mHandler.removeCallbacks(mCheckTask);
		super.onDestroy();
	}
}
