/*
 * Loads one page of a user list into a PeopleChannel and reports the outcome to a Handler. The
 * type picks which of four endpoints is stored in channel.url. doInBackground then requests
 * channel.nextPage(), adds one PeopleInfo per entry of "results" to channel.peopleList and records
 * a status code in message. onPostExecute delivers that code on the UI thread. channel.isFetching
 * is true from the start of the background work until the message has been sent.
 */
package com.youku.paike;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.youku.paike.po.PeopleChannel;
import com.youku.paike.po.PeopleInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleTask extends AsyncTask<Handler, Object, Handler> {

	public static final int MYATT = 0;//我关注的
	public static final int MYFANS = 1;//我的粉丝
	public static final int OTHERATT = 2;//别人关注的
	public static final int OTHERFANS = 3;//别人的粉丝
	//状态码
	public static final int SUCCESS = 1301;
	public static final int FAIL = 1300;
	public static final int LOGIN_FIRST = 1302;//连接API需要先登录
	public static final int FETCH_FAIL = 1303;

	protected PeopleChannel channel;// 对象频道
	private int message;
	public static int count =0;
	protected JSONObject jsonObject;
	public int type;
	public String uid;
	public String url;

	public PeopleTask(PeopleChannel channel,String uid,int type) {
		this.channel = channel;
		this.type = type;
		this.uid=uid;
	}

	@Override
	protected Handler doInBackground(Handler... params) {
		channel.isFetching = true;
		/**
		 * 判断处理类型 设置api
		 */
		if(type == MYATT){
			channel.url=Youku.getMyAtt();
		}else if(type == MYFANS){
			channel.url=Youku.getMyFans();
		}else if(type == OTHERATT){
			channel.url=Youku.getOtherAtt(uid);
		}else if(type == OTHERFANS){
			channel.url=Youku.getOtherFans(uid);
		}
		connectAPI();
		// execute must be passed at least one Handler; the first one is returned so that
		// onPostExecute can send to it.
		return params[0];
	}

	@Override
	protected void onPostExecute(Handler result) {
		Message m = Message.obtain();
		m.what = message;
		result.sendMessage(m);
		channel.isFetching = false;
		super.onPostExecute(result);
	}

	private void connectAPI() {
		try {
			F.print("url ===="+channel.url);
			URL url = new URL(channel.nextPage());
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			httpConn.connect();
			int response = httpConn.getResponseCode();
			F.print("response ===="+response);
			if (response == HttpURLConnection.HTTP_OK) {
				String jsonString = F.convertStreamToString(httpConn.getInputStream());
				jsonObject = new JSONObject(jsonString);
				if (F.getJsonValue(jsonObject, "status").equals("success")) {
					
					// A non-numeric total throws NumberFormatException, which the final catch
					// turns into FAIL.
					channel.totalPeople=Integer.valueOf(jsonObject.getString("total"));//获取总数目
					JSONArray jsonarr = jsonObject.getJSONArray("results");
					// If parseJson throws part way, the people added so far stay in peopleList
					// while message becomes FAIL.
					for (int j = 0; j < jsonarr.length(); j++)// 循环解析json
						parseJson(jsonarr, j);
					message = SUCCESS;
				} else
					message = FAIL;
			} else if (response == HttpURLConnection.HTTP_UNAUTHORIZED) {
				String jsonString = F.convertStreamToString(httpConn.getErrorStream());
				F.ot("jsonString:" + jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				// When status is not "failed", message is left as it was.
				if (jsonObject.getString("status").equals("failed")) {
					if (jsonObject.getInt("code") == 401)
						// 需要先登录
						message = LOGIN_FIRST;
					else
						message = FETCH_FAIL;
				}
			} else
				message = FETCH_FAIL;
		} catch (MalformedURLException e2) {

			e2.printStackTrace();
			message = FAIL;
		} catch (IOException e1) {

			message = FAIL;

			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			message = FAIL;
		}
	}

	/**
	 * 解析ＪＳＯＮ
	 * 
	 * @param jsonArray
	 * @param j
	 * @throws JSONException
	 */
	protected void parseJson(JSONArray jsonArray, int j) throws JSONException {
		// Each entry becomes a PeopleInfo appended in array order; this code only appends to
		// peopleList and never clears it.
		JSONObject jsonObj = jsonArray.getJSONObject(j);
		PeopleInfo p = new PeopleInfo();
		p.name = F.getJsonValue(jsonObj, "username");
		F.print("=====vid===" + p.name);
		p.avatar = F.getJsonValue(jsonObj, "avatar");
		F.print("图片====" + p.avatar);
		p.id = F.getJsonValue(jsonObj, "userid");
		p.is_friend=F.getJsonBoolean(jsonObj, "is_friend");//判断是否关注对方了
		F.print("关注！！！！！！！！！！+"+p.is_friend);
		p.is_follower=F.getJsonBoolean(jsonObj, "is_follower");//判断对方是否是自己的粉丝
		F.print("粉丝！！！！！！！！！！！！！+"+p.is_follower);
		channel.peopleList.add(p);
	}
}
