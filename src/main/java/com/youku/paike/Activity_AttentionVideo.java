/*
 * Shows a paged list of videos from followed users and opens a video's detail screen when a row is
 * tapped. Each load runs a ChannelTask over the shared Channel object, which holds the video list
 * and the paging counters, and passes it the handler; the handler's messages update the counters,
 * the progress bar and the tip views. Scrolling near the end of the loaded rows requests the next
 * page. The refresh button and a resume after logout clear the list and load from page zero.
 * Static flags keep loading and empty-list state across instances of this activity.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.ListViewAdapter_AttentionVideo;
import com.youku.paike.po.Channel;
import com.youku.paike.po.VideoInfo;
import com.youku.paike.utils.YoukuUtil;

/** Lists the videos of followed users. */
public class Activity_AttentionVideo extends Activity {

	private Button btn_refresh, search_button;
	private ProgressBar progressbar_refresh;
	private TextView tip_no_relate, tip_nonetwork;
	public final static int Square_myattention = 1;
	private static final int DLG_LOADING = 0;
	private static final int DLG_NETWORK_ERROR = 1;
	private ListView list_square_myattention;
	private ListViewAdapter_AttentionVideo myattentionAdapter;
	private ChannelTask myattentionTask;
	private Channel myattentionChannel;
	private boolean hasInternet = false;
	public final static int MYATTENTION = 1;

	/**
	 * Set elsewhere and read in onResume; it triggers a reload only when alreadyBuild is also
	 * true, so it has no effect before the first resume.
	 */
	public static boolean needRefreshAfterLogout = false;
	public static boolean alreadyBuild = false;
	/**
	 * Static, so a load started by one instance still blocks new loads in another until a handler
	 * message clears it.
	 */
	private static boolean isMyattentionRefreshing = false;
	/**
	 * Set by judge_related_tips so that clickMyattentionBtn can show the empty tip again without
	 * reloading.
	 */
	private static boolean norelate = false;
	/**
	 * Holds the first visible row from the last onScroll call.
	 */
	protected int firstVisibleItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_video);
		hasInternet = YoukuUtil.hasInternet(this);
		myattentionChannel = new Channel();
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		progressbar_refresh = (ProgressBar) findViewById(R.id.progressBar_square);
		tip_nonetwork = (TextView) findViewById(R.id.textview_nonetwork);
		tip_nonetwork.setText(R.string.none_network);
		tip_no_relate = (TextView) findViewById(R.id.textview_no_relate);
		tip_no_relate.setText(R.string.no_relate);

		list_square_myattention = (ListView) findViewById(R.id.list_square_my_attention);
		list_square_myattention.setOnScrollListener(scrollListener);
		myattentionAdapter = new ListViewAdapter_AttentionVideo(
				Activity_AttentionVideo.this, list_square_myattention,
				myattentionChannel);
		list_square_myattention.setAdapter(myattentionAdapter);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_AttentionVideo.this,
						Activity_Search.class);
				startActivity(intent);
			}
		});

		// Without a connection no task is started, and the list stays hidden behind the no-network
		// tip.
		if (!hasInternet) {
			tip_nonetwork.setVisibility(View.VISIBLE);
			list_square_myattention.setVisibility(View.GONE);
			progressbar_refresh.setVisibility(View.GONE);
		} else {
			// The flag is set before the task starts so that clickMyattentionBtn and
			// clickRefreshBtn do not start a second load while this one runs.
			isMyattentionRefreshing = true;
			list_square_myattention.setVisibility(View.VISIBLE);
			myattentionTask = new ChannelTask(myattentionChannel, MYATTENTION);
			myattentionTask.execute(handler);
			progressbar_refresh.setVisibility(View.VISIBLE);
		}
		list_square_myattention.setOnItemClickListener(itemClickListener_myattention);
		list_square_myattention.setOnScrollListener(scrollListener);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1303:
				// nowSize is taken from the list after each successful load; fetchNextPage and
				// judge_related_tips both rely on it.
				myattentionChannel.nowSize = myattentionChannel.videoList.size();
				isMyattentionRefreshing = false;
				progressbar_refresh.setVisibility(View.GONE);
				myattentionAdapter.notifyDataSetChanged();
				list_square_myattention.setVisibility(View.VISIBLE);
				tip_nonetwork.setVisibility(View.GONE);
				// Clearing isFetching re-enables scroll paging; the error branches clear it as
				// well, so a failed page can be requested again on the next scroll.
				myattentionChannel.isFetching = false;
				judge_related_tips();
				break;
			// On the error messages the rows already loaded stay visible, and only the spinner and
			// flags are reset.
			case 1302:
				Youku.showTips(getString(R.string.network_error));
				progressbar_refresh.setVisibility(View.GONE);
				isMyattentionRefreshing = false;
				myattentionChannel.isFetching = false;
				break;
			case 1308:
				Youku.showTips(getString(R.string.api_error));
				progressbar_refresh.setVisibility(View.GONE);
				isMyattentionRefreshing = false;
				myattentionChannel.isFetching = false;
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener_myattention = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(Activity_AttentionVideo.this, Activity_VideoInfo.class);
			// The tapped position is used directly as an index into videoList, so the rows must
			// match that list one to one.
			VideoInfo vi = myattentionChannel.videoList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("vid", vi.vid);
			bundle.putString("uid", vi.uid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Activity_AttentionVideo.this.firstVisibleItem = firstVisibleItem;
			// Gives the index just past the last visible row, e.g. first 15 with 4 visible gives
			// 19.
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			fetchNextPage(lastVisibleItem);
		}
	};

	/**
	 * Requests another page when no fetch is running, the view is within three rows of nowSize,
	 * fewer than totalVideo and fewer than 1000 items are loaded, and nowPage is below the page
	 * count. With 20 items per page and totalVideo 45, totalPage is 3. If nowSize is 40, any
	 * lastVisibleItem of 37 or more triggers a load while nowPage is under 3.
	 */
	public void fetchNextPage(int lastVisibleItem) {
		if (myattentionChannel.isFetching == false) {
			if (lastVisibleItem >= myattentionChannel.nowSize - 3) {
				if (myattentionChannel.nowSize < myattentionChannel.totalVideo
						&& myattentionChannel.nowSize < 1000) {
					int totalPage = myattentionChannel.totalVideo % 20 == 0 ? myattentionChannel.totalVideo / 20
							: myattentionChannel.totalVideo / 20 + 1;
					if (myattentionChannel.nowPage < totalPage) {
						// isFetching is set before the task starts because onScroll fires
						// repeatedly, and each call would otherwise launch a duplicate request.
						myattentionChannel.isFetching = true;
						fetchNextPage();
					}
				}
			}
		}
	}

	/**
	 * Does no checks of its own, so callers must guard against overlapping loads.
	 */
	private void fetchNextPage() {
		progressbar_refresh.setVisibility(View.VISIBLE);
		myattentionTask = new ChannelTask(myattentionChannel, MYATTENTION);
		myattentionTask.execute(handler);
	}

	/**
	 * Starts a load only if no task has ever been created here and none is running; otherwise it
	 * just restores the list, tip and spinner visibility.
	 */
	public void clickMyattentionBtn(View v) {
		if (norelate) {
			tip_no_relate.setVisibility(View.VISIBLE);
		}
		list_square_myattention.setVisibility(View.VISIBLE);
		progressbar_refresh.setVisibility(View.GONE);
		if (isMyattentionRefreshing) {
			progressbar_refresh.setVisibility(View.VISIBLE);
		}
		if (!isMyattentionRefreshing && myattentionTask == null) {
			if (YoukuUtil.hasInternet(this)) {
				isMyattentionRefreshing = true;
				myattentionTask = new ChannelTask(myattentionChannel, MYATTENTION);
				myattentionTask.execute(handler);
				progressbar_refresh.setVisibility(View.VISIBLE);
			}
		}
	}

	public void clickRefreshBtn(View v) {
		if (!YoukuUtil.hasInternet(this)) {
			Youku.showTips(getString(R.string.none_network));
		} else if (!isMyattentionRefreshing && !myattentionChannel.isFetching && YoukuUtil.hasInternet(this)) {
			isMyattentionRefreshing = true;
			myattentionChannel.isFetching = true;
			// The list and paging counters are reset to zero so the task reloads from the first
			// page, and notifyDataSetChanged empties the visible rows right away.
			myattentionChannel.videoList.clear();
			myattentionChannel.nowSize = 0;
			myattentionChannel.nowPage = 0;
			tip_no_relate.setVisibility(View.GONE);
			tip_nonetwork.setVisibility(View.GONE);
			myattentionTask = new ChannelTask(myattentionChannel, MYATTENTION);
			myattentionTask.execute(handler);
			progressbar_refresh.setVisibility(View.VISIBLE);
			myattentionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Confirms before exit; the positive button finishes this activity and then calls
	 * Youku.exit().
	 */
	public void askQuit(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.tips)
				.setMessage(getString(R.string.ask_exit))
				.setPositiveButton(R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								Activity_AttentionVideo.this.finish();
								Youku.exit();
							}
						})
				.setNegativeButton(R.string.back,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Returning false leaves key handling to the dialog, so back cancels it
						// because it is cancelable.
						return false;
					}
				}).setCancelable(true).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only DLG_NETWORK_ERROR builds a dialog; any other id returns null.
		switch (id) {
		case DLG_NETWORK_ERROR:
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setMessage(R.string.network_not_stable)
					.setPositiveButton(R.string.try_again,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									showDialog(DLG_LOADING);
									// The page counter is rolled back before fetchNextPage so the
									// retry requests the same page again.
									myattentionChannel.rollBackPage();
									fetchNextPage();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	private void judge_related_tips() {
		// An empty result after a load shows the no-relate tip and records norelate for
		// clickMyattentionBtn.
		if (myattentionChannel.nowSize == 0) {
			norelate = true;
			tip_no_relate.setVisibility(View.VISIBLE);
		} else {
			norelate = false;
			tip_no_relate.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		askQuit(this);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The first resume only marks the activity as built. Later resumes reload from page zero when
	 * needRefreshAfterLogout is set, clearing that flag first so the reload runs once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needRefreshAfterLogout && alreadyBuild) {
			needRefreshAfterLogout = false;
			if (!YoukuUtil.hasInternet(this)) {
				Youku.showTips(getString(R.string.none_network));
			} else if (!isMyattentionRefreshing
					&& YoukuUtil.hasInternet(this)) {
				isMyattentionRefreshing = true;
				myattentionChannel.isFetching = true;
				myattentionChannel.videoList.clear();
				myattentionChannel.nowSize = 0;
				myattentionChannel.nowPage = 0;
				tip_no_relate.setVisibility(View.GONE);
				tip_nonetwork.setVisibility(View.GONE);
				myattentionTask = new ChannelTask(myattentionChannel,
						MYATTENTION);
				myattentionTask.execute(handler);
				progressbar_refresh.setVisibility(View.VISIBLE);
				myattentionAdapter.notifyDataSetChanged();
			}
		} else {
			alreadyBuild = true;
		}
	}

}
