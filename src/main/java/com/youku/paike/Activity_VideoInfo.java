/*
 * Shows one video's details and its comments in a single list, and lets the user like, play,
 * comment on, share, change the privacy of, or delete the video. onCreate shows a loading dialog
 * and starts VideoInfoTask with the handler. The handler's info cases (1300, 1301, 1302) then
 * start a CommentTask, and its comment cases (1400, 1401, 1403) update the count and close the
 * dialog, so the two loads always run one after the other. infoDetail and commentChannel are
 * single instances shared by the adapter, the tasks and this activity: each change is followed by
 * notifyDataSetChanged. Playback goes through PlayVideo, which is given the same handler, whose
 * PLAY_* cases launch a player or fall back. The isPlaying flag blocks a second start while one is
 * pending.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.ListViewAdapter_VideoInfo;
import com.youku.paike.po.Comment;
import com.youku.paike.po.CommentChannel;
import com.youku.paike.po.InfoDetail;
import com.youku.paike.utils.YoukuUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 视频详细信息界面
 */
public class Activity_VideoInfo extends Activity {

	VideoInfoTask videoinfotask;
	private ProgressDialog dialog_loading;
	ListViewAdapter_VideoInfo infoadapter;
	InfoDetail infoDetail;
	/**
	 * Written as SUCCESS or FAIL inside delUploadedVideo's background work and returned as that
	 * task's result.
	 */
	public int message;// 删除视频中已用于标示状态
	public static final int SUCCESS = 10000;// 删除视频中已用于标示状态
	public static final int FAIL = SUCCESS + 1;// 删除视频中已用于标示状态
	public static final int MESSAGE_UPDOWN_ONCLICK = 3;
	/**
	 * Passed to setResult only after a successful delete, together with the list position, so the
	 * caller can drop that row.
	 */
	public static final int DELETE_CODE = 499;// 删除视频的返回码

	Button btn_more;
	Button btn_refresh;
	ListView listview;
	CommentChannel commentChannel;
	CommentTask commenttask;
	protected int firstVisibleItem;
	public String vid;
	public String password;
	/**
	 * Set just before the external player is launched; the next onResume runs Task_VV(vid, false)
	 * once and clears it, pairing with the Task_VV(vid, true) run at launch.
	 */
	public boolean isPlaying_For_VV = false;

	public static final int PLAY_CODE = 599;// 播放视频的返回码
	public static final int PLAY_FINISH = 200;
	public static final int PLAY_START = PLAY_FINISH + 1;
	public static final int PLAY_ERROR = PLAY_FINISH + 2;

	TextView fetch_error;
	ImageButton up;
	EditText et_input;
	ProgressBar progressbar_delete;

	private static final int DLG_LOADING = 0;
	private static final int DLG_NETWORK_ERROR = DLG_LOADING + 1;
	/**
	 * True from delete confirmation until the delete task reports back; while it is set,
	 * onBackPressed does not finish the screen.
	 */
	private boolean isDeleteing = false;
	private boolean hasInternet = false;

	/**
	 * Per-video like states. In the shown code setStatus is only ever called with STATUS_UP.
	 */
	public static final int STATUS_DOWN = -1;
	public static final int STATUS_NULL = 0;
	public static final int STATUS_UP = 1;

	public String uid = null;
	/**
	 * Row index in the launching list, read from the extras and sent back in the delete result and
	 * broadcast.
	 */
	public int position = -1;

	/**
	 * True only when logged in and the video's uid equals Youku.UID. It picks the owner menu and
	 * skips the password prompt on wifi.
	 */
	private boolean isMyVideo = false;

	int REQUEST_CODE_ADD = 0;
	int REQUEST_CODE_CHANGE_PRIVACY = 1;

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and each case
	 * may touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// msg.arg1 is treated as the requested new status and compared with the stored
				// one. The button is refreshed afterwards so a newly stored STATUS_UP shows at
				// once.
				case Activity_VideoInfo.MESSAGE_UPDOWN_ONCLICK:
					updown_Toast(getStatus(Activity_VideoInfo.this, vid), msg.arg1);
					updown_setButtonStatus();
					break;
				// Comments are only requested after the info result, whether it succeeded or
				// failed, so the loading dialog stays up until the comment step closes it.
				case 1301:// 视频信息获取成功
					listview.setVisibility(View.VISIBLE);
					infoadapter.notifyDataSetChanged();

					commenttask = new CommentTask(commentChannel, vid);
					commenttask.execute(handler);
					F.print("获取视频成功");
					break;
				case 1401:// 评论获取成功
					// nowSize follows the real list length so that fetchNextPage measures against
					// what is actually loaded.
					commentChannel.nowSize = commentChannel.commentlist.size();
					infoadapter.notifyDataSetChanged();
					dialog_loading.cancel();
					F.print("获取评论成功");
					break;
				case PLAY_FINISH:
					// Clearing isPlaying here lets the play button work again.
					isPlaying = false;
					dialog_loading.cancel();
					break;
				case PLAY_START:
					// Counterpart of the Task_VV(vid, false) run in onResume after the player
					// returns.
					new Task_VV(vid, true).execute();
					String playUrl = msg.getData().getString("url");
					Uri uri = Uri.parse(playUrl);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/*");
					if (Youku.SystemPlayerClassInfo != null) {
						intent.setClassName(Youku.SystemPlayerClassInfo[0], Youku.SystemPlayerClassInfo[1]);
					}
					isPlaying_For_VV = true;
					startActivity(intent);
					break;
				case PLAY_ERROR:
					// Fallback for a failed play: the Flash player gets the same vid and any
					// password the user entered earlier.
					if (Youku.isFlash) {
						// 打开flash player
						Intent play_intent = new Intent(Activity_VideoInfo.this, FlashPlayer.class);
						play_intent.putExtra("vid", vid);
						play_intent.putExtra("password", password);
						startActivity(play_intent);
					} else {
						Youku.showTips(R.string.tips_no_flash);
					}
					break;
				// Info failure still goes on to load comments, so comments can appear even when
				// the details did not load.
				case 1300:// 视频信息获取失败（网络）
					Youku.showTips(getString(R.string.network_error));
					commenttask = new CommentTask(commentChannel, vid);
					commenttask.execute(handler);
					F.print("获取视频失败！！！！！！！！");
					break;
				case 1302:// api 或者 解析 错误
					Youku.showTips(getString(R.string.api_error));
					commenttask = new CommentTask(commentChannel, vid);
					commenttask.execute(handler);
					break;
				case 1400:// 评论获取失败（网络）
					// On comment failure the count is reset and the list is hidden in favour of
					// the error text; the refresh button restarts everything.
					commentChannel.nowSize = 0;
					Youku.showTips(getString(R.string.network_error));
					infoadapter.notifyDataSetChanged();
					listview.setVisibility(View.GONE);
					fetch_error.setVisibility(View.VISIBLE);
					dialog_loading.cancel();
					F.print("获取评论失败");
					break;
				case 1403:// 评论获取失败（api）
					commentChannel.nowSize = 0;
					Youku.showTips(getString(R.string.api_error));
					infoadapter.notifyDataSetChanged();
					listview.setVisibility(View.GONE);
					fetch_error.setVisibility(View.VISIBLE);
					dialog_loading.cancel();
					F.print("获取评论失败");
					break;
			}
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Kept for the outer class as well as being used here.
			Activity_VideoInfo.this.firstVisibleItem = firstVisibleItem;

			// Index just past the last visible row. For example, first row 5 with 8 rows visible
			// gives 13.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			fetchNextPage(lastInScreen);
		}
	};

	private OnTouchListener ettonchistener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Setting TYPE_NULL stops the soft keyboard. Returning false lets the click reach
			// etonclicklistener, so the field acts as a button.
			et_input.setInputType(InputType.TYPE_NULL);
			return false;
		}
	};
	private OnClickListener etonclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both branches start for REQUEST_CODE_ADD. Logged-out users go through login with the
			// target screen and video id in the bundle.
			if (!Youku.isLogined) {
				Intent intent = new Intent(Activity_VideoInfo.this, Activity_Login.class);
				Bundle bundle = new Bundle();
				bundle.putString("targetActivity", "com.youku.paike.Activity_Addcomment");
				bundle.putInt("REQUEST_CODE", REQUEST_CODE_ADD);
				bundle.putString("videoId", vid);
				bundle.putBoolean("isFromLogin_Addcomment", true);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_ADD);

			} else {
				Intent intent = new Intent();
				intent.putExtra("videoId", vid);
				intent.setClass(getApplicationContext(), Activity_Addcomment.class);
				startActivityForResult(intent, REQUEST_CODE_ADD);
			}
		}
	};

	private OnClickListener btnmorelistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openOptionsMenu();
		}
	};

	private OnClickListener btnrefreshlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the shared objects the adapter reads and resets paging counters before
			// restarting the info-then-comments chain, so no stale rows are mixed with new ones.
			infoDetail.clear();
			commentChannel.commentlist.clear();
			commentChannel.nowPage = 0;
			commentChannel.nowSize = 0;
			videoinfotask = new VideoInfoTask(infoDetail, vid);
			videoinfotask.execute(handler);
			listview.setVisibility(View.GONE);
			fetch_error.setVisibility(View.GONE);
			dialog_loading.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoinfo);
		dialog_loading = new ProgressDialog(this);
		dialog_loading.setMessage(getString(R.string.info_loading));
		dialog_loading.setIndeterminate(true);
		dialog_loading.setCancelable(true);
		// Shown at once; it is cancelled by the handler's comment cases, the offline branch below,
		// or by the user, since it is cancelable.
		dialog_loading.show();

		Intent intent = getIntent();
		// The caller is expected to supply vid, uid and position extras; getInt gives 0 when
		// position is absent.
		Bundle bundle = intent.getExtras();
		vid = bundle.getString("vid");
		uid = bundle.getString("uid");
		position = bundle.getInt("position");
		if (Youku.isLogined) {
			if (uid != null) {
				if (Youku.UID != null) {
					isMyVideo = uid.equals(Youku.UID);
				}
			}
		}
		up = (ImageButton) findViewById(R.id.btn_videoinfo_up);
		fetch_error = (TextView) findViewById(R.id.textview_error);
		btn_refresh = (Button) findViewById(R.id.btn_refresh_videoinfo);// 刷新
		btn_more = (Button) findViewById(R.id.btn_videoinfo_more);
		et_input = (EditText) findViewById(R.id.edittext_info);
		progressbar_delete = (ProgressBar) findViewById(R.id.progressBar_videoinfo);
		hasInternet = YoukuUtil.hasInternet(this);

		infoDetail = new InfoDetail();
		commentChannel = new CommentChannel();
		listview = (ListView) findViewById(R.id.list_videoinfo);
		listview.setVisibility(View.GONE);
		listview.setOnScrollListener(scrollListener);
		// The adapter holds the same infoDetail and commentChannel instances, so later changes to
		// them appear after notifyDataSetChanged.
		infoadapter = new ListViewAdapter_VideoInfo(this, listview, infoDetail, commentChannel);
		listview.setAdapter(infoadapter);

		listview.setClickable(false);
		listview.setFocusableInTouchMode(false);
		listview.setItemsCanFocus(false);
		// Connectivity is checked only once here. Offline, no task starts and the error text
		// replaces the list until refresh is pressed.
		if (!hasInternet) {
			fetch_error.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			dialog_loading.cancel();
		} else {
			videoinfotask = new VideoInfoTask(infoDetail, vid);
			videoinfotask.execute(handler);
		}
		et_input.setOnTouchListener(ettonchistener);
		et_input.setFocusable(false);
		et_input.setOnClickListener(etonclicklistener);
		btn_more.setOnClickListener(btnmorelistener);
		btn_refresh.setOnClickListener(btnrefreshlistener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DLG_LOADING: {
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.dataLoading));
				pd.setIndeterminate(true);
				pd.setCancelable(true);
			}
				break;
			case DLG_NETWORK_ERROR:
				dialog = new AlertDialog.Builder(this).setMessage(R.string.network_not_stable)
						.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog_loading.show();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create();
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Only a STATUS_NULL to STATUS_UP change stores the status and sends TaskUpDown. Example:
	 * stored 0 and requested 1 stores 1 and posts the like; stored 1 only shows the already-liked
	 * tip; STATUS_DOWN is not handled.
	 */
	public void updown_Toast(int nowstatus, int newstatus) {
		switch (nowstatus) {
			case STATUS_NULL:
				if (newstatus == STATUS_UP) {
					Youku.showTips(R.string.info_toast_up_ok);
					setStatus(Activity_VideoInfo.this, vid, STATUS_UP, this.handler);
					new TaskUpDown().execute();
				}
				break;
			case STATUS_UP:
				Youku.showTips(R.string.info_toast_up1);
				break;
		}
	}

	/**
	 * Only STATUS_UP changes the background, and nothing here resets it for other states.
	 * Exceptions are printed rather than thrown.
	 */
	public void updown_setButtonStatus() {
		try {
			int nowstatus = getStatus(Activity_VideoInfo.this, vid);
			switch (nowstatus) {
				case STATUS_UP:
					up.setBackgroundResource(R.drawable.heart_icon_press);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a ring of 100 "updown" slots holding vids, with "updownindex" as the write cursor. The
	 * vid goes into the current slot and the cursor advances and wraps. With index 99, the vid is
	 * stored in "updown99" and the cursor becomes 0. The "ud_" status of whatever vid that slot held
	 * before is removed first.
	 */
	public void setStatus(Context context, String vid, int status, Handler handler) {
		int index = F.getValue(context, "updownindex", 0);
		String removeVid = F.getValue(context, "updown" + index, null);
		F.removeValue(context, "ud_" + removeVid);
		F.setValue(context, "ud_" + vid, status);
		F.setValue(context, "updown" + index, vid);
		index++;
		if (index >= 100) {
			index = 0;
		}
		F.setValue(context, "updownindex", index);
	}

	public int getStatus(Context context, String vid) {
		// Uses the same "ud_" key prefix that setStatus writes, with STATUS_NULL as the default
		// argument.
		int status = F.getValue(context, "ud_" + vid, STATUS_NULL);
		F.ot("status:" + status);
		return status;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		F.print("onActivityResult!!!!!!!!!!");

		// resultCode is not checked; a non-null "content" extra is the only sign a comment was
		// posted.
		if (requestCode == REQUEST_CODE_ADD) {
			if (data != null && data.getStringExtra("content") != null) {
				Comment comment = new Comment();
				comment.content = data.getStringExtra("content");
				comment.user_name = data.getStringExtra("user");
				comment.create_time = data.getStringExtra("create_time");
				comment.uid = Youku.UID;
				comment.notverify = true;
				// Inserted locally at the top and marked notverify, without reloading. nowSize and
				// totalcomment grow together so the paging test in fetchNextPage stays consistent.
				commentChannel.commentlist.add(0, comment);
				commentChannel.nowSize++;
				commentChannel.totalcomment++;
				infoadapter.notifyDataSetChanged();
			}
		} else if (requestCode == REQUEST_CODE_CHANGE_PRIVACY) {
			F.print("requestCode == REQUEST_CODE_CHANGE_PRIVACY!!!!!!!!!!!!!");
			if (data != null) {
				// Falls back to -1 when the privacy screen returns no "type" extra.
				infoDetail.publicType = data.getIntExtra("type", -1);

				F.print("=========infoDetail.publicType change!!!!!!!!!! " + infoDetail.publicType);
			}

		}
	}

	/**
	 * Starts the next comment page when the visible end is within 3 rows of the loaded count and
	 * more exist, but not while isFetching is set and not once 100 are loaded. Example: nowSize
	 * 20, total 50, lastInScreen 17 passes since 17 >= 17.
	 */
	public void fetchNextPage(int lastInScreen) {
		if (commentChannel.isFetching) {
			return;
		} else {
			if (lastInScreen >= commentChannel.nowSize - 3) {
				if (commentChannel.nowSize < commentChannel.totalcomment) {
					if (commentChannel.nowSize >= 100) {
						return;
					}
					fetchNextPage();
				}
			}
		}
	}

	private void fetchNextPage() {
		// A fresh task every time, because an AsyncTask instance can be executed only once.
		commenttask = new CommentTask(commentChannel, vid);
		commenttask.execute(handler);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The owner menu (isMyVideo) is inflated instead of the other-user one; the delete and
		// security items are handled in onOptionsItemSelected.
		if (isMyVideo) {
			getMenuInflater().inflate(R.menu.videoinfo_menu_user, menu);
		} else {
			getMenuInflater().inflate(R.menu.videoinfo_menu_other_user, menu);
		}
		return true;
	}

	public void clickUpBtn(View v) {
		if (!YoukuUtil.hasInternet(this)) {
			Youku.showTips(getString(R.string.none_network));
		} else {
			// Sends STATUS_UP as the requested status; the handler's MESSAGE_UPDOWN_ONCLICK case
			// decides whether it is stored.
			F.sendMessage(handler, Activity_VideoInfo.MESSAGE_UPDOWN_ONCLICK, Activity_VideoInfo.STATUS_UP);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
			case R.id.share:
				// Sharing requires, in this order, a login, an account binding and a network; each
				// failed check shows its own notice.
				if (!Youku.isLogined) {
					show_dialog_login();
				} else if (!Youku.isBind) {
					show_dialog_bind();
				} else {
					if (!YoukuUtil.hasInternet(this)) {
						Youku.showTips(getString(R.string.none_network));
					} else {
						Intent intent = new Intent();
						intent.setClass(this, Activity_Addcomment_Share.class);
						Bundle bundle = new Bundle();
						bundle.putString("videoId", infoDetail.videoid);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
				break;

			case R.id.security:
				// 权限设置
				Intent intent3 = new Intent();
				intent3.setClass(this, ActivityUploadPrivacy.class);

				Bundle bd = new Bundle();
				// Sends the current privacy type and video id; the new type returns through
				// REQUEST_CODE_CHANGE_PRIVACY in onActivityResult.
				bd.putInt("type", infoDetail.publicType);
				bd.putString("vid", infoDetail.videoid);
				intent3.putExtras(bd);
				startActivityForResult(intent3, REQUEST_CODE_CHANGE_PRIVACY);
				break;

			case R.id.delete:
				this.showDialog_delete();

				break;
			default:
				break;
		}
		return true;
	}

	private void show_dialog_login() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.tips)).setMessage(getString(R.string.not_login_message))
				.setPositiveButton(R.string.user_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
					}
				}).setCancelable(false).show();
	}

	private void show_dialog_bind() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.tips)).setMessage(getString(R.string.not_bind_message))
				.setPositiveButton(R.string.user_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						dialoginterface.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * 删除已上传视频
	 * 
	 * @param vid 视频id
	 */
	private void delUploadedVideo(final String vid) {
		AsyncTask<Void, Void, Integer> delTask = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... v) {
				// POSTs to the delete URL with the app's user agent and session cookie. Any
				// non-200 status or thrown exception gives FAIL, and the client's connections are
				// shut down in finally.
				String url = Youku.getUrlDelUploaded(vid);
				HttpPost httpPost = new HttpPost(url);
				httpPost.addHeader("User-agent", Youku.User_Agent);
				httpPost.addHeader("Cookie", Youku.cookieString);
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						F.ot("!!!!!!!!+++++++++++++++++++成功");
						F.print("!!!!!!!!+++++++++++++++++++成功");
						message = SUCCESS;
					} else {
						message = FAIL;
					}

				} catch (UnsupportedEncodingException e) {
					message = FAIL;
					e.printStackTrace();
					F.ot("失败");
					F.print("!!!!!!!!+++++++++++++++++++失败");
				} catch (ClientProtocolException e) {
					message = FAIL;
					F.print("!!!!!!!!+++++++++++++++++++失败");
					e.printStackTrace();
					F.ot("失败");
				} catch (IOException e) {
					message = FAIL;
					F.print("!!!!!!!!+++++++++++++++++++失败");
					e.printStackTrace();
					F.ot("失败");

				} finally {
					client.getConnectionManager().shutdown();
				}
				return message;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the main thread. On success it sets the result, broadcasts the removed
				// position and closes the screen; on failure it only hides progress and clears
				// isDeleteing.
				if (result == SUCCESS) {
					// 更新视频列表
					// 传播视频删除广播
					// 关闭页面
					Youku.showTips(getString(R.string.delete_video_success));

					Intent intent = new Intent();
					intent.putExtra("isNeedRefresh", true);
					intent.putExtra("position", position);
					setResult(DELETE_CODE, intent);

					// 发送广播 更新视频列表
					Intent intent_del = new Intent("com.youku.paike.uc_home_videolist");
					intent_del.putExtra("position", position);
					sendBroadcast(intent_del);

					isDeleteing = false;
					progressbar_delete.setVisibility(View.INVISIBLE);
					finish();
				} else {
					progressbar_delete.setVisibility(View.INVISIBLE);
					isDeleteing = false;
					Youku.showTips(R.string.video_delete_fail);
				}
			}
		};
		delTask.execute();
	}

	private void showDialog_delete() {
		new AlertDialog.Builder(Activity_VideoInfo.this).setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.delete_video_message))
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Progress and isDeleteing are set before the request starts, so back is
						// blocked for its whole duration.
						progressbar_delete.setVisibility(View.VISIBLE);
						isDeleteing = true;
						// 删除视频
						delUploadedVideo(vid);
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setCancelable(false).create().

		show();
	}

	public boolean isPlaying = false;

	/**
	 * Decision order: no network shows a notice; off wifi, a confirm dialog comes first; on wifi,
	 * a password-protected video (publicType 4) asks for a password unless isMyVideo. Example:
	 * wifi, type 4, someone else's video opens the password dialog. isPlaying is set before any
	 * dialog, so repeated taps are ignored until a cancel or PLAY_FINISH clears it.
	 */
	public void clickPlayBtn(View v) {
		F.print("点击play！！！！！");
		if (!YoukuUtil.hasInternet(this)) {
			Youku.showTips(getString(R.string.none_network));
		} else {
			if (Youku.isWifi()) {// 如果是wifi
				// With type 4 and isPlaying already true, control drops to the else branch, where
				// the same isPlaying check blocks a second start.
				if (infoDetail.publicType == 4 && !isPlaying) {
					if (isMyVideo) {// 如果是自己的视频
						isPlaying = true;
						dialog_loading.show();
						new PlayVideo(infoDetail.videoid, infoDetail.publicType, password, Activity_VideoInfo.this,
								handler).playVideo();
					} else {
						isPlaying = true;
						showDialog();// 弹框要求输入密码
					}
				} else {
					if (!isPlaying) {
						isPlaying = true;
						dialog_loading.show();
						new PlayVideo(infoDetail.videoid, infoDetail.publicType, password, Activity_VideoInfo.this,
								handler).playVideo();
					}
				}
			} else {
				if (!isPlaying) {
					isPlaying = true;
					showDialog_ask_notWifi();
				}
			}

		}
	}

	/**
	 * Reached only off wifi. Confirming asks for a password for any type 4 video, including the
	 * user's own; cancelling clears isPlaying.
	 */
	private void showDialog_ask_notWifi() {
		new AlertDialog.Builder(Activity_VideoInfo.this).setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.play_video_notwifi_ask_message))
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (infoDetail.publicType == 4) {
							isPlaying = true;
							showDialog();// 弹框要求输入密码
						} else {
							isPlaying = true;
							dialog_loading.show();
							new PlayVideo(infoDetail.videoid, infoDetail.publicType, password,
									Activity_VideoInfo.this, handler).playVideo();
						}
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						isPlaying = false;
						dialog.dismiss();
					}
				}).setCancelable(false).create().

		show();
	}

	private void showDialog() {
		final EditText text = new EditText(Activity_VideoInfo.this);
		// The password is limited to 10 characters and prefilled with the last one entered, which
		// is kept in password for later plays and the Flash fallback.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		text.setText(password);
		new AlertDialog.Builder(Activity_VideoInfo.this).setTitle(getString(R.string.tips))
				.setMessage(getString(R.string.play_video_input_password)).setView(text)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// A blank or whitespace-only entry is treated like cancel: no play starts
						// and isPlaying is cleared.
						if (!text.getText().toString().trim().equals("")) {
							password = text.getText().toString().trim();
							dialog.dismiss();
							dialog_loading.show();

							new PlayVideo(infoDetail.videoid, infoDetail.publicType, password,
									Activity_VideoInfo.this, handler).playVideo();
						} else {
							dialog.dismiss();
							isPlaying = false;
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						isPlaying = false;
					}
				}).setCancelable(false).create().

		show();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a delete is running, but the login-return flag is cleared either
		// way.
		if (!isDeleteing) {
			finish();
		}
		Activity_Addcomment.isFromLogin = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isPlaying_For_VV = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		F.print("=======Activity_Addcomment.isFromLogin" + Activity_Addcomment.isFromLogin);
		// The player launched on PLAY_START has returned, so the closing Task_VV call runs once.
		if (isPlaying_For_VV) {
			new Task_VV(vid, false).execute();
			isPlaying_For_VV = false;
		}

		// Returning from login to add a comment: the comment saved by Comment_Add_AfterLogin is
		// inserted just as in onActivityResult, and the flag and saved data are cleared so it is
		// added only once.
		if (Activity_Addcomment.isFromLogin) {// 标识是否从登录页面返回的
			Comment comment = new Comment();
			comment.content = Comment_Add_AfterLogin.getComment_content();
			comment.user_name = Comment_Add_AfterLogin.getComment_user();
			comment.create_time = Comment_Add_AfterLogin.getComment_create_time();
			comment.uid = Comment_Add_AfterLogin.getComment_uid();
			comment.notverify = true;
			commentChannel.commentlist.add(0, comment);
			commentChannel.nowSize++;
			commentChannel.totalcomment++;
			infoadapter.notifyDataSetChanged();

			Activity_Addcomment.isFromLogin = false;
			Comment_Add_AfterLogin.clear();// 清空二次封装类的数据
		}
	}

	class TaskUpDown extends AsyncTask<Void, Void, Void> {
		/**
		 * Built when the task is created, on the calling thread, from the vid current at that
		 * moment.
		 */
		private String url = Youku.getUpURL(vid);

		public TaskUpDown() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// POSTs with 30-second connect and read timeouts. A 200 body is parsed as JSON only to
			// log it; other codes are ignored, and every exception is printed, so failures never
			// reach the user.
			connect(url);
			return null;
		}

		private void connect(String StrUrl) {
			F.ot("StrUrl:" + StrUrl);
			InputStream is = null;
			try {
				F.print("url=======" + StrUrl);
				URL url = new URL(StrUrl);

				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				HttpURLConnection httpConn = (HttpURLConnection) conn;
				httpConn.setAllowUserInteraction(false);
				httpConn.setInstanceFollowRedirects(true);
				httpConn.setRequestMethod("POST");
				httpConn.setRequestProperty("User-agent", Youku.User_Agent);

				httpConn.connect();

				int response = httpConn.getResponseCode();
				F.print("response===" + response);

				F.ot("response=" + response);

				if (response == 200) {
					is = httpConn.getInputStream();
					try {
						String jsonString = F.convertStreamToString(is);
						JSONObject object = new JSONObject(jsonString);
						F.print("============object===+" + object);
					} finally {
						is.close();
						httpConn.disconnect();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
