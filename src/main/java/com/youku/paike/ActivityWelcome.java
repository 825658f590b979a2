/*
 * Shows a splash screen for three seconds, then opens the camera screen or the main tab screen
 * depending on the stored "modeState" preference. Each resume starts an auto-login attempt and,
 * with network available, calls the init endpoint to obtain a guid. The static helpers post to a
 * URL and parse the reply as JSON, read a stream fully into bytes, and choose between account
 * login and Sina Weibo login from stored preferences.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.youku.paike.utils.YoukuUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcome  extends Activity
{
	/**
	 * The timer holds the pending navigation and is cancelled in onDestroy, so leaving the splash
	 * early stops the delayed launch.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.welcome);
		timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				// Runs on the timer's background thread; only "modeState" equal to 1 leads to the
				// camera, any other value to the tab screen.
				if(Youku.getPreferenceInteger("modeState") == 1)
				{
					Intent intent = new Intent(ActivityWelcome.this.getApplicationContext(),ActivityCamera.class);
					startActivity(intent);

					ActivityWelcome.this.finish();
				}
				else
				{
					Intent squareintent = new Intent(ActivityWelcome.this, TabMain.class);
					Bundle bundle = new Bundle();
					squareintent.putExtras(bundle);
					startActivity(squareintent);

					ActivityWelcome.this.finish();
				}
			}
		};
		timer.schedule(task, 3000);
	}
	
	private void sendStatisticsMessage()
	{
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Youku.exit();		
	}
	
	@Override
	protected void onResume()
	{ 
	    super.onResume();
	    // Runs on every resume, so returning to this screen repeats the login and init requests.
	    autoLogin();
	    if(YoukuUtil.hasInternet(this))
	    	excuteUpdateTask();          
	}
	@Override
	protected void onPause()
	{   
	    super.onPause();
	}

	@Override
	protected void onDestroy()
	{
	    timer.cancel();
	    super.onDestroy();            
	}
    /*
     *  请求初始化接口,本地没有 guid 时保存返回的 guid
     *  */
    public static void excuteUpdateTask() 
    {	
		new AsyncTask<Void, Void, JSONObject>()
		{
			@Override
			protected JSONObject doInBackground(Void... params) 
			{
				return getJsonResult(Youku.getUrlInit());
			}

			@Override
			protected void onPostExecute(JSONObject result) 
			{
				try
				{
					F.print("json string init =========" + result);
					// A null result (any failure in getJsonResult) or a "failed" status leaves the
					// guid unchanged.
					if(result == null || result.getString("status").equals("failed"))
						return;
					
					Youku.GUID = Youku.getPreference("guid");
					F.print("===========guid=======" + Youku.GUID);
					// The server guid is saved only when none is stored locally; an existing one
					// is just loaded into Youku.GUID.
					if(Youku.GUID.equals(""))
					{
						String guid = result.getString("guid");
						Youku.savePreference("guid", guid);
						Youku.GUID = guid;
					}
				} 
				catch (JSONException e) 
				{
					// A missing "status" or "guid" key ends here and is only logged.
					e.printStackTrace();
				}
			}    			    			
		}.execute();
    }
    
    /**
     * Returns null on any exception instead of throwing, so callers must check for null.
     */
    public static JSONObject getJsonResult(String url_)
	{	
		JSONObject json = null;
		try
		{
			URL url = new URL(url_);
			F.ot(url_);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Sends a POST with an empty body: output is enabled but nothing is written before the
			// response is read.
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-agent",Youku.User_Agent);
			
			F.print("======User_Agent====="+Youku.User_Agent);
			
			conn.setConnectTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true); 
			conn.setUseCaches(false);						
			
			F.print("StatisticsParameter======" + Youku.StatisticsParameter);
			
			F.print("初始化=====url========"+url_);
			
			// Reading the input stream sends the request; an error status makes getInputStream
			// throw, which yields null.
			byte[] data = readStream(conn.getInputStream());
			// Bytes are decoded with the platform default charset.
			String dateString = new String(data);
			json = new JSONObject(dateString);	

		}catch (Exception e) 
		{
			e.printStackTrace();
		}
		return json;
	}
    
    public static byte[] readStream(InputStream inputStream) throws Exception
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream; only len bytes are copied because the last chunk may
		// be partial.
		while ((len = inputStream.read(buffer)) != -1) 
			outStream.write(buffer, 0, len);
		outStream.close();
		// Closes the caller's stream as well as the buffer.
		inputStream.close();
		return outStream.toByteArray();
	}
	public static void autoLogin()
	{
		// Account login runs when auto-login is not disabled, an account is saved and the last
		// login count is 0; the Sina branch needs count 1, and any other count skips login.
		if(!Youku.getPreferenceBoolean("isNotAutoLogin")&&!Youku.getPreference("loginAccount").equals("")&&Youku.getPreferenceInteger("theLastLoginCount")==0)	
		{	//如果用户没有点击注销登录，则用户会被自动登录入优酷派客账号
			new AsyncTask<Void, Void , Void>()
			{
				@Override
				protected Void doInBackground(Void... params) 
				{
					try
					{
						Activity_Login.login(Youku.getPreference("loginAccount"), Youku.getPreference("loginPassword"), false);
					}catch (Exception e) 
					{
						e.printStackTrace();
					}
					return null;
				}    			    			
			}.execute();
		}
		else if(!Youku.getPreferenceBoolean("isNotAutoLogin")&&!Youku.getPreference("loginAccount_sina").equals("")&&Youku.getPreferenceInteger("theLastLoginCount")==1)	
		{	//新浪微博的
			new AsyncTask<Void, Void , Void>()
			{
				@Override
				protected Void doInBackground(Void... params) 
				{
					try
					{
						F.print("新浪自动登录");
						F.print("loginAccount_sina"+Youku.loginAccount_sina);
					    // Sina login and the bind check run in order on the same background
					    // thread; any exception is only logged.
					    Activity_Login_Sina.autoLogin_sina(Youku.getPreference("loginAccount_sina"), Youku.getPreference("loginPassword_sina"));	
					    Activity_Login.checkBind();
					    
					    F.print("youku.isbind"+Youku.isBind);
					    F.print("youku.share_sina"+Youku.share_sina);
					    F.print("check_message===="+Activity_Login.check_message);
					  
					}catch (Exception e) 
					{
						e.printStackTrace();
					}
					return null;
				}    			    			
			}.execute();
		}
	}
	
}
