/*
 * Two-button launcher widget. Each update binds the camera and live buttons to PendingIntents that
 * start the nested AppWidgetLaunchService with a LAUNCH_MODE extra, and the service then opens the
 * matching screen. The service is also started when the first widget is placed and stopped when
 * the last one is removed.
 */
package com.youku.paike.launcher.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.youku.paike.R;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.live.ActivityLiveList;

public class AppWidgetProvider_2_1 extends AppWidgetProvider
{
	@Override
	public void onDisabled(Context context)
	{
		context.stopService(new Intent(context, AppWidgetLaunchService.class));
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		context.startService(new Intent(context, AppWidgetLaunchService.class));
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews rv_btn = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_2_1);
		Intent intent_camera = new Intent(context, AppWidgetLaunchService.class);
		// The action string exists only to make the two intents differ. PendingIntent matching
		// ignores extras, so with the same request code 0 and no flags, the live button would
		// otherwise get back the camera PendingIntent with its LAUNCH_MODE 1.
		intent_camera.setAction(String.valueOf(System.currentTimeMillis()) + "1");
		intent_camera.putExtra("LAUNCH_MODE", 1);
		PendingIntent pi = PendingIntent.getService(context, 0, intent_camera, 0);
		rv_btn.setOnClickPendingIntent(R.id.appwidget_btn_camera, pi);
		Intent intent_live = new Intent(context, AppWidgetLaunchService.class);
		intent_live.setAction(String.valueOf(System.currentTimeMillis()) + "2");
		intent_live.putExtra("LAUNCH_MODE", 2);
		PendingIntent pi_live = PendingIntent.getService(context, 0, intent_live, 0);
		rv_btn.setOnClickPendingIntent(R.id.appwidget_btn_living, pi_live);
		AppWidgetManager ap = AppWidgetManager.getInstance(context);
		ap.updateAppWidget(appWidgetIds, rv_btn);
	}

	/**
	 * 小部件在桌面上时运行的服务：按钮带着 LAUNCH_MODE 启动它，1 打开拍摄，2 打开直播列表
	 */
	public static class AppWidgetLaunchService extends Service
	{
		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		@Override
		public int onStartCommand(Intent intent , int flags , int startId)
		{
			// A null intent, as on a system restart, or a missing extra gives mode 0, which opens
			// nothing.
			int mode = intent == null ? 0 : intent.getIntExtra("LAUNCH_MODE", 0);
			if (mode == 1)
			{
				CameraLauncher.launch(this, null);
			}
			else if (mode == 2)
			{
				Intent live = new Intent(this, ActivityLiveList.class);
				// Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
				live.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(live);
			}
			// Not sticky, so once killed the service is only started again by a new tap or start
			// call.
			return START_NOT_STICKY;
		}
	}
}
