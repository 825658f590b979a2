/*
 * Shows the list of a user's fans or followed users and lets the viewer follow or unfollow people
 * from the rows. onCreate starts a PeopleTask that fills the shared PeopleChannel and reports back
 * through handler with codes 1300 to 1303. On 1301 the handler records nowSize, refreshes the
 * adapter, broadcasts the total count and toggles the empty-list tip. Scrolling near the end of
 * the loaded rows requests further pages. Follow and unfollow requests reach the same handler as
 * messages 13000 and 13001, run one at a time under the static isfetching flag, and switch the
 * affected row's buttons once the background POST finishes.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.adapter.ListViewAdapter_FansNAttention;
import com.youku.paike.po.PeopleChannel;
import com.youku.paike.po.PeopleInfo;
import com.youku.paike.utils.YoukuUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class Activity_Attention extends Activity {
	/**
	 * Holds the JSON parsed from the last 200 response of addAttention or cancelAttention; it is
	 * written on the AsyncTask worker thread.
	 */
	protected JSONObject jsonObject;
	private String uid;// 所查看用户的id
	/**
	 * Static, so it is shared by every instance of this activity. It is set when a follow or
	 * unfollow starts and cleared in onPostExecute; request messages that arrive meanwhile are
	 * dropped, not queued.
	 */
	public static boolean isfetching = false;// 是否在点击加关注or取消关注
	/**
	 * Passed unchanged to PeopleTask; when the extra is absent the field stays 0, which is FANS.
	 */
	private int type; // FANS:0 ATT:1
	public static final int FANS = 0;
	public static final int ATTENTION = 1;
	private ListView attlist;
	private ListViewAdapter_FansNAttention attAdapter;
	private PeopleChannel attchannel;
	public String id;
	/**
	 * Row index of the pending follow or unfollow, taken from msg.arg1; it builds the view tags
	 * and indexes peopleList.
	 */
	public static int position;
	public static int state;
	public View listitem;
	/**
	 * Outcome code that addAttention or cancelAttention writes on the worker thread;
	 * doInBackground returns it to onPostExecute.
	 */
	private int message;
	/**
	 * Outcome codes stored in message: FAIL for any exception, FETCH_FAIL for a non-success status
	 * or an unexpected HTTP code, LOGIN_FIRST for a 401 body whose code is 401.
	 */
	public static final int SUCCESS = 13001;
	public static final int FAIL = 13000;
	public static final int LOGIN_FIRST = 13002;
	public static final int FETCH_FAIL = 13003;
	private Button btn_cancel_att, btn_add_att;
	private Button btn_add_double;
	private ProgressBar progressBar;
	/**
	 * Copied from msg.arg2; once the person is followed it picks which button shows, 0 giving
	 * btn_cancel_att and any other value btn_add_double.
	 */
	private int is_flower;
	private PeopleTask attchannelTask;
	/**
	 * Set when the first page request starts and cleared by each of the four page-result messages
	 * in handler.
	 */
	private static boolean isrefreshing = false;
	private TextView tip_nonetwork, tip_no_relate;
	private ProgressBar progressbar_refresh;
	private boolean hasInternet = false;// 记录有无网络
	/**
	 * Used as the action of the count broadcast in send.
	 */
	private String receiver; // 更新单个频道视频数量的receiver
	private boolean isself = false;// 是否点击了自己头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle extras = intent.getExtras();
			type = extras.getInt("type");
			uid = extras.getString("uid");// 当前查看用户的id
			receiver = extras.getString("receiver");
		}
		F.print("type!!!!!!!!!!" + type);
		hasInternet = YoukuUtil.hasInternet(Activity_Attention.this);
		attchannel = new PeopleChannel();
		boolean isSelf = false;
		if (Youku.isLogined)
			isSelf = true;
		progressbar_refresh = (ProgressBar) this
				.findViewById(R.id.progressBar_att);
		tip_nonetwork = (TextView) this
				.findViewById(R.id.textview_nonetwork_att);
		tip_nonetwork.setText(R.string.none_network);
		tip_no_relate = (TextView) this.findViewById(R.id.textview_norelate_att);
		tip_no_relate.setText(R.string.no_att_other);
		// The own-list wording replaces the default only when a user is logged in and the viewed
		// uid equals Youku.UID; every other case keeps no_att_other.
		if(uid!=null&&Youku.isLogined&&Youku.UID!=null){
		if (uid.equals(Youku.UID)) {
			tip_no_relate.setText(R.string.no_att);
		}
		}else tip_no_relate.setText(R.string.no_att_other);
		attlist = (ListView) findViewById(R.id.list_att);
		attlist.setOnScrollListener(scrollListener);
		// The adapter shares attchannel with this activity, so rows reflect whatever PeopleTask
		// and the follow handlers write into it.
		attAdapter = new ListViewAdapter_FansNAttention(this, attlist,
				attchannel, handler, 15000);
		attlist.setAdapter(attAdapter);
		// Without a connection only the no-network tip shows and the first page is not requested.
		if (!hasInternet) {
			tip_nonetwork.setVisibility(View.VISIBLE);
			attlist.setVisibility(View.GONE);
			progressbar_refresh.setVisibility(View.GONE);
		} else {
		isrefreshing = true;
		attlist.setVisibility(View.VISIBLE);
		// The same attchannel is reused by every later page fetch, so results accumulate in one
		// peopleList.
		attchannelTask = new PeopleTask(attchannel, uid, type);
		attchannelTask.execute(handler);
		progressbar_refresh.setVisibility(View.VISIBLE);
		}
		attlist.setOnItemClickListener(itemClickListener);
		attlist.setFocusable(true);
		attlist.setFocusableInTouchMode(true);
		attlist.setOnScrollListener(scrollListener);

	}

	/*************** 点击事件 **********************/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes peopleList directly, so list rows must map one to one
			// onto its entries.
			PeopleInfo pi = attchannel.peopleList.get(position);
			// The comparison runs only when logged in and both ids are non-null; otherwise isself
			// is false.
			isself = Youku.isLogined&&pi.id!=null&&Youku.UID!=null
			&& pi.id.equals(Youku.UID);
			Intent detailIntent = new Intent(Activity_Attention.this,
					UC_Home_Other_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", pi.id);
			bundle.putBoolean("isSelf", isself);
			bundle.putString("name", pi.name);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
		}
	};
	/*********** 滚动加载更多 **********/
	protected int firstVisibleItem;

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		public void onScroll(final AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Activity_Attention.this.firstVisibleItem = firstVisibleItem;
			// One past the index of the last visible row, e.g. firstVisibleItem 10 with 8 rows
			// visible gives 18.
			int lastItem = firstVisibleItem + visibleItemCount;// 滚动的最后一项
			fetchNextPage(lastItem);
		}
	};
	private static final int DLG_LOADING = 0;
	private static final int DLG_NETWORK_ERROR = 1;

	/** 从网络获取总共的人数以及部分的人的信息 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Page-load results: 1300 network error, 1303 API error, 1302 login needed, 1301 data
			// loaded. Every branch hides the spinner and clears isrefreshing.
			case 1300:
				Youku.showTips(Activity_Attention.this
						.getString(R.string.network_error));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			case 1303:
				Youku.showTips(Activity_Attention.this
						.getString(R.string.api_error));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			case 1302:
				Youku.showTips(Activity_Attention.this
						.getString(R.string.login_first));
				progressbar_refresh.setVisibility(View.GONE);
				isrefreshing = false;
				break;
			case 1301:
				tip_nonetwork.setVisibility(View.GONE);// 如果有数据，就消失
				// nowSize changes only here, so fetchNextPage compares scroll position against the
				// size as of the last completed page.
				attchannel.nowSize = attchannel.peopleList.size();
				isrefreshing = false;
				progressbar_refresh.setVisibility(View.GONE);
				attAdapter.notifyDataSetChanged();
				// The total is broadcast again after each loaded page.
				send(attchannel.totalPeople);
				judge_related_tips();
				break;
			case 13000:// 加关注
				// While another follow or unfollow is in flight this message is ignored.
				if (!isfetching) {
					isfetching = true;
					id = msg.getData().getString("id");
					// arg1 carries the row index, arg2 the is_flower value and the data bundle the
					// friend id under "id".
					position = msg.arg1;
					is_flower = msg.arg2;
					F.print("position=======" + position);
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected void onPreExecute() {
							// Views are found by per-row tags, so only rows currently attached to
							// the list can be found; for an off-screen row the lookups return null
							// and the visible changes are skipped.
							progressBar = (ProgressBar) attlist
									.findViewWithTag("progressbar" + position);
							btn_cancel_att = (Button) attlist
									.findViewWithTag("btn_cancel_att"
											+ position);
							btn_add_att = (Button) attlist
									.findViewWithTag("btn_add_att" + position);
							btn_add_double = (Button) attlist
									.findViewWithTag("btn_cancel_double"
											+ position);
							// 设置控件
							if (progressBar != null && btn_cancel_att != null
									&& btn_add_att != null
									&& btn_add_double != null) {
								progressBar.setVisibility(View.VISIBLE);// 显示圆圈
								btn_cancel_att.setVisibility(View.INVISIBLE);
								btn_add_att.setVisibility(View.INVISIBLE);
								btn_add_double.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						protected Integer doInBackground(Void... params) {
							addAttention(id);
							// Returns the field that addAttention just set, carrying the outcome
							// from the worker thread to onPostExecute.
							return message;
						}

						@Override
						protected void onPostExecute(Integer result) {
							// The lookups run again because the list may have scrolled during the
							// request, so the views found in onPreExecute may belong to another
							// row or be detached.
							btn_cancel_att = (Button) attlist
									.findViewWithTag("btn_cancel_att"
											+ position);
							btn_add_att = (Button) attlist
									.findViewWithTag("btn_add_att" + position);
							btn_add_double = (Button) attlist
									.findViewWithTag("btn_cancel_double"
											+ position);
							progressBar = (ProgressBar) attlist
									.findViewWithTag("progressbar" + position);
							if (progressBar != null && btn_cancel_att != null
									&& btn_add_att != null
									&& btn_add_double != null) {
								if (result == Activity_Attention.SUCCESS) {// 加关注成功
									F.print("success！！！！！！！！！！！！！！！！！！！！！！！！！！！");
									if (is_flower == 0) { // is_flower为0时，显示“取消关注”的按钮
										btn_cancel_att.setVisibility(View.VISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double.setVisibility(View.INVISIBLE);
									} else {
										btn_cancel_att.setVisibility(View.INVISIBLE);
										btn_add_att.setVisibility(View.INVISIBLE);
										btn_add_double
												.setVisibility(View.VISIBLE);
									}
									// Updating the model keeps the row correct when the adapter
									// redraws or recycles it.
									PeopleInfo pInfo = attchannel.peopleList
											.get(position);
									pInfo.is_friend = true;
									attAdapter.notifyDataSetChanged();

								} else if (result == Activity_Attention.FAIL) {
									Youku.showTips(Activity_Attention.this
											.getString(R.string.network_error));
									F.print("=======message=====" + message);
									btn_cancel_att
											.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.VISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
								} else {
									Youku.showTips(Activity_Attention.this
											.getString(R.string.api_error));
									btn_cancel_att
											.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.VISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
								}
								progressBar.setVisibility(View.INVISIBLE);
							}
							// 对应的控件不存在时，只更新数据
							else {
								if (result == Activity_Attention.SUCCESS) {// 加关注成功
									PeopleInfo pInfo = attchannel.peopleList
											.get(position);
									pInfo.is_friend = true;
									attAdapter.notifyDataSetChanged();
								}
							}
							// Released only here, after the UI update, so a new request cannot
							// start before this row is settled.
							isfetching = false;
						}
					}.execute();
				}
				break;
			case 13001:// 取消关注
				// Unfollow mirrors the follow flow, with cancelAttention as the network call.
				if (!isfetching) {
					isfetching = true;
					id = msg.getData().getString("id");
					is_flower = msg.arg2;
					position = msg.arg1;
					F.print("position=======" + position);
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected void onPreExecute() {
							progressBar = (ProgressBar) attlist
									.findViewWithTag("progressbar" + position);
							btn_cancel_att = (Button) attlist
									.findViewWithTag("btn_cancel_att"
											+ position);
							btn_add_att = (Button) attlist
									.findViewWithTag("btn_add_att" + position);
							btn_add_double = (Button) attlist
									.findViewWithTag("btn_cancel_double"
											+ position);
							if (progressBar != null && btn_cancel_att != null
									&& btn_add_att != null
									&& btn_add_double != null) {
								progressBar.setVisibility(View.VISIBLE);
								btn_cancel_att.setVisibility(View.INVISIBLE);
								btn_add_att.setVisibility(View.INVISIBLE);
								btn_add_double.setVisibility(View.INVISIBLE);
							}
						}

						@Override
						protected Integer doInBackground(Void... params) {
							cancelAttention(id);
							return message;
						}

						@Override
						protected void onPostExecute(Integer result) {
							btn_add_double = (Button) attlist
									.findViewWithTag("btn_cancel_double"
											+ position);
							btn_cancel_att = (Button) attlist
									.findViewWithTag("btn_cancel_att"
											+ position);
							btn_add_att = (Button) attlist
									.findViewWithTag("btn_add_att" + position);
							progressBar = (ProgressBar) attlist
									.findViewWithTag("progressbar" + position);
							if (progressBar != null && btn_cancel_att != null
									&& btn_add_att != null
									&& btn_add_double != null) {
								// Success always shows the follow button and clears is_friend,
								// whatever is_flower was.
								if (result == Activity_Attention.SUCCESS) {// 取消关注成功
									F.print("success！！！！！！！！！！！！！！！！！！！！！！！！！！！");
									btn_cancel_att
											.setVisibility(View.INVISIBLE);
									btn_add_att.setVisibility(View.VISIBLE);
									btn_add_double.setVisibility(View.INVISIBLE);
									PeopleInfo pInfo = attchannel.peopleList
											.get(position);
									pInfo.is_friend = false;
									attAdapter.notifyDataSetChanged();
								} else if (result == Activity_Attention.FAIL) {
									Youku.showTips(Activity_Attention.this
											.getString(R.string.network_error));
									F.print("=======message=====" + message);
									// On failure the button shown before the request is restored,
									// chosen by is_flower the same way as after a follow succeeds.
									if (is_flower == 0) {
										btn_cancel_att
												.setVisibility(View.VISIBLE);
										btn_add_att
												.setVisibility(View.INVISIBLE);
										btn_add_double
												.setVisibility(View.INVISIBLE);
									} else {
										btn_cancel_att
												.setVisibility(View.INVISIBLE);
										btn_add_att
												.setVisibility(View.INVISIBLE);
										btn_add_double
												.setVisibility(View.VISIBLE);
									}
								} else {
									Youku.showTips(Activity_Attention.this
											.getString(R.string.api_error));
									if (is_flower == 0) {
										btn_cancel_att
												.setVisibility(View.VISIBLE);
										btn_add_att
												.setVisibility(View.INVISIBLE);
										btn_add_double
												.setVisibility(View.INVISIBLE);
									} else {
										btn_cancel_att
												.setVisibility(View.INVISIBLE);
										btn_add_att
												.setVisibility(View.INVISIBLE);
										btn_add_double
												.setVisibility(View.VISIBLE);
									}
								}
								progressBar.setVisibility(View.INVISIBLE);
							}
							// 对应的控件不存在时，只更新数据
							else {
								if (result == Activity_Attention.SUCCESS) {// 取消关注成功
									PeopleInfo pInfo = attchannel.peopleList
											.get(position);
									pInfo.is_friend = false;
									attAdapter.notifyDataSetChanged();
								}
							}
							isfetching = false;
						}
					}.execute();
				}
				break;
			default:
				break;
			}

		}
	};

	/** 发送广播以显示订阅数量 */
	public void send(int totalPeople) {
		// The broadcast action is the receiver string from the launching intent; extras carry tag
		// 1 and the total count.
		Intent intent2 = new Intent(receiver);
		intent2.putExtra("tag", 1);
		intent2.putExtra("count", totalPeople);
		sendBroadcast(intent2);
	}

	/** 获取更多用户的信息 */
	public void fetchNextPage(int i) {
		// Skips while the channel reports a fetch in progress, so repeated onScroll calls do not
		// start overlapping page requests.
		if (attchannel.isFetching)
			return;
		// Fetches when the last visible row is within 3 of the loaded count and more people
		// remain, capped at 10000. E.g. nowSize 20 and totalPeople 50: lastItem 17 triggers a
		// fetch, 16 does not.
		if (i >= attchannel.nowSize - 3 && attchannel.nowSize < attchannel.totalPeople
				&& attchannel.nowSize < 10000) {
			fetchNextPage();
		}
	}

	private void fetchNextPage() {
		attchannelTask = new PeopleTask(attchannel, uid, type);
		attchannelTask.execute(handler);
	}
   /** 没有相关用户时显示提示 */
	private void judge_related_tips() {
		// Decided from nowSize, which handler sets after each page loads, so the tip reflects the
		// list as loaded so far.
		if (attchannel.nowSize == 0)
			tip_no_relate.setVisibility(View.VISIBLE);
		else
			tip_no_relate.setVisibility(View.GONE);
	}
	/**
	 * Takes a View so it can act as a click handler; it only closes the activity.
	 */
	public void clickBackBtn(View v) {
		finish();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**************** 添加关注 ******************/
	public void addAttention(String friend_uid) {
		// Sends a POST to the add-follow endpoint and records the outcome in message; it blocks,
		// so handler runs it from doInBackground.
		HttpURLConnection httpcon = null;
		try {
			// Form-style body; friend_uid is appended as given, with the GUID and the statistics
			// suffix after it.
			String urlval = "pid=YOUR_PID&friend_uid=" + friend_uid
					+ "&guid=" + Youku.GUID + Youku.StatisticsParameter;
			String strurl = Youku.getAddattention();
			URL url = new URL(strurl);
			URLConnection con = url.openConnection();
			// Connecting and reading may each take up to 20 seconds before an IOException ends in
			// FAIL.
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);

			httpcon = (HttpURLConnection) con;
			httpcon.setAllowUserInteraction(false);
			httpcon.setInstanceFollowRedirects(true);
			httpcon.setRequestMethod("POST");

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// The session cookie and user agent from Youku go with the request.
			httpcon.setRequestProperty("Cookie", Youku.cookieString);
			httpcon.setRequestProperty("User-agent", Youku.User_Agent);
			httpcon.connect();

			// The body is written after connect; closing the stream sends it before the response
			// code is read.
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes(urlval);
			out.flush();
			out.close();

			int code = httpcon.getResponseCode();
			F.print("response======" + code);
			// A 200 alone is not success: the JSON status must equal "success", otherwise
			// FETCH_FAIL.
			if (code == 200) {
				F.print("添加成功11111111111!!!!!!!!!");
				String jsonString = F.convertStreamToString(httpcon
						.getInputStream());
				jsonObject = new JSONObject(jsonString);
				String status = F.getJsonValue(jsonObject, "status");
				if (status.equals("success")) {
					message = Activity_Attention.SUCCESS;
				} else
					message = Activity_Attention.FETCH_FAIL;
			} else if (code == 401) {
				// For error codes HttpURLConnection exposes the body through getErrorStream, as
				// getInputStream throws.
				String errorMsg = F.convertStreamToString(httpcon
						.getErrorStream());
				F.ot("jsonString:" + errorMsg);
				JSONObject tmp = new JSONObject(errorMsg);
				if (tmp.getString("status").equals("failed")) {
					// A failed status with code 401 means the user must log in; any other code in
					// that body gives FETCH_FAIL.
					if (tmp.getInt("code") == 401) {
						message = Activity_Attention.LOGIN_FIRST;
					} else {
						message = Activity_Attention.FETCH_FAIL;
					}
				}
			} else {
				message = Activity_Attention.FETCH_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = Activity_Attention.FAIL;
		} catch (IOException e) {
			message = Activity_Attention.FAIL;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			message = Activity_Attention.FAIL;
		} finally {
			// Runs on every path, releasing the connection even after an exception.
			if (httpcon != null)
				httpcon.disconnect();
		}
	}
	
   /****************** 取消关注 *********************/
	public void cancelAttention(String friend_uid) {
		// Same request flow and outcome codes as addAttention, but posted to the delete-follow
		// endpoint.
		HttpURLConnection httpcon = null;
		try {
			String urlval = "pid=YOUR_PID&friend_uid=" + friend_uid
					+ "&guid=" + Youku.GUID+Youku.StatisticsParameter;
			String strurl = Youku.getDelattention();
			URL url = new URL(strurl);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(20000);
			con.setReadTimeout(20000);

			httpcon = (HttpURLConnection) con;
			httpcon.setAllowUserInteraction(false);
			httpcon.setInstanceFollowRedirects(true);
			httpcon.setRequestMethod("POST");

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			httpcon.setRequestProperty("Cookie", Youku.cookieString);
			httpcon.setRequestProperty("User-agent", Youku.User_Agent);
			httpcon.connect();
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes(urlval);
			out.flush();
			out.close();
			// Response handling matches addAttention: 200 with status "success" gives SUCCESS, 401
			// is checked for a login failure, anything else is FETCH_FAIL.
			int code = httpcon.getResponseCode();
			F.print("response======" + code);
			if (code == 200) {
				F.print("删除成功11111111111!!!!!!!!!");
				String jsonString = F.convertStreamToString(httpcon
						.getInputStream());
				jsonObject = new JSONObject(jsonString);
				String status = F.getJsonValue(jsonObject, "status");

				if (status.equals("success")) {
					message = Activity_Attention.SUCCESS;
				} else
					message = Activity_Attention.FETCH_FAIL;
			} else if (code == 401) {
				String errorMsg = F.convertStreamToString(httpcon
						.getErrorStream());
				F.ot("jsonString:" + errorMsg);
				JSONObject tmp = new JSONObject(errorMsg);
				if (tmp.getString("status").equals("failed")) {
					if (tmp.getInt("code") == 401) {
						message = Activity_Attention.LOGIN_FIRST;
					} else {
						message = Activity_Attention.FETCH_FAIL;
					}
				}
			} else {
				message = Activity_Attention.FETCH_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = Activity_Attention.FAIL;
		} catch (IOException e) {
			message = Activity_Attention.FAIL;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			message = Activity_Attention.FAIL;
		} finally {
			if (httpcon != null)
				httpcon.disconnect();
		}
	}
}
