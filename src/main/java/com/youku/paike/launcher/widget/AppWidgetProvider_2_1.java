package com.youku.paike.launcher.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.youku.paike.R;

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
		// Extras do not make two intents differ, and both PendingIntents use request code 0. The
		// action suffix "1" or "2" keeps the camera and live buttons apart, even within the same
		// millisecond. Without it, the second PendingIntent would reuse the first one's intent.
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
		// The same views go to every widget id in this update.
		ap.updateAppWidget(appWidgetIds, rv_btn);
	}
}
