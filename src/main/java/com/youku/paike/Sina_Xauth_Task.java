/*
 * Signs a user in to Weibo through XAuth on a background thread. It stores the returned user id,
 * token and token secret in Youku's static fields, then sends the result code to the Handler
 * passed to execute.
 */
package com.youku.paike;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.youku.paike.xauth.AccessToken;
import com.youku.paike.xauth.Weibo;
import com.youku.paike.xauth.WeiboException;

public class Sina_Xauth_Task extends AsyncTask<Handler, Object, Handler>{
	private String user_name;
	private String pass_word;
	private String token;
	private int message;
	public String str;
	public static int count =0;
	public static final int SUCCESS = 1300;
	public static final int FAIL = 1301;
	public static final int PASSWORD_ERROR = 1302;
	
	   public Sina_Xauth_Task(String user_name,String pass_word){
		   this.user_name = user_name;
		   this.pass_word = pass_word;
	   }
	@Override
	protected Handler doInBackground(Handler... params) {
    	// These are process-wide system properties, set before the Weibo instance is created.
    	System.setProperty("weibo4j.oauth.consumerKey",Weibo.CONSUMER_KEY);
        System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
        Weibo weibo = new Weibo();
       
        
        String userId = user_name;
        String passWord = pass_word;
        
        try {
        	   AccessToken accessToken = weibo.getXAuthAccessToken(userId, passWord, "client_auth");
               // A user id whose string form is "null" counts as failure; a present user id with a
               // null token leaves message at its default of 0.
               if((accessToken.getUserId()+"").equals("null")){
            	   message = FAIL;
               }else if(null!= accessToken.getToken()){
            	   message = SUCCESS;
            	   token=accessToken.getToken();
            	   Youku.user_id=String.valueOf(accessToken.getUserId());
   				   Youku.oauth_token = accessToken.getToken();
         		   token = accessToken.toString();
         		   // 13 is the length of "tokenSecret='", so str starts just after the opening
         		   // quote; text holding tokenSecret='abc' gives str "abc'...", and the next line
         		   // keeps "abc".
         		   str = token.substring(token.indexOf("tokenSecret='")+13);
            	   Youku.oauth_token_secret = str.substring(0, str.indexOf("'"));
               }   
    	} catch (WeiboException e) {
    		   e.printStackTrace();
    		   // Status 403 is reported as a wrong password; every other WeiboException is
    		   // reported as FAIL.
    		   if(e.getStatusCode()==403)
    			   message = PASSWORD_ERROR;
    		   else{ message = FAIL; }
         }
		return params[0];
	}
	protected void onPostExecute(Handler result) {
		Message m = Message.obtain();
		m.what = message;
		result.sendMessage(m);
		super.onPostExecute(result);
		System.out.println("======message======"+message);
	}
}
