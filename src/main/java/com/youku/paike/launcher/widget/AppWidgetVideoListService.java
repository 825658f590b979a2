package com.youku.paike.launcher.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.youku.paike.R;
import com.youku.paike.Youku;
import com.youku.paike.camera.CameraLauncher;
import com.youku.paike.launcher.ActivityWelcome;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.settings.Preferences;

public class AppWidgetVideoListService extends Service
{
	private BroadcastReceiver	receiver;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The receiver lives as long as the service and is unregistered in onDestroy, which checks
		// that it was created.
		receiver = new WidgetDataReceiver(this);
		registerReceiver(receiver, new IntentFilter("CHANGE_WIDGET_DATA"));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (null != receiver)
		{
			unregisterReceiver(receiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent , int flags , int startId)
	{
		// The base Service.onStartCommand calls onStart, so all of the click handling below runs
		// through this call.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent , int startId)
	{
		super.onStart(intent, startId);

		if (null != intent && null != intent.getExtras())
		{
			// A missing CLICK_EVENT_ID reads as 0 and falls to default, which does nothing.
			switch (intent.getExtras().getInt("CLICK_EVENT_ID"))
			{
			case 1:
				try
				{
					// When the main tab screen is alive, Empty_Activity is started, and it
					// finishes in its onCreate. Otherwise the welcome screen is launched with the
					// MAIN action and LAUNCHER category, as a launcher icon would launch it.
					if (ActivityTabMain.isAlive)
					{
						Intent intent_tmp = new Intent();
						intent_tmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_tmp.setComponent(ComponentName.unflattenFromString(this.getPackageName() + "/"
								+ Empty_Activity.class.getName()));
						this.startActivity(intent_tmp);
					}
					else
					{
						Intent intent_tmp = new Intent("android.intent.action.MAIN");
						intent_tmp.addCategory("android.intent.category.LAUNCHER");
						intent_tmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent_tmp.setComponent(ComponentName.unflattenFromString(this.getPackageName() + "/"
								+ ActivityWelcome.class.getName()));
						this.startActivity(intent_tmp);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				break;

			case 2:
				CameraLauncher.launch(this, null);
				break;

			case 3:
				WidgetState.refresh();
				// Without network, a toast is shown and the method returns before any load starts.
				if (!Youku.isNetworkAvailable)
				{
					Youku.showToast(getResources().getString(R.string.widget_page_load_failed_msg));
					return;
				}

				// While WidgetState.loading is set, a repeated refresh tap starts nothing.
				if (!WidgetState.loading)
				{
					WidgetState.loadData(this, true);
				}
				break;

			case 4:
				WidgetState.refresh();
				if (!WidgetState.loading)
				{
					// Previous page wraps around: with pageCount 3, page 1 goes to page 3 and page
					// 2 goes to page 1.
					if (WidgetState.currentPage <= 1)
					{
						WidgetState.currentPage = WidgetState.pageCount;
						WidgetState.showPage(this);
					}
					else
					{
						WidgetState.currentPage--;
						WidgetState.showPage(this);
					}

					Preferences.save("current_page", Integer.valueOf(WidgetState.currentPage));
				}
				break;

			case 5:
				WidgetState.refresh();
				if (!WidgetState.loading)
				{
					// Next page wraps around: with pageCount 3, page 3 goes to page 1 and page 2
					// goes to page 3.
					if (WidgetState.currentPage + 1 > WidgetState.pageCount)
					{
						WidgetState.currentPage = 1;
						WidgetState.showPage(this);
					}
					else
					{
						WidgetState.currentPage++;
						WidgetState.showPage(this);
					}

					// This clamp runs after showPage, so it changes the stored and saved page, not
					// the page just shown. With pageCount 0, the page is set to 1 above and then
					// clamped back to 0 here.
					if (WidgetState.currentPage > WidgetState.pageCount)
					{
						WidgetState.currentPage = WidgetState.pageCount;
					}
					else if (WidgetState.currentPage <= 0)
					{
						WidgetState.currentPage = 1;
					}

					Preferences.save("current_page", Integer.valueOf(WidgetState.currentPage));
				}
				break;

			case 6:
				WidgetState.refresh();
				try
				{
					// Slots 6 to 9 map to list index (currentPage - 1) * 4 + slot - 1 with slot 1
					// to 4, four videos per page: slot 3 on page 2 is index 6. Any exception is
					// caught and printed, so the tap then does nothing.
					jumpToVideo(WidgetState.videos.get((WidgetState.currentPage - 1) * 4 + 1 - 1).vid);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				break;

			case 7:
				WidgetState.refresh();
				try
				{
					jumpToVideo(WidgetState.videos.get((WidgetState.currentPage - 1) * 4 + 2 - 1).vid);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				break;

			case 8:
				WidgetState.refresh();
				try
				{
					jumpToVideo(WidgetState.videos.get((WidgetState.currentPage - 1) * 4 + 3 - 1).vid);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
				break;

			case 9:
				WidgetState.refresh();
				try
				{
					jumpToVideo(WidgetState.videos.get((WidgetState.currentPage - 1) * 4 + 4 - 1).vid);
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	}

	private void jumpToVideo(String vid)
	{
		try
		{
			if (ActivityTabMain.isAlive)
			{
				Intent intent = new Intent("broadcast_jump");
				intent.putExtra("JUMP_MODE", "com.youku.paike.launch.widget.gocvideoinfo");
				intent.putExtra("vid", vid);
				sendBroadcast(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setData(Uri.parse("paike://vid/" + vid));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/** 视频列表有变化（CHANGE_WIDGET_DATA）时重新加载，没在加载时才开始 */
	static class WidgetDataReceiver extends BroadcastReceiver
	{
		/**
		 * Handed to loadData as its Context instead of the context passed to onReceive.
		 */
		private final AppWidgetVideoListService mService;

		WidgetDataReceiver(AppWidgetVideoListService service)
		{
			mService = service;
		}

		@Override
		public void onReceive(Context context , Intent intent)
		{
			if (!WidgetState.loading)
			{
				WidgetState.loadData(mService, false);
			}
		}
	}
}
