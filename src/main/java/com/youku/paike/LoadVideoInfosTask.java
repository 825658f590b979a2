/*
 * Loads one page of video entries from the user-video URL in the background, sending the stored
 * cookie, and appends them to a list supplied by the caller. On success it stores the total in
 * UC_Home_VideoList_Activity.total, broadcasts a count, parses each result and sends what 0 to the
 * handler. Any failure shows a tip and sends what 1 instead. onPostExecute then always sends what
 * 5, so the handler receives two messages per run.
 */
package com.youku.paike;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.youku.paike.po.VideoInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadVideoInfosTask extends AsyncTask<Void, Void, Void> {

	private Context context;
	/**
	 * Page number sent as pg; each page requests PAGE_SIZE entries.
	 */
	private int pg;
	private List<VideoInfo> videoInfos;
	private Handler handler;
	public static final int PAGE_SIZE = 40;

	public LoadVideoInfosTask(Context context, int pg, Handler handel,
			List<VideoInfo> videoInfos) {
		super();
		this.context = context;
		this.pg = pg;
		this.handler = handel;
		this.videoInfos = videoInfos;
	}

	@Override
	protected Void doInBackground(Void... params) {
		startLoadVideoInfoTask();
		return null;
	}

	private void startLoadVideoInfoTask() {
		UC_Home_VideoList_Activity.isLoading = true;
		connectAPI();
	}

	@Override
	protected void onPostExecute(Void result) {
		// Sent on the UI thread after doInBackground returns, so it is queued behind the 0 or 1
		// already sent from the worker thread.
		handler.sendEmptyMessage(5);
	}

	private void connectAPI() {
		try {
			String strUrl = Youku.getUrlUserVideoInfo();
			// Example: pg 2 appends &pg=2&pz=40, so the base URL must already contain a query
			// string.
			strUrl += "&pg=" + pg + "&pz=" + PAGE_SIZE;
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			conn.setRequestProperty("Cookie", Youku.cookieString);
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == 200) {
				String jsonString = F.convertStreamToString(httpConn
						.getInputStream());
				JSONObject jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					int total = F.getJsonInt(jsonObject, "total");

					UC_Home_VideoList_Activity.total = total;

					Intent it = new Intent("com.youku.paike.uc_home");
					it.putExtra("tag", 0);
					// The count adds pending upload tasks to the server total; for example, 35
					// videos on the server plus 2 queued uploads gives 37.
					it.putExtra("count",
							(total + UploadProcessor.getUploadTasks().size()));
					// The broadcast goes out before the results are parsed, so receivers get the
					// count even if parsing later fails.
					context.sendBroadcast(it);
					JSONArray array = jsonObject.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						parseJson(array, i);
					}
					// Sent from the worker thread only after every entry has been added to
					// videoInfos.
					handler.sendEmptyMessage(0);
				} else {
					Youku.showTips(R.string.api_error);
					handler.sendEmptyMessage(1);
				}
			} else {
				Youku.showTips(R.string.api_error);
				handler.sendEmptyMessage(1);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Youku.showTips(R.string.network_error);
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			Youku.showTips(R.string.network_error);
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			Youku.showTips(R.string.network_error);
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Maps one result into a VideoInfo, storing state as status, and appends it to the caller's
	 * list from the worker thread.
	 */
	private void parseJson(JSONArray array, int i) throws JSONException {
		JSONObject result = array.getJSONObject(i);
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.vid = F.getJsonValue(result, "videoid");
		videoInfo.title = F.getJsonValue(result, "title");
		videoInfo.imageURL = F.getJsonValue(result, "img");
		videoInfo.publishTime = F.getJsonValue(result, "pubdate");
		videoInfo.uid = F.getJsonValue(result, "userid");
		videoInfo.status = F.getJsonInt(result, "state");
		videoInfos.add(videoInfo);
	}
}
