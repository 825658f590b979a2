/*
 * Shows another user's videos as a clickable grid and fetches them one page at a time. Startup
 * reads the user id and the receiver string from the launching intent and, if online, posts
 * StartRefreshLoadTask to the handler. That message starts LoadVideoInfosTask_Other, which shares
 * mVideoInfos, the handler and the total array with the adapter. The task reports back through the
 * success, failure and count messages. All UI changes happen in handleMessage, so the page
 * counter, the loading flag and the list are driven from the handler's thread.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.VideoInfoAdapter_Other;
import com.youku.paike.po.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class UC_Home_VideoList_Other_Activity extends Activity {
	public static final int LoadVideoInfosSuccess = 0;
	public static final int LoadVideoInfosFailure = 1;
	public static final int StartRefreshLoadTask = 2;
	public static final int NetVideoCountListener = 3;
	/**
	 * The adapter displays this list and the load task gets the same instance, so a
	 * notifyDataSetChanged after a load shows whatever the task added.
	 */
	public List<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	/**
	 * One-element arrays let the adapter and the load task read and change the same flag and total
	 * that this activity holds.
	 */
	public boolean[] isLoading = new boolean[1];
	public int[] total = new int[1];

	private ProgressBar mProgressBar;
	private GridView mVideoGridView;
	private VideoInfoAdapter_Other mAdapter;
	private TextView mEmptyTextView;
	private TextView mNoneNetWorkTextView;

	private String uid;
	public String receiverStr;
	/**
	 * Starts at 0 so the first StartRefreshLoadTask requests page 1.
	 */
	private int currentPageNum = 0;
	private boolean isFirstLoadVideoInfo = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_home_videolist);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// Requires the launching intent to carry extras with "uid" and "receiver"; both are passed
		// on to each page load.
		uid = getIntent().getExtras().getString("uid");
		receiverStr = getIntent().getExtras().getString("receiver");
		initViews();
		if (!Youku.isConnectInternet()) {
			mNoneNetWorkTextView.setVisibility(View.VISIBLE);
			Youku.showTips(R.string.none_network);
		} else {
			handler.sendEmptyMessage(StartRefreshLoadTask);
		}
	}

	private void initViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.mFlushProgressBar);
		mVideoGridView = (GridView) findViewById(R.id.mVideoGridView);
		mEmptyTextView = (TextView) findViewById(R.id.mEmptyTextView);
		mNoneNetWorkTextView = (TextView) findViewById(R.id.mNoneNetWorkTextView);
		mAdapter = new VideoInfoAdapter_Other(
				UC_Home_VideoList_Other_Activity.this, mVideoInfos,
				mVideoGridView, handler, total, isLoading);
		mVideoGridView.setAdapter(mAdapter);
		mVideoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(
						UC_Home_VideoList_Other_Activity.this,
						Activity_VideoInfo.class);
				intent.putExtra("uid", uid);
				// The grid position indexes straight into mVideoInfos, which the adapter renders
				// in the same order.
				intent.putExtra("vid", mVideoInfos.get(position).vid);
				startActivity(intent);
			}
		});
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadVideoInfosSuccess:
				isLoading[0] = false;
				mProgressBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case LoadVideoInfosFailure:
				isLoading[0] = false;
				mProgressBar.setVisibility(View.GONE);
				// Rolls the page counter back so the next StartRefreshLoadTask asks for the same
				// page again. For example, a failed load of page 3 leaves the counter at 2, and
				// the retry requests 3.
				currentPageNum--;
				break;
			// Each refresh advances to the next page before starting the task, and marks loading
			// as in progress until a success or failure message clears it.
			case StartRefreshLoadTask:
				mProgressBar.setVisibility(View.VISIBLE);
				currentPageNum++;
				isLoading[0] = true;
				new LoadVideoInfosTask_Other(
						UC_Home_VideoList_Other_Activity.this,
						currentPageNum, handler, mVideoInfos, uid,
						receiverStr, total).execute();
				break;
			case NetVideoCountListener:
				// Shows the empty-state text only when the list holds no videos at the time the
				// count message arrives.
				if (mVideoInfos.size() == 0) {
					mEmptyTextView.setVisibility(View.VISIBLE);
				} else {
					mEmptyTextView.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

}
