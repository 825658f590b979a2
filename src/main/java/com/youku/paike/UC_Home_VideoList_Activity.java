/*
 * Shows one grid that lists local upload tasks first and then pages of uploaded network videos.
 * Grid position p refers to infos.get(p) when p < infos.size(), and otherwise to mVideoInfos.get(p
 * - infos.size()). Clicks, dialogs, background tasks and the broadcast receiver all send int-coded
 * messages to one Handler, which does the UI and list changes. Each removal decrements the static
 * total and broadcasts "com.youku.paike.uc_home" with count total + infos.size(). Video detail
 * screens send back through receiverStr to remove a video that was deleted there.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.VideoInfoAdapter;
import com.youku.paike.db.UploadDB;
import com.youku.paike.po.UploadInfo;
import com.youku.paike.po.VideoInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity whose dialogs are built on getParent(), so it is expected to run inside a parent
 * activity.
 */
public class UC_Home_VideoList_Activity extends Activity {
	/**
	 * Handler.what static value
	 * */
	public static final int LoadVideoInfosSuccess = 0;
	public static final int LoadVideoInfosFailure = 1;
	public static final int StartRefreshLoadTask = 2;
	public static final int AdapterRefresh = 3;
	public static final int LocationVideoRefresh = 4;
	public static final int NetVideoCountListener = 5;
	public static final int UpdateLocalData = 6;
	public static final int NetVideoDelSuccess = 7;
	public static final int NetVideoDelFailure = 8;
	public static final int NetVideoDelStart = 9;
	/**
	 * Last page requested: 0 before any load, and 1 for the first page. It is raised before each
	 * load and lowered again on failure, so the next load asks for the same page.
	 */
	private int currentPageNum;
	private VideoInfoAdapter mAdapter;
	/**
	 * Static count of network videos shared across instances, decremented here on each removal and
	 * cleared by reset().
	 */
	public static int total;

	/**
	 * Network videos, shared by reference with the adapter and with each LoadVideoInfosTask.
	 */
	public List<VideoInfo> mVideoInfos = new ArrayList<VideoInfo>();
	/**
	 * Upload tasks from UploadProcessor.getUploadTasks(), assigned in initViews; they fill the
	 * first grid positions.
	 */
	public List<UploadInfo> infos;
	private BroadcastReceiver mReceiver;
	private TextView mEmptyTextView, mNoneNetWorkTextView;
	private GridView mVideoGridView;
	private ProgressBar mProgressBar;

	public final int VIDEO_INFO_REQUEST_CODE = 101;

	private ProgressDialog progressDialog_del;

	public final int DEL_VIDEO_PERMISSION_DIALOG_ID = 0;
	public final int DEL_VIDEO_PROHIBIT_DIALOG_ID = 1;
	public static final String receiverStr = "com.youku.paike.uc_home_videolist";

	/**
	 * Only cleared in this class, on load success, on load failure and in reset().
	 */
	public static boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uc_home_videolist);
		reset();
		init();
	}

	/**
	 * Registers for receiverStr, the action passed to Activity_VideoInfo, so a delete on the
	 * detail screen can remove the item here.
	 */
	private void createReceiver() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null && intent.getExtras() != null) {
					// The extra holds a grid position, so the current upload count is subtracted:
					// with 3 uploads, grid position 5 becomes list index 2. Out-of-range results
					// are ignored.
					int position = intent.getExtras().getInt("position")
							- UploadProcessor.getUploadTasks().size();
					if (position >= 0 && position < mVideoInfos.size()) {
						Intent intent_count = new Intent(
								"com.youku.paike.uc_home");
						intent_count.putExtra("tag", 0);
						mVideoInfos.remove(position);
						total--;
						// The count sent is network videos plus uploads, the same figure as in the
						// other removal paths.
						intent_count.putExtra("count", (total + infos.size()));
						UC_Home_VideoList_Activity.this
								.sendBroadcast(intent_count);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter(
				UC_Home_VideoList_Activity.receiverStr);

		// Registered from onCreate via init and unregistered in onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Clears the statics so a later instance does not start with this one's total or loading
		// flag.
		reset();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 重置static类
	 * */
	public static void reset() {
		// Statics outlive the activity, so both onCreate and onDestroy call this.
		total = 0;
		isLoading = false;
	}

	/**
	 * 公共handler
	 * */
	public Handler handler = new Handler() {
		// Created in a field initializer on the UI thread, so background tasks can post here and
		// have the views changed on that thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NetVideoCountListener:
				// The empty label shows only when both network videos and upload tasks number
				// zero.
				if (mVideoInfos.size()
						+ UploadProcessor.getUploadTasks().size() == 0)
					mEmptyTextView.setVisibility(View.VISIBLE);
				else
					mEmptyTextView.setVisibility(View.INVISIBLE);
				break;
			case LoadVideoInfosSuccess:
				isLoading = false;
				mProgressBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case LoadVideoInfosFailure:
				isLoading = false;
				mProgressBar.setVisibility(View.GONE);
				// Undoes the increment made by StartRefreshLoadTask, so a retry requests the same
				// page.
				currentPageNum--;
				break;
			case StartRefreshLoadTask:
				mProgressBar.setVisibility(View.VISIBLE);
				// Asks for the next page; the list is kept, so results are expected to add to it.
				currentPageNum++;
				new LoadVideoInfosTask(UC_Home_VideoList_Activity.this,
						currentPageNum, handler, mVideoInfos).execute();
				break;
			case AdapterRefresh:
				// A full refresh resets to page 0 and clears the list, so the increment below
				// loads page 1 again.
				currentPageNum = 0;
				mVideoInfos.clear();
				mProgressBar.setVisibility(View.VISIBLE);
				currentPageNum++;
				new LoadVideoInfosTask(UC_Home_VideoList_Activity.this,
						currentPageNum, handler, mVideoInfos).execute();
				break;
			case LocationVideoRefresh:
				mAdapter.notifyDataSetChanged();
				break;
			case UpdateLocalData: {
				// arg1 is an index into infos, not a grid position.
				infos.get(msg.arg1).setStatus(1);
			}
				break;
			case NetVideoDelFailure: {
				progressDialog_del.dismiss();
				Youku.showTips(R.string.video_delete_fail);

			}
				break;
			case NetVideoDelSuccess: {
				// Converts the grid position to a mVideoInfos index: with 2 uploads, grid position
				// 4 gives index 2.
				int position = msg.getData().getInt("position")
						- infos.size();// 显示位置与videoinfo定位差
				progressDialog_del.dismiss();
				if (position >= 0) {
					Youku.showTips(getString(R.string.delete_video_success));
					Intent intent_count = new Intent(
							"com.youku.paike.uc_home");
					mVideoInfos.remove(position);
					mAdapter.notifyDataSetChanged();
					// Posted after the removal so the empty label sees the new sizes.
					handler.sendEmptyMessage(NetVideoCountListener);
					intent_count.putExtra("tag", 0);
					total--;
					intent_count.putExtra("count", (total + infos.size()));
					UC_Home_VideoList_Activity.this.sendBroadcast(intent_count);
				}
			}
				break;
			case NetVideoDelStart: {
				// Sent by showDelDialog with the grid position and vid; the progress dialog shown
				// here is closed by the success or failure message.
				int position = msg.getData().getInt("position");
				String vid = msg.getData().getString("vid");
				if (!TextUtils.isEmpty(vid) && position >= 0) {
					progressDialog_del = new ProgressDialog(getParent());
					progressDialog_del
							.setMessage(getString(R.string.del_video_deleting_msg));
					progressDialog_del.show();
					delUploadedVideo(vid, position);
				} else {
					Youku.showTips(R.string.del_video_params_error);
				}
			}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 初始化
	 * */
	private void init() {
		// initViews must run first, because it assigns infos, which the offline check below reads.
		initViews();
		createReceiver();
		// Offline with no upload tasks shows the no-network label. Online and logged in starts
		// loading page 1. Offline with pending uploads does neither.
		if (!Youku.isConnectInternet() && infos.size() == 0)
			mNoneNetWorkTextView.setVisibility(View.VISIBLE);
		else if (Youku.isConnectInternet() && Youku.isLogined) {
			handler.sendEmptyMessage(StartRefreshLoadTask);
		}
	}

	/**
	 * 初始化各View
	 * */
	private void initViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.mFlushProgressBar);
		mVideoGridView = (GridView) findViewById(R.id.mVideoGridView);
		mEmptyTextView = (TextView) findViewById(R.id.mEmptyTextView);
		mEmptyTextView.setText(R.string.uc_empty_upload_video);
		mNoneNetWorkTextView = (TextView) findViewById(R.id.mNoneNetWorkTextView);
		// Must be set before the adapter is built, since the adapter receives this same list.
		infos = UploadProcessor.getUploadTasks();
		// 属性设置
		mAdapter = new VideoInfoAdapter(this, mVideoInfos, infos,
				mVideoGridView, handler);
		mVideoGridView.setAdapter(mAdapter);
		mVideoGridView.setCacheColorHint(getResources().getColor(
				R.color.transparent));

		mVideoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (position < infos.size()) {
					final UploadInfo info = infos.get(position);
					// A non-null entry in the queue, keyed by task id, means a processor already
					// exists for this task.
					final UploadInfo sync_info = UploadProcessor.getQUEUE().get(
							info.getTaskId());

					if (sync_info != null) {
						// running task (status 0 or 3) is paused, stopped or failed ones restart
						if (sync_info.getStatus() == 0
								|| sync_info.getStatus() == 3) {
							sync_info.setStatus(8);
						} else if (sync_info.getStatus() == 8
								|| sync_info.getStatus() == 2
								|| sync_info.getStatus() == -1) {
							UploadProcessor task = new UploadProcessor(info);
							task.setOnPreparedListener(
									new UploadProcessor.OnPreparedListener() {
										@Override
										public void onPrepared(boolean isCompleted,
												UploadInfo info) {
											// The refresh goes through the handler rather than
											// calling the adapter directly.
											handler.sendEmptyMessage(LocationVideoRefresh);
										}
									});
							task.start();
						}
						return;
					} else if (info.getStatus() == 1
							|| info.getStatus() == 9) {
						return;
					} else {
						// Any other status with no queued entry starts a new upload; statuses 1
						// and 9 were returned on above.
						UploadProcessor task = new UploadProcessor(info);
						task.setOnPreparedListener(new UploadProcessor.OnPreparedListener() {
							@Override
							public void onPrepared(boolean isCompleted, UploadInfo info) {
								handler.sendEmptyMessage(LocationVideoRefresh);
							}
						});
						task.start();
						return;
					}
				} else {
					// Only network videos with status 3 open the detail screen. It gets the grid
					// position and receiverStr so it can report a deletion back to createReceiver.
					if (mVideoInfos.get(position - infos.size()).status == 3) {
						Intent intent = new Intent(UC_Home_VideoList_Activity.this,
								Activity_VideoInfo.class);
						intent.putExtra("uid", UC_Store.mMyUserInfo.uid != null ? UC_Store.mMyUserInfo.uid : "");
						intent.putExtra("vid", mVideoInfos.get(position - infos.size()).vid);
						intent.putExtra("position", position);
						intent.putExtra("receiver", receiverStr);
						startActivity(intent);
					}

				}
			}
		});
		mVideoGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				// Long press on an upload task asks to remove it. A queued task is marked status
				// 4, and a task with no queued entry has its database row deleted. Both are then
				// removed from infos.
				if (position < infos.size()) {
					// 上传
					final UploadInfo info = infos.get(position);
					final UploadInfo sync_info = UploadProcessor.getQUEUE().get(
							info.getTaskId());
					new AlertDialog.Builder(getParent())
							.setTitle(R.string.upload_adapter_del)
							.setMessage(R.string.upload_adapter_del_info)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											if (sync_info != null) {
												sync_info.setStatus(4);
											} else {
												UploadDB.delete(info.getTaskId());
											}
											infos.remove(position);
											handler.sendEmptyMessage(LocationVideoRefresh);
											Intent intent_count = new Intent(
													"com.youku.paike.uc_home");
											intent_count.putExtra("tag", 0);
											intent_count.putExtra("count", (total
													+ infos.size()));
											UC_Home_VideoList_Activity.this
													.sendBroadcast(intent_count);
											mAdapter.notifyDataSetChanged();
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).setCancelable(false).create().show();
				} else {
					// The network check applies only to network videos, whose deletion needs a
					// server request.
					if (!Youku.isConnectInternet()) {
						Youku.showTips(R.string.none_network);
						return false;
					}
					// 网络视频
					if (mVideoInfos.get(position - infos.size()).status == 0
							|| mVideoInfos.get(position - infos.size()).status == 2) {
						// Status 0 or 2 shows the cannot-delete dialog, status 1, 3 or 4 asks to
						// confirm the delete, and any other status does nothing.
						showDialog(DEL_VIDEO_PROHIBIT_DIALOG_ID);
					} else if (mVideoInfos.get(position - infos.size()).status == 1
							|| mVideoInfos.get(position - infos.size()).status == 4
							|| mVideoInfos.get(position - infos.size()).status == 3) {
						if (position >= 0
								&& !TextUtils.isEmpty(mVideoInfos.get(
										position - infos.size()).vid)) {
							// The bundle carries the grid position, not the list index;
							// NetVideoDelSuccess does the conversion later.
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putString("vid", mVideoInfos.get(
									position - infos.size()).vid);
							showDelDialog(bundle);
						} else {
							Youku.showTips(R.string.del_video_params_error);
						}
					}
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * Confirming posts NetVideoDelStart with the given bundle, and cancelling only closes the
	 * dialog.
	 */
	private void showDelDialog(final Bundle bundle) {
		new AlertDialog.Builder(getParent())
				.setTitle(R.string.tips)
				.setMessage(R.string.del_video_sure_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.uc_setting_sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Message msg = Message.obtain();
								msg.setData(bundle);
								msg.what = NetVideoDelStart;
								handler.sendMessage(msg);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DEL_VIDEO_PROHIBIT_DIALOG_ID builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DEL_VIDEO_PROHIBIT_DIALOG_ID: {
			dialog = new AlertDialog.Builder(getParent())
					.setTitle(R.string.tips)
					.setMessage(getString(R.string.del_video_cannot_msg))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.uc_setting_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

		}
			break;
		}
		return dialog;
	};

	private void delUploadedVideo(final String vid, final int position) {
		// Runs the delete request off the UI thread and reports only through handler messages.
		AsyncTask<Void, Void, Void> delTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String url = Youku.getUrlDelUploaded(vid);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("User-agent", Youku.User_Agent);
				// Sends the session cookie with the request.
				httpPost.addHeader("Cookie", Youku.cookieString);
				HttpResponse httpResponse;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpResponse = httpClient.execute(httpPost);
					// Only status 200 counts as success, and the success message carries the grid
					// position. Any other status or a caught exception sends NetVideoDelFailure.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						Message msg = Message.obtain();
						msg.what = NetVideoDelSuccess;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(NetVideoDelFailure);
					}
				} catch (UnsupportedEncodingException e) {
					handler.sendEmptyMessage(NetVideoDelFailure);
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					handler.sendEmptyMessage(NetVideoDelFailure);
					e.printStackTrace();
				} catch (IOException e) {
					handler.sendEmptyMessage(NetVideoDelFailure);
					e.printStackTrace();
				} finally {
					// Runs on every path, so each request's connections are released.
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
		};
		delTask.execute();
	}

}
