/*
 * Shows a two-column grid of hot videos that loads page by page from a `ChannelTask` bound to one
 * shared `Channel`. `onCreate` starts the first load when there is a network, and scrolling near
 * the end starts the next page. The handler receives the task's result codes and clears the
 * loading flags. The refresh and title buttons restart loading, and a detail screen's result can
 * remove an item. `isHotRefreshing` and `hotChannel.isFetching` must be set before each task
 * starts, so that only one task runs at a time.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.ListViewAdapter_Hot;
import com.youku.paike.po.Channel;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.utils.YoukuUtil;

public class Activity_Hot extends Activity
{	
	/**
	 * `onCreateDialog` returns null for this id.
	 */
	private static final int DLG_LOADING = 0;
	private static final int DLG_NETWORK_ERROR = 1;

	private ListViewAdapter_Hot hotAdapter;

	private Channel hotChannel;

	private Button btn_refresh;
	private TextView tip_nonetwork, tip_no_relate;
	private ProgressBar progressbar_refresh;
	private ChannelTask hotTask;
	private boolean hasInternet = false;
	/**
	 * This is static, so its value outlives this instance and is seen by every instance of the
	 * activity; only the handler cases reset it to false.
	 */
	private static boolean isHotRefreshing = false;
	private GridView list_square_hot;

	public static final int Square_hot  = 2;
	public static final int HOT = Square_hot;
	
	/**
	 * This is the request code for the detail screen; `onActivityResult` ignores results with
	 * other codes.
	 */
	public static final int DELETE = 10000;
    
	/**
	 * All three cases clear both loading flags, so later scrolls or button taps can start a new
	 * task. Only 1306 updates `nowSize` and shows the refreshed grid.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1306:
				// `fetchNextPage(int)` compares the last visible item against `nowSize`, so it
				// must match the list after each load.
				hotChannel.nowSize = hotChannel.videoList.size();
				
				progressbar_refresh.setVisibility(View.GONE);
				list_square_hot.setVisibility(View.VISIBLE);
				
				hotAdapter.notifyDataSetChanged();
				tip_nonetwork.setVisibility(View.GONE);

				isHotRefreshing = false;
				
				hotChannel.isFetching = false;
				break;
			case 1307:
				Youku.showTips(getString(R.string.network_error));
				progressbar_refresh.setVisibility(View.GONE);
				
				isHotRefreshing = false;
				
				hotChannel.isFetching = false;
				break;
			case 1310:
				Youku.showTips(getString(R.string.api_error));
				progressbar_refresh.setVisibility(View.GONE);
				
				isHotRefreshing = false;
				
				hotChannel.isFetching = false;
				break;
			}
		}
	};

	protected int firstVisibleItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot);
		hasInternet = YoukuUtil.hasInternet(this);
		hotChannel = new Channel();
		
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		progressbar_refresh = (ProgressBar) findViewById(R.id.progressBar_square);
		tip_nonetwork = (TextView) findViewById(R.id.textview_nonetwork);
		tip_nonetwork.setText(R.string.none_network);
		tip_no_relate = (TextView) findViewById(R.id.textview_no_relate);
		tip_no_relate.setText(R.string.no_relate);		
		list_square_hot = (GridView) findViewById(R.id.list_square_hot);		
		list_square_hot.setNumColumns(2);
		list_square_hot.setOnScrollListener(scrollListener);

		// The adapter holds the same `hotChannel`, so any change to `videoList` shows only after
		// `notifyDataSetChanged`.
		hotAdapter = new ListViewAdapter_Hot(this,list_square_hot,hotChannel);
		list_square_hot.setAdapter(hotAdapter);
		
		// 判定是否有网络，有则联网获取数据，无则显示无网络
		if (!hasInternet)
		{
			tip_nonetwork.setVisibility(View.VISIBLE);
			list_square_hot.setVisibility(View.GONE);
			progressbar_refresh.setVisibility(View.GONE);
		}
		else
		{
			// The flag is set before the task starts, so `clickHotBtn` and `clickRefreshBtn` do
			// not start a second task.
			isHotRefreshing = true;

			list_square_hot.setVisibility(View.VISIBLE);
			hotTask = new ChannelTask(hotChannel, HOT);
			hotTask.execute(handler);
			progressbar_refresh.setVisibility(View.VISIBLE);
		}
		
		list_square_hot.setOnItemClickListener(itemClickListener_hot);
		list_square_hot.setOnScrollListener(scrollListener);
	}

	private AdapterView.OnItemClickListener itemClickListener_hot = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent = new Intent(Activity_Hot.this,
					Activity_VideoInfo.class);
			// The grid position indexes straight into `videoList`. It is sent on so that the
			// result can remove the same entry.
			VideoInfo vi = hotChannel.videoList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("vid", vi.vid);
			bundle.putString("uid", vi.uid);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, DELETE);
		}
	};

	/**
	 * A value of -1 means no entry is to be removed.
	 */
	public int delete_position = -1;

	public void fetchNextPage(int lastVisibleItem)
	{
		F.print("fetchNextPage!!!!!!!!!!!!!");
		// A page already in flight blocks the request, so repeated scroll callbacks start nothing.
		if(hotChannel.isFetching)
			return;
		// at most 1000 videos, 40 per page
		if (lastVisibleItem >= hotChannel.nowSize - 3
				&& hotChannel.nowSize < hotChannel.totalVideo
				&& hotChannel.nowSize < 1000 && 
				hotChannel.nowPage < (hotChannel.totalVideo%40 == 0 ? hotChannel.totalVideo/40 : hotChannel.totalVideo/40 + 1))
		{
			// This runs only near the end of the loaded items and below both the total and 1000
			// items, with pages left. For example, with `totalVideo` 85 the page count is 85/40+1
			// = 3, and with `nowSize` 40 a fetch starts once `lastVisibleItem` reaches 37 while
			// `nowPage` is below 3.
			hotChannel.isFetching = true;
			fetchNextPage();
		}
	}
	
	/**
	 * This overload neither checks nor sets the flags; its callers must do that.
	 */
	private void fetchNextPage()
	{
		F.print("fetchNextPage realstep!!!!!!!!!!!!!");
		progressbar_refresh.setVisibility(View.VISIBLE);
		
		hotTask = new ChannelTask(hotChannel, HOT);
		hotTask.execute(handler);
	}
	
	private AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Activity_Hot.this.firstVisibleItem = firstVisibleItem;
			
			// The result is one past the last visible index; for example, first 10 plus 6 visible
			// gives 16.
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			
			fetchNextPage(lastVisibleItem);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == DELETE)
		{
			if (data != null)
			{
				delete_position = data.getExtras().getInt("position");
				if (delete_position != -1
						&& data.getExtras().getBoolean("isNeedRefresh"))
				{
					
					// `nowSize` and `totalVideo` drop with the list, so the paging check in
					// `fetchNextPage(int)` stays consistent. For example, 40 of 85 becomes 39 of
					// 84.
					hotChannel.videoList.remove(delete_position);
					hotChannel.nowSize--;
					hotChannel.totalVideo--;
					hotAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 点击标题栏中的热门
	public void clickHotBtn(View v)
	{
		// 恢复初始状态
		tip_no_relate.setVisibility(View.GONE);
		
		list_square_hot.setVisibility(View.VISIBLE);
		progressbar_refresh.setVisibility(View.GONE);
				
		// The progress bar stays visible only while a load is still running.
		if (isHotRefreshing)
		{
			progressbar_refresh.setVisibility(View.VISIBLE);
		}
		
		if (!isHotRefreshing)
		{
			// A task starts here only if none was ever created, as when `onCreate` found no
			// network.
			if (hotTask == null)
			{
				if (YoukuUtil.hasInternet(this))
				{
					isHotRefreshing = true;

					hotTask = new ChannelTask(hotChannel, HOT);
					hotTask.execute(handler);
					progressbar_refresh.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void clickRefreshBtn(View v)
	{
		if(!YoukuUtil.hasInternet(this))
		{
			Youku.showTips(getString(R.string.none_network));
			return;
		}
		
		// Both flags must be clear, so a refresh never overlaps a first load or a next-page fetch.
		if (!isHotRefreshing && !hotChannel.isFetching)
		{
			if (YoukuUtil.hasInternet(this))
			{
				isHotRefreshing = true;
				hotChannel.isFetching = true;
				
				// The list and the paging counters go back to zero before the new task starts.
				hotChannel.videoList.clear();
				hotChannel.nowSize = 0;
				hotChannel.nowPage = 0;
				
				tip_no_relate.setVisibility(View.GONE);
				
				hotTask = new ChannelTask(hotChannel, HOT);
				hotTask.execute(handler);
				progressbar_refresh.setVisibility(View.VISIBLE);
				tip_nonetwork.setVisibility(View.GONE);
				
				// Notifying at once empties the grid while the fresh data loads.
				hotAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Asks before leaving. "Exit" finishes this activity and calls `Youku.exit`. "Back" and the
	 * key listener do nothing, and returning false leaves keys to the dialog's default handling,
	 * so back still cancels.
	 */
	public void askQuit(Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle(R.string.tips)
				.setMessage(getString(R.string.ask_exit))
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
								Activity_Hot.this.finish();
								Youku.exit();
							}
						})
				.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int which)
							{
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event)
					{
						return false; // 默认返回 false
					}
				}).setCancelable(true).show();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		switch (id)
		{
		// No dialog is built here, so null is returned.
		case DLG_LOADING:
			break;

		case DLG_NETWORK_ERROR:
			// The dialog is built on the parent activity's context.
			dialog = new AlertDialog.Builder(getParent()).setMessage(
					R.string.network_not_stable).setPositiveButton(
					R.string.try_again, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							progressbar_refresh.setVisibility(View.VISIBLE);
							
							// The page counter is rolled back before retrying, so the same page is
							// requested again through the unchecked overload.
							hotChannel.rollBackPage();
							fetchNextPage();
						}
					}).setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed()
	{
		// Back never closes the screen directly; it always goes through the confirmation dialog.
		askQuit(Activity_Hot.this);
	}

	@Override
	protected void onResume()
	{
		// These lifecycle overrides only delegate to the superclass.
		super.onResume();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
}
