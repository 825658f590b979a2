/*
 * Looks up a playable address for one video and hands it to a Handler. playVideo checks for a
 * network and a non-empty vid, then runs AsycGetVideoUri. Its background connectAPI picks a stream
 * (m3u8) or file (3gphd) format, queries the play API with the optional password and lets
 * parseJson fill playUrl from the first entry of that format. onPostExecute always sends 200, then
 * sends 202 when playUrl is empty, or 201 with the address under the "url" key of the message's
 * Bundle.
 */
package com.youku.paike;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youku.paike.utils.YoukuUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放视频的帮助类
 * 
 * 设置vid和password，然后调用playVideo，该类提供了基本的客户端错误检查
 * 
 */
public class PlayVideo {

	/**
	 * 当前播放视频的格式，可能为流(m3u8)或者文件(3gphd)
	 */
	public String formatStr = "";

	/**
	 * Stays null unless parseJson succeeds; every failure in connectAPI is caught there, so the
	 * Handler learns of it only through message 202.
	 */
	private String playUrl;

	private String vid;
	private int type = 0;
	private String password;

	private Context context;
	private Handler handler;

	/**
	 * 普通公开
	 */
	public final int PUBLIC_CODE = 0;
	/**
	 * 朋友公开
	 */
	public final int FRIEND_CODE = 1;
	/**
	 * 密码公开
	 */
	public final int PASSWORD_CODE = 4;

	/**
	 * 其他错误
	 */
	public final int OTHER_ERROR = 100;
	/**
	 * 国外Ip
	 */
	public final int LIMIT_OVERSEA = 101;
	/**
	 * 仅朋友公开
	 */
	public final int LIMIT_ONLY_FRIEND = 102;
	/**
	 * owner无版权
	 */
	public final int LIMIT_COPYRIGHT = 104;
	/**
	 * 密码错误
	 */
	public final int LIMIT_PASSWORD = 105;
	/**
	 * 视频不存在
	 */
	public final int NONE_EXIST = 106;

	/**
	 * 构造函数
	 * 
	 * @param vid
	 * @param type
	 * @param password
	 * @param context
	 * @param handler
	 */
	public PlayVideo(String vid, int type, String password, Context context, Handler handler) {
		this.vid = vid;
		this.type = type;
		this.password = password;
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 播放视频
	 */
	public void playVideo() {
		if (!Youku.isConnectInternet()) {
			Youku.showTips(R.string.none_network);
		} else if (TextUtils.isEmpty(vid)) {
			Youku.showTips(R.string.play_init_error);
		} else {
			new AsycGetVideoUri().execute();
		}
	}

	class AsycGetVideoUri extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			connectAPI();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if (TextUtils.isEmpty(playUrl)) {
				handler.sendEmptyMessage(200);
				handler.sendEmptyMessage(202);
			} else {
				// 要用handler来处理，不要直接调用
				handler.sendEmptyMessage(200);
				Message msg=Message.obtain();
				msg.what=201;
				Bundle bundle=new Bundle();
				bundle.putString("url", playUrl);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

		private void connectAPI() {
			HttpURLConnection conn = null;
			try {
				String realUrl;
				// 根据Android版本号和CPU频率判断是否可以播放流
				if (Youku.API_LEVEL >= 14 && Youku.isCpuFreqFit) {
					realUrl = Youku.getUrlPlayVideo(vid, 6);
					formatStr = "m3u8";
				} else {
					realUrl = Youku.getUrlPlayVideo(vid, 4);
					formatStr = "3gphd";
				}

				// 加上密码
				if (!TextUtils.isEmpty(password)) {
					// Added with '&', so it is joined to the query string already in realUrl; the
					// password is URL-encoded.
					realUrl += "&password=" + URLEncoder.encode(password, "UTF-8");
				}

				URL url = new URL(realUrl);

				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setRequestProperty("User-agent", Youku.User_Agent);

				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.connect();
				int response = conn.getResponseCode();

				if (response == HttpURLConnection.HTTP_OK) {
					String jsonString = F.convertStreamToString(conn.getInputStream());
					JSONObject jsonObject = new JSONObject(jsonString);
					// A non-success status shows a tip and leaves playUrl unset.
					if (!F.getJsonValue(jsonObject, "status").equals("success")) {
						Youku.showTips(R.string.play_video_error);
					} else {
						JSONObject results = jsonObject.getJSONObject("results");
						// A missing format key or a null first entry also leaves playUrl unset.
						if (!results.isNull(formatStr)) {
							JSONArray jsonArr = results.getJSONArray(formatStr);
							if (!jsonArr.isNull(0)) {
								parseJson(jsonArr);
							}
						}
					}
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					// disconnect runs on success and failure alike, including after an exception.
					conn.disconnect();
				}
			}
		}

		private void parseJson(JSONArray jsonArray) throws JSONException {
			// Only the first entry of the array is used; any others are ignored.
			JSONObject jsonObject = jsonArray.getJSONObject(0);

			String url = F.getJsonValue(jsonObject, "url");
			// 如果是流，直接使用这个url，否则通过302跳转得到真实视频url
			// 如果有密码也把密码加入这个url
			if (formatStr.equals("m3u8")) {
				playUrl = url;
				if (!TextUtils.isEmpty(password)) {
					// Here the password starts a new query with '?', unlike the '&' used on the
					// API request.
					playUrl += ("?password=" + F.URLEncoder(password));
				}
			} else {
				// For 3gphd, playUrl takes whatever YoukuUtil.getLocation returns for the entry's
				// url, so an empty result also leads to message 202.
				playUrl = YoukuUtil.getLocation(url);
			}
		}

	}

}
