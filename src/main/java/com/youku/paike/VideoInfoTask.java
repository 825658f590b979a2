/*
 * Fetches details for one video id over HTTP on a background thread, copies fields of the reply's
 * "results" object into a shared InfoDetail, and reports the outcome to a Handler. doInBackground
 * marks the InfoDetail as fetching and runs connectAPI, which chooses the result code.
 * onPostExecute then sends that code as Message.what to the Handler passed to execute, and clears
 * the fetching flag. SUCCESS is sent only for a 200 reply whose "status" is "success". A
 * non-success status, a 400 whose status is "failed", or any other response code gives FETCH_FAIL.
 * An exception gives FAIL.
 */
package com.youku.paike;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.youku.paike.po.InfoDetail;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoTask extends AsyncTask<Handler, Object, Handler> {
	
	public String urlstring;
	public String vid;
	public static final int SUCCESS = 1301;
	public static final int FETCH_FAIL = 1302;
	public static final int FAIL = 1300;
	
	protected JSONObject jsonObject;
	public static int count = 0;
	/**
	 * Result code chosen by connectAPI and sent by onPostExecute; it stays 0 when a 400 reply's
	 * status is not "failed".
	 */
	private int message;
	InfoDetail infodetail;
	public VideoInfoTask(InfoDetail infodetail,String vid) {
		this.infodetail = infodetail;
		this.vid = vid;
	}
	
	@Override
	protected Handler doInBackground(Handler... params) {
		infodetail.isFetching = true;
		connectAPI();
		// The Handler given to execute is passed through unchanged, so onPostExecute can post to
		// it on the UI thread.
		return params[0];
	}

	@Override
	protected void onPostExecute(Handler result) {
		Message msg = Message.obtain();
		msg.what = message;
		result.sendMessage(msg);
		infodetail.isFetching = false;
		super.onPostExecute(result);
	}

	/**
	 * Each getString or getInt throws JSONException when its key is missing. connectAPI's last
	 * catch turns that into FAIL, possibly after some InfoDetail fields have already been
	 * overwritten.
	 */
	protected void parseJson(JSONObject jsonObject) throws JSONException 
	{
		infodetail.authorname = jsonObject.getString("username");
		infodetail.img_hd = jsonObject.getString("img_hd");
		infodetail.head = jsonObject.getString("avatar");
		F.print("img_hd======"+infodetail.img_hd);
		F.print("img======="+infodetail.head);
		infodetail.title = jsonObject.getString("title");
		infodetail.updatetime = jsonObject.getString("pubdate");
		infodetail.publicType = jsonObject.getInt("publicType");
		infodetail.uid = jsonObject.getString("userid");
		infodetail.videoid = jsonObject.getString("videoid");	
		
	}
	
	private void connectAPI() 
	{
		try {
			
			urlstring = Youku.getVideoInfoURL(vid);
			
			URL url = new URL(urlstring);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			HttpURLConnection httpConnection = (HttpURLConnection) conn;
			httpConnection.setAllowUserInteraction(false);
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("User-agent",
					Youku.User_Agent);
			httpConnection.connect();
			int response = httpConnection.getResponseCode();
			F.print("response====="+response);
			if (response == HttpURLConnection.HTTP_OK) 
			{
				String jsonString = F.convertStreamToString(httpConnection.getInputStream());
				jsonObject = new JSONObject(jsonString);
				
				// jsonObject keeps the whole reply; only its "results" member is copied into
				// infodetail.
				if(!F.getJsonValue(jsonObject, "status").equals("success"))
				{		
					message = FETCH_FAIL;
				}
				else
				{
					
					JSONObject jobj = jsonObject.getJSONObject("results");
					parseJson(jobj);
					message = SUCCESS;
				}
			}
			else if(response ==  HttpURLConnection.HTTP_BAD_REQUEST)
			{
				// For a 400 the body is read from the error stream, because
				// HttpURLConnection.getInputStream throws for error codes.
				String jsonString = F.convertStreamToString(httpConnection.getErrorStream());
				F.ot("jsonString:"+jsonString);
				JSONObject jobj = new JSONObject(jsonString);
				if(jobj.getString("status").equals("failed"))
				{
					if(jobj.getInt("code") == 400)
					{
						message = FETCH_FAIL;
						F.print("66666666666666");
					}					
					else
					{
						message = FETCH_FAIL;
						F.print("555555555555");
					}
					
				}
			
			}
			else
			{
				message = FETCH_FAIL;
				F.print("444444444444");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			message = FAIL;
			F.print("11111111111111");
		} catch (IOException e) {
			message = FAIL;
			F.print("2222222222222222");
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			F.print("33333333333333333+++++"+e.toString());
			message = FAIL;
		}
	}
}
