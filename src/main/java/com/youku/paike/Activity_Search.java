/*
 * Searches users by a typed term and shows the matches in a paged list whose rows open that user's
 * home screen. The search button resets the list state and sends a begin message. The UI-thread
 * handler then starts a LoadSearchTask, which fetches one page over HTTP and reports back with
 * messages that carry the task itself. The handler adds rows only from the task it last started,
 * and the adapter asks for the next page when the last row is drawn while fewer rows than the
 * reported total are loaded.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.youku.paike.po.UserInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Search extends Activity {

	private SearchAdapter adapter;
	/**
	 * Rows from all loaded pages in display order; the adapter and the item click listener read
	 * it, and it changes only on the UI thread.
	 */
	public List<UserInfo> userInfos = new ArrayList<UserInfo>();
	private EditText search_content;
	private Button search_button;
	private ListView search_list;
	private TextView result_total; 
	private TextView search_empty;
	private ProgressBar progressBar;
	/**
	 * Match count reported by the server for the current term; compared with the row count to
	 * decide whether more pages exist.
	 */
	public int total;

	/**
	 * Message codes for the handler; success and failure carry the sending task in obj, while
	 * begin and empty carry nothing.
	 */
	public final int LoadSearchListSuccess = 0;
	public final int LoadSearchListfailure = 1;
	public final int LoadSearchListBegin = 2;
	public final int LoadSearchListEmpty = 3;
	/**
	 * True while a page request is in flight, so getView does not start a second request for the
	 * same page.
	 */
	public boolean isLoading;
	/**
	 * Last requested page; it starts at 0 and is raised before each request, so the first request
	 * asks for page 1.
	 */
	private int pageNum;
	private String search;
	/**
	 * Task whose results are accepted; replies from any older task are dropped by an identity
	 * comparison.
	 */
	private LoadSearchTask currentTask;
	

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LoadSearchListSuccess:
				// Without this check, a reply from a task replaced by a newer search would add
				// rows for the old term to the new list.
				if (msg.obj != currentTask) {
					break;
				}
				userInfos.addAll(currentTask.rows);
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				// total is copied from the load task here, on the UI thread.
				total = currentTask.resultTotal;
				result_total.setText(String.valueOf(total) + "");
				adapter.notifyDataSetChanged();
				break;
			case LoadSearchListfailure:
				if (msg.obj != currentTask) {
					break;
				}
				isLoading = false;
				progressBar.setVisibility(View.GONE);
				// Undoes the increment from the begin case so the next attempt requests the same
				// page again.
				pageNum--;
				break;
			case LoadSearchListBegin:
				isLoading = true;
				progressBar.setVisibility(View.VISIBLE);
				search_empty.setVisibility(View.INVISIBLE);
				// The page is raised before the task is built, so each task keeps its own fixed
				// page number.
				pageNum++;
				currentTask = new LoadSearchTask(Activity_Search.this, search, pageNum);
				currentTask.execute();
				break;
			case LoadSearchListEmpty:
				// Sent after every task finishes, stale ones included; the empty text shows only
				// when no rows are loaded at all.
				if (userInfos.size() == 0) {
					search_empty.setVisibility(View.VISIBLE);
				} else {
					search_empty.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_list);
		initViews();
	}

	private void initViews() {
		search_content = (EditText) findViewById(R.id.search_content);
		search_button = (Button) findViewById(R.id.search_button);
		search_list = (ListView) findViewById(R.id.search_list);
		result_total = (TextView) findViewById(R.id.resultTotal);
		search_empty = (TextView) findViewById(R.id.search_empty);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		adapter = new SearchAdapter(this);
		search_list.setAdapter(adapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position maps directly to userInfos because getCount returns its size.
				String uid = userInfos.get(position).uid;
				Intent it = new Intent(Activity_Search.this,
						UC_Home_Other_Activity.class);
				it.putExtra("uid", uid);
				Activity_Search.this.startActivity(it);
			}
		});

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Youku.isConnectInternet()) {
					Youku.showTips(R.string.none_network);
				} else {
					search = null;
					search = search_content.getText().toString();
					// Blank or whitespace-only terms are rejected without touching the current
					// results.
					if(search == null || search.trim().equals("")){
						Youku.showTips(R.string.search_content_invalid);
					}else{
						result_total.setText(R.string.uc_home_unknow);
						// Reset before the begin message, so the new term starts at page 1 with an
						// empty list and an unknown total.
						userInfos.clear();
						total = 0;
						pageNum = 0;
						// Cleared so the begin case runs even if an earlier request is still
						// pending; that request's late reply is discarded by the currentTask
						// check.
						isLoading = false;
						handler.sendEmptyMessage(LoadSearchListBegin);
					}
				}	
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class SearchAdapter extends BaseAdapter {
		private AsyncImageLoader asyncImageLoader;
		private LayoutInflater mInflater;
		private Context mContext;

		public SearchAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			if (asyncImageLoader == null) {
				asyncImageLoader = new AsyncImageLoader();
			}
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the UserInfo; callers read userInfos directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.search_list_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final UserInfo user = userInfos.get(position);
			// The placeholder is set first so a recycled row never shows the avatar of the user it
			// showed before.
			holder.avatar.setImageResource(R.drawable.uc_no_userphoto);
			String avatar = user.avatarUrl;
			// Tagging the view with the URL lets the callback find, through findViewWithTag, a row
			// that still shows that URL; if the row was recycled for another user, no view matches
			// and the image is dropped.
			holder.avatar.setTag(avatar);
			Drawable cachedImage = asyncImageLoader.loadDrawable(avatar,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) search_list
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null result is applied at once; otherwise the image arrives later through the
			// callback.
			if (cachedImage != null) {
				holder.avatar.setImageDrawable(cachedImage);
			}
			holder.name.setText(user.name);

			Log.i("as", "isLoading = " + isLoading);
			Log.i("as", "userInfos.size() = " + userInfos.size());
			// Load the next page once the last row is shown
			if (Youku.isConnectInternet()) {
				// Example with a total of 75 and 30 rows per page: after page 1, drawing row 29
				// requests page 2; row 59 then requests page 3; at 75 rows the size check stops
				// further requests.
				if ((position == userInfos.size() - 1)
						&& userInfos.size() < total && !isLoading) {
					handler.sendEmptyMessage(LoadSearchListBegin);
				}
			}

			return convertView;
		}

		class ViewHolder {
			public ImageView avatar;
			public TextView name;
		}
	}

	/**
	 * Fetches one page of matches on a worker thread; rows and resultTotal are filled there and
	 * read by the handler only after the success message.
	 */
	class LoadSearchTask extends AsyncTask<Void, Void, Void> {

		private Context context;
		private String username;
		private int pageNum;
		private final int pageSize = 30;
		private List<UserInfo> rows = new ArrayList<UserInfo>();
		private int resultTotal;

		public LoadSearchTask(Context context, String username, int pageNum) {
			this.context = context;
			this.username = username;
			this.pageNum = pageNum;
		}

		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after connectAPI, whatever its outcome, so the empty-text
			// state is refreshed after each request.
			handler.sendEmptyMessage(LoadSearchListEmpty);
			super.onPostExecute(result);
		}

		private void connectAPI() {
			try {
				// Adds the page as pg and the page size as pz to the search URL built from the
				// term.
				String strUrl = Youku.getUrlSearch(username)
						+ "&pg=" + pageNum + "&pz=" + pageSize;
				Log.i("as", "strUrl = " + strUrl);
				Log.i("as", "pageNum = " + pageNum);
				Log.i("as", "username = " + username);
				URL url = new URL(strUrl);
				java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.connect();
				// Only HTTP 200 with status "success" counts as success; any other code, status or
				// exception sends the failure message, so the handler clears isLoading and rolls
				// back pageNum.
				if (conn.getResponseCode() == 200) {
					String jsonString = F.convertStreamToString(conn
							.getInputStream());
					JSONObject json = new JSONObject(jsonString);
					String status = F.getJsonValue(json, "status");
					if (status.equals("success")) {
						resultTotal = F.getJsonInt(json, "total");
						Log.i("as", "total = " + resultTotal);
						JSONArray resultsArray = json.getJSONArray("results");
						for (int i = 0; i < resultsArray.length(); i++) {
							parseJson(resultsArray, i);
						}
						// Sent after every result is parsed, so the handler sees the complete rows
						// list.
						handler.obtainMessage(LoadSearchListSuccess, this).sendToTarget();
					} else {
						handler.obtainMessage(LoadSearchListfailure, this).sendToTarget();
					}
				} else {
					handler.obtainMessage(LoadSearchListfailure, this).sendToTarget();
				} 
			} catch (MalformedURLException e) {
				handler.obtainMessage(LoadSearchListfailure, this).sendToTarget();
				e.printStackTrace();
			} catch (java.io.IOException e) {
				handler.obtainMessage(LoadSearchListfailure, this).sendToTarget();
				e.printStackTrace();
			} catch (Exception e) {
				handler.obtainMessage(LoadSearchListfailure, this).sendToTarget();
				e.printStackTrace();
			}
		}

		/**
		 * Appends the result object at index i to this task's rows. Throws JSONException if that element
		 * is not an object.
		 */
		private void parseJson(JSONArray jsonArray, int i) throws JSONException {
			JSONObject json = jsonArray.getJSONObject(i);
			UserInfo userInfo = new UserInfo();
			userInfo.uid = F.getJsonValue(json, "userid");
			userInfo.name = F.getJsonValue(json, "username");
			userInfo.avatarUrl = F.getJsonValue(json, "avatar");
			userInfo.is_friend = F.getJsonBoolean(json, "is_friend");
			userInfo.is_follower = F.getJsonBoolean(json, "is_follower");
			rows.add(userInfo);
		}
	}
}
