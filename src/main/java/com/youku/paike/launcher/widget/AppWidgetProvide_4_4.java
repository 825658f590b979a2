/*
 * Widget provider that ties the video-list widget to AppWidgetVideoListService and the shared
 * WidgetState. Placing the first widget starts the service and resets the state. Removing the last
 * widget stops the service. Each update refreshes the state and redraws the views.
 */
package com.youku.paike.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class AppWidgetProvide_4_4 extends AppWidgetProvider
{
	@Override
	public void onDisabled(Context context)
	{
		context.stopService(new Intent(context, AppWidgetVideoListService.class));
		WidgetState.reset();
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context)
	{
		context.startService(new Intent(context, AppWidgetVideoListService.class));
		WidgetState.reset();
		WidgetState.enabled = true;
		super.onEnabled(context);
	}

	@Override
	public void onUpdate(Context context , AppWidgetManager appWidgetManager , int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		WidgetState.refresh();
		WidgetState.updateViews(context);
	}
}
