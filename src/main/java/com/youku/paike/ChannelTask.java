/*
 * Fetches one page of a channel's video list in the background and reports the result to a Handler
 * as a message code. doInBackground marks the Channel as fetching and runs the request chosen by
 * type: 1 loads the attention list and 2 loads the hot list. Each result is parsed into a
 * VideoInfo, appended to channel.videoList, and an outcome code is stored in message.
 * onPostExecute then sends that code on the UI thread and clears the fetching flag. The Channel is
 * shared with the caller, and its nextPage() builds the request URL.
 */
package com.youku.paike;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.youku.paike.po.Channel;
import com.youku.paike.po.VideoInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTask extends AsyncTask<Handler, Object, Handler> {
	/**
	 * Outcome code written by the connect methods on the worker thread and read in onPostExecute;
	 * it stays 0 when type is neither 1 nor 2, because no request runs then.
	 */
	private int message;
	protected Channel channel;
	/**
	 * Message codes sent to the Handler: the FETCH_FAIL codes mean the server answered without
	 * success, while the plain FAIL codes mean an exception was thrown.
	 */
	public static final int FAIL = 1300;
	public static final int SUCCESS = 1301;
	public static final int MYATTENTION_FAIL = 1302;
	public static final int MYATTENTION_SUCCESS = 1303;
	public static final int BESTNEW_SUCCESS = 1304;
	public static final int BESTNEW_FAIL = 1305;
	public static final int HOT_SUCCESS = 1306;
	public static final int BESTNEW_FETCH_FAIL = 1309;
	public static final int HOT_FAIL = 1307;
	/**
	 * Selects the request: 1 loads the attention list, 2 the hot list, and any other value sends
	 * no request at all.
	 */
	public int type;
	public static final int MYATTENTION_FETCH_FAIL = 1308;
	public static final int HOT_FETCH_FAIL = 1310;
	protected JSONObject jsonObject;
	public String url;
	public static int count = 0;

	public ChannelTask(Channel channel, int type) {
		super();
		this.channel = channel;
		this.type = type;
	}

	@Override
	protected Handler doInBackground(Handler... params) {
		// Set on the worker thread and cleared only in onPostExecute, so the flag stays true
		// through the whole request and parse.
		channel.isFetching = true;
		if (type == 1) {
			connectAPI1_myattention();
		} else if (type == 2) {
			connectAPI_hot();
		}
		// Hands the first Handler passed to execute() on to onPostExecute, so callers must pass at
		// least one.
		return params[0];

	}

	@Override
	protected void onPostExecute(Handler result) {
		// Runs on the UI thread after doInBackground, so by the time the Handler receives the
		// code, every parsed video is already in channel.videoList.
		Message message = Message.obtain();
		message.what = this.message;
		result.sendMessage(message);
		channel.isFetching = false;
		super.onPostExecute(result);
		F.print("======message======" + this.message);
	}

	private void connectAPI_hot() {
		try {
			// The channel URL is reset to the hot-list base before each call, and nextPage() then
			// builds the actual page URL from it.
			channel.url = Youku.getHotVideo();
			URL url = new URL(channel.nextPage());
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			// getResponseCode() opens the connection implicitly, so no explicit connect() call is
			// needed here.
			int response = httpConn.getResponseCode();
			if (response == 200) {
				String jsonString = F.convertStreamToString(httpConn
						.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					// Integer.valueOf throws on a non-numeric total, and the generic catch turns
					// that into HOT_FAIL before any video is parsed.
					channel.totalVideo = Integer.valueOf(jsonObject
							.getString("total"));
					JSONArray array = jsonObject.getJSONArray("results");
					// Results are appended in server order; if an exception is thrown partway
					// through, the entries already added stay in videoList.
					for (int i = 0; i < array.length(); i++) {
						parseJson1(array, i);
					}
					ChannelTask.this.message = HOT_SUCCESS;
				} else {
					ChannelTask.this.message = HOT_FETCH_FAIL;
				}
			} else if (response == 400) {
				String jsonString = F.convertStreamToString(httpConn
						.getErrorStream());
				F.ot("jsonString:" + jsonString);
				JSONObject object = new JSONObject(jsonString);
				if (object.getString("status").equals("failed")) {
					int code = object.getInt("code");
					if (code == 400) {
						ChannelTask.this.message = HOT_FETCH_FAIL;
					} else {
						ChannelTask.this.message = HOT_FETCH_FAIL;
					}
				}
			} else {
				ChannelTask.this.message = HOT_FETCH_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ChannelTask.this.message = HOT_FAIL;
		} catch (IOException e) {
			ChannelTask.this.message = HOT_FAIL;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			ChannelTask.this.message = HOT_FAIL;
		}
	}

	private void connectAPI1_myattention() {
		try {
			channel.url = Youku.getAttentionVideo();
			URL url = new URL(channel.nextPage());
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			// Unlike the hot request, this one sends the stored cookie string, so its result
			// depends on the current login session.
			httpConn.setRequestProperty("Cookie", Youku.cookieString);
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == 200) {
				String jsonString = F.convertStreamToString(httpConn
						.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					channel.totalVideo = Integer.valueOf(jsonObject
							.getString("total"));
					JSONArray array = jsonObject.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						parseJson1(array, i);
					}
					ChannelTask.this.message = MYATTENTION_SUCCESS;
				} else {
					ChannelTask.this.message = MYATTENTION_FETCH_FAIL;
				}
			} else if (response == 400) {
				String jsonString = F.convertStreamToString(httpConn
						.getErrorStream());
				F.ot("jsonString:" + jsonString);
				JSONObject object = new JSONObject(jsonString);
				if (object.getString("status").equals("failed")) {
					int code = object.getInt("code");
					if (code == 400) {
						ChannelTask.this.message = MYATTENTION_FETCH_FAIL;
					} else {
						ChannelTask.this.message = MYATTENTION_FETCH_FAIL;
					}
				}
			} else {
				ChannelTask.this.message = MYATTENTION_FETCH_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			ChannelTask.this.message = MYATTENTION_FAIL;
		} catch (IOException e) {
			ChannelTask.this.message = MYATTENTION_FAIL;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			ChannelTask.this.message = MYATTENTION_FAIL;
		}
	}

	/**
	 * Maps result i into a VideoInfo and appends it to the shared channel list; the username field
	 * fills both authorname and username, and a JSONException propagates to the caller's catch.
	 */
	protected void parseJson1(JSONArray array, int i) throws JSONException {
		JSONObject result = array.getJSONObject(i);
		VideoInfo vi = new VideoInfo();
		vi.vid = F.getJsonValue(result, "videoid");
		F.print("vid======" + vi.vid);
		vi.starNum = F.getJsonDouble(result, "reputation");
		vi.imageURL = F.getJsonValue(result, "img");
		vi.title = F.getJsonValue(result, "title");
		vi.duration = F.getJsonValue(result, "stripe_bottom");
		vi.authorname = F.getJsonValue(result, "username");
		vi.time = F.getJsonValue(result, "pubdate");
		vi.authorhead = F.getJsonValue(result, "avatar");
		vi.total_comment = F.getJsonInt(result, "total_comment");
		vi.total_up = F.getJsonInt(result, "total_up");
		vi.uid = F.getJsonValue(result, "userid");
		vi.username = F.getJsonValue(result, "username");
		channel.videoList.add(vi);
	}
}
