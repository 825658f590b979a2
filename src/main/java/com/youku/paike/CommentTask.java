/*
 * Loads one page of comments for a video in the background and reports the result to a Handler.
 * doInBackground marks the CommentChannel as fetching and points its URL at the comment list for
 * vid. It requests the page built by nextPage(), records the total and appends each parsed Comment
 * to commentlist, leaving a result code in message. onPostExecute sends that code on the UI thread
 * and then clears the fetching flag.
 */
package com.youku.paike;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.youku.paike.po.Comment;
import com.youku.paike.po.CommentChannel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTask extends AsyncTask<Handler, Object, Handler> {
	/**
	 * FETCH_FAIL means the server replied without success; FAIL means an exception was thrown.
	 */
	public final static int FAIL = 1400;
	public final static int SUCCESS = 1401;
	public final static int FETCH_FAIL = 1403;
	protected JSONObject jsonObject;
	CommentChannel commentchannel;
	public String vid;
	/**
	 * Written by connectAPI on the worker thread and read in onPostExecute on the UI thread.
	 */
	private int message;
	public static int count = 0;

	public CommentTask(CommentChannel commentchannel, String vid) {
		this.commentchannel = commentchannel;
		this.vid = vid;
	}

	@Override
	protected Handler doInBackground(Handler... params) {
		commentchannel.isFetching = true;
		connectAPI();
		// Returns the first Handler given to execute() so that onPostExecute can send the result
		// to it.
		return params[0];
	}

	@Override
	protected void onPostExecute(Handler result) {
		Message message = Message.obtain();
		message.what = this.message;
		result.sendMessage(message);
		commentchannel.isFetching = false;
		super.onPostExecute(result);
	}

	private void connectAPI() {
		try {
			// The base URL is rebuilt from vid on every run, and nextPage() derives the page
			// request from it.
			commentchannel.url = Youku.getCommentList(vid);
			F.print("========commentchannel.url" + commentchannel.url);

			URL url = new URL(commentchannel.nextPage());
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();
			int response = httpConn.getResponseCode();
			if (response == 200) {
				String jsonString = F.convertStreamToString(httpConn
						.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					// A non-numeric total throws here and ends as FAIL before any comment is
					// added.
					commentchannel.totalcomment = Integer.valueOf(jsonObject
							.getString("total"));
					JSONArray array = jsonObject.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						parseJson(array, i);
					}
					CommentTask.this.message = SUCCESS;
				} else {
					CommentTask.this.message = FETCH_FAIL;
				}
			} else if (response == 400) {
				String jsonString = F.convertStreamToString(httpConn
						.getErrorStream());
				F.ot("jsonString:" + jsonString);
				JSONObject object = new JSONObject(jsonString);
				if (object.getString("status").equals("failed")) {
					int code = object.getInt("code");
					if (code == 400) {
						CommentTask.this.message = FETCH_FAIL;
					} else {
						CommentTask.this.message = FETCH_FAIL;
					}
				}
			} else {
				CommentTask.this.message = FETCH_FAIL;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			CommentTask.this.message = FAIL;
		} catch (IOException e) {
			CommentTask.this.message = FAIL;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			CommentTask.this.message = FAIL;
		}
	}

	/**
	 * Builds one Comment from result i and appends it to the shared commentlist; a JSONException
	 * propagates to connectAPI and ends as FAIL, but comments already added are kept.
	 */
	protected void parseJson(JSONArray array, int i) throws JSONException {
		JSONObject result = array.getJSONObject(i);
		Comment comment = new Comment();
		comment.user_name = F.getJsonValue(result, "username");
		F.print("uset_name=====" + comment);
		comment.user_head_url = F.getJsonValue(result, "avatar");
		F.print("=========头像===" + comment.user_head_url);
		comment.content = F.getJsonValue(result, "content");
		comment.uid = F.getJsonValue(result, "userid");
		comment.create_time = F.getJsonValue(result, "create_at");
		F.print("评论内容");
		commentchannel.commentlist.add(comment);
	}
}
