/*
 * Sends one POST to the URL from Youku.getUrlVV. A task built with Begin true computes a static
 * session id with F.getMD5Str from F.getTime(), vid and Youku.GUID. The next task built with Begin
 * false reuses that id and then clears it, so begin and end calls come in pairs.
 */
package com.youku.paike;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class Task_VV extends AsyncTask<Void, Void, Void>{
	public String sturl = null;
	public boolean begin;
	public static String sessionid;
	
	public Task_VV(String vid,boolean Begin){
		begin = Begin;
		if(begin){
			sessionid= F.getMD5Str(F.getTime()+vid+Youku.GUID);
		}		
		// An end task with no earlier begin finds sessionid null, leaves sturl null and sends
		// nothing.
		if(sessionid!=null){
		  sturl = Youku.getUrlVV(Begin,sessionid,vid);
	      if(!begin)sessionid=null;
		}
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		connectAPI();
		return null;
	}
	//处理线程数据：
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
	//获取线程数据：
	private void connectAPI() {
		if(sturl!=null){
			HttpURLConnection conn = null;
			try {
				URL url = new URL(sturl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.connect();
			
				int response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					String jsonString = F.convertStreamToString(is);
					JSONObject jsonObject = new JSONObject(jsonString);
	
					F.getJsonValue(jsonObject, "status").equals("success");
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// disconnect runs on every path once the connection has been opened.
				if (conn != null) conn.disconnect();
			}
		}
		}   
	
}
