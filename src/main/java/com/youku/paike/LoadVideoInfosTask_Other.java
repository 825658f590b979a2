/*
 * Loads one page of the videos for a given uid in the background into a list supplied by the
 * caller. The request sends no cookie. On success the total goes into total[0], a broadcast with
 * that count goes to the action in receiverStr, each result is parsed and appended, and the
 * handler gets what 0. Any failure sends what 1 without showing a tip. onPostExecute always
 * follows with what 3.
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

public class LoadVideoInfosTask_Other extends AsyncTask<Void, Void, Void> {

	private Context context;
	private int pg;
	private List<VideoInfo> videoInfos;
	private Handler handler;
	public static final int PAGE_SIZE = 40;
	private String uid;
	/**
	 * Broadcast action string; the caller chooses which receiver gets the count.
	 */
	private String receiverStr;
	/**
	 * One-element array used as an out-parameter, so the caller's own array receives the server
	 * total.
	 */
	private int[] total;

	public LoadVideoInfosTask_Other(Context context, int pg, Handler handel,
			List<VideoInfo> videoInfos, String uid, String receiverStr,
			int[] total) {

		super();
		this.uid = uid;
		this.context = context;
		this.pg = pg;
		this.handler = handel;
		this.videoInfos = videoInfos;
		this.receiverStr = receiverStr;
		this.total = total;
	}

	@Override
	protected Void doInBackground(Void... params) {
		startLoadVideoInfoTask();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Queued after the 0 or 1 sent from doInBackground, so the handler sees the result before
		// what 3.
		handler.sendEmptyMessage(3);
	}

	private void startLoadVideoInfoTask() {
		connectAPI();
	}

	private void connectAPI() {
		try {
			String strUrl = Youku.getUrlUserVideoInfo(uid);
			// Example: pg 1 with the uid URL appends &pg=1&pz=40.
			strUrl += "&pg=" + pg + "&pz=" + PAGE_SIZE;
			URL url = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Only the user agent is sent, so unlike LoadVideoInfosTask this request does not
			// carry the login cookie.
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == 200) {
				String jsonString = F.convertStreamToString(httpConn
						.getInputStream());
				JSONObject jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					int total_video = F.getJsonInt(jsonObject, "total");
					// total[0] is written before both the broadcast and the what 0 message are
					// sent.
					total[0] = total_video;
					Intent it = new Intent(receiverStr);
					it.putExtra("tag", 0);
					// Unlike LoadVideoInfosTask, the count is the server total alone, with no
					// pending uploads added.
					it.putExtra("count", total_video);
					context.sendBroadcast(it);

					JSONArray array = jsonObject.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						parseJson(array, i);
					}
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			handler.sendEmptyMessage(1);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Maps one result into a VideoInfo, storing state as status; a JSONException propagates to
	 * connectAPI, which then sends what 1 while keeping the entries already added.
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
