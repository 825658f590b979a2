/*
 * Lets the user write a comment on a video and posts it to the server. Without a video id in the
 * starting intent the screen shows an error and closes. Submit checks for empty text, network and
 * login, then posts in a background task. On success the new comment goes into
 * Comment_Add_AfterLogin's static fields when the static isFromLogin flag is set, or otherwise
 * back to the caller as the activity result. Server error codes map to string resources, a text
 * watcher keeps a remaining-character counter, and back with unsent text asks for confirmation.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.paike.utils.YoukuUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Addcomment extends Activity {

	/**
	 * Static, so it outlives this instance; it is cleared when the screen closes without posting
	 * so a later comment screen does not inherit it.
	 */
	public static boolean isFromLogin = false;
	ProgressBar progressBar;
    EditText comment_content = null;
    Button submit_btn = null;
    RelativeLayout child_layout = null;
    TextView word_stat = null;
    /**
     * Parsed from a string resource at the end of onCreate and read by the text watcher.
     */
    int word_limit = 0;
    String videoId = null,videoTitle="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.add_comment);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
        
        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle.
        isFromLogin = getIntent().getExtras().getBoolean("isFromLogin_Addcomment",false);
        videoId = getIntent().getStringExtra("videoId");
        videoTitle = getIntent().getStringExtra("videoTitle");
        
        if(videoId == null || videoId.equals("")){
        	alert(getString(R.string.comment_add_error_999));
        	isFromLogin = false;
        	finish();
        }else{
            
            word_stat = (TextView) findViewById(R.id.comment_word_stat);
            comment_content = (EditText) findViewById(R.id.addcomment_content);
            comment_content.setGravity(Gravity.TOP);
            comment_content.setFocusable(true);
            comment_content.addTextChangedListener(mTextWatcher);
            progressBar = (ProgressBar)findViewById(R.id.progressBar_addcomment);
            submit_btn = (Button) findViewById(R.id.comment_submit_btn);
            submit_btn.setOnClickListener(new OnClickListener(){
    				@Override
                    public void onClick(View arg0) {
                	// Whitespace-only text counts as empty, though the text actually posted is the
                	// untrimmed content.
                	if(comment_content.getText().toString().trim().length() == 0){
                		alert(getString(R.string.comment_add_alert_empty));
                	}else if(!YoukuUtil.hasInternet(Activity_Addcomment.this)){
                		alert(getString(R.string.none_network));
                	}else if(!Youku.isLogined){
                		Intent intent = new Intent();
						intent.setClass(Activity_Addcomment.this, Activity_Login.class);
						startActivity(intent);
                	}else{
                    	new AsyncTask<Void,Void,String>(){

						@Override
						protected void onPreExecute() {
							progressBar.setVisibility(View.VISIBLE);
						}
							@Override
							protected String doInBackground(Void... paras) {
								// Runs off the UI thread; addcomment returns "true" on success,
								// the server's code otherwise, or "999" on any exception.
								return addcomment(videoId,comment_content.getText().toString());
							}

							@Override
							protected void onPostExecute(String result) {
								 progressBar.setVisibility(View.GONE);
								 if(result.equals("true")){
									 if(isFromLogin){
										 Comment_Add_AfterLogin.comment_vid = videoId;
										 Comment_Add_AfterLogin.comment_content = comment_content.getText().toString();
										 Comment_Add_AfterLogin.comment_user = Youku.userName;
										 Comment_Add_AfterLogin.comment_uid = Youku.UID;
										 // Creation time is epoch seconds minus one, e.g.
										 // 1700000000500 ms gives 1700000000 - 1 = "1699999999".
										 Comment_Add_AfterLogin.comment_create_time = Long.toString(System.currentTimeMillis() / 1000 - 1);
										 finish();
										 
									 }else{
										Intent intent = new Intent();
										intent.putExtra("videoId", videoId);
										intent.putExtra("content",comment_content.getText().toString());
										intent.putExtra("user", Youku.userName);
										intent.putExtra("create_time", Long.toString(System.currentTimeMillis() / 1000 - 1));
										// Result code 0 carries the video id, text, user and time
										// for the caller to show the new comment.
										Activity_Addcomment.this.setResult(0, intent);
										finish();
									 } 
								 }else{
									 Class c = R.string.class;
									 Field filed;
									try {
										// The code's absolute value picks the resource, e.g. "-3"
										// reads comment_add_error_3; a non-numeric code or missing
										// field falls to the catch and shows the generic message
										// with the raw code.
										filed = c.getField("comment_add_error_" + Math.abs(Integer.parseInt(result)));
										 alert(getString(filed.getInt(null)));
									} catch (Exception e) {
										e.printStackTrace();
										alert(getString(R.string.comment_add_error_999)  + result);
									}
								 }
						 
							}
							
                    }.execute();
				}
				}
            });  
            
            word_limit = Integer.parseInt(getString(R.string.comment_word_limit));
            
        } 
    }
	
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Shows remaining characters, negative when over, e.g. a limit of 140 with 145
			// characters shows -5.
			word_stat.setText(word_limit - s.length() + "");
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Over the limit only a tip appears and the cursor moves to the end; the text is not
			// truncated and the counter keeps the value set in onTextChanged.
			if (temp.length() > word_limit) {
				alert(getString(R.string.comment_alert_word_stat)
						.replace("#", Integer.toString(word_limit)));
				comment_content.setSelection(s.length());
			}else
				word_stat.setText(word_limit - s.length() + "");
		}
	};
    
   
    public void alert(String str) {
		Youku.showTips(str);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{ 
		// Only the first back press is handled, not key repeats.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			// With unsent text the discard dialog opens instead of finishing.
			if(comment_content.getText().toString().length()>0){
				showTips();
				return false;
			}
			isFromLogin = false;
			finish();
		}
		// Back is reported as handled after finishing; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	 /*
     * 显示取消编辑的Dialog
     */  
	private void showTips(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.comment_add_alert_title));
		alertDialog.setMessage(getString(R.string.comment_add_alert));
		alertDialog.setPositiveButton(
				getString(R.string.comment_add_alert_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming discards the text and clears the flag; the cancel button does
						// nothing and leaves the text in place.
						isFromLogin = false;
						finish();
					}
				});
		alertDialog.setNegativeButton(
				getString(R.string.comment_add_alert_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.create();
		alertDialog.show();
	}
	
	/**
	 * Posts the content form-encoded to the add-comment URL with the stored cookie and user agent,
	 * using 20-second connect and read timeouts.
	 */
	public static String addcomment(String videoId, String content){
		String s = "";
		try {
			URL url = new URL(Youku.getUrlAddComment(videoId));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestProperty("User-agent",Youku.User_Agent);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true); 
			conn.setUseCaches(false);					
			DataOutputStream out = null;
			out = new DataOutputStream(conn.getOutputStream());
			// URLEncoder.encode without a charset uses the platform default encoding.
			out.writeBytes("content=" + URLEncoder.encode(content));
			out.flush();
			out.close(); 
			
			// Non-200 replies are read from the error stream so the server's JSON code can still
			// be parsed.
			byte[] data = readStream(conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
			F.out(new String(data));
			String dateString = new String(data);
			JSONObject datas = new JSONObject(dateString);
			// Any status other than "success" returns the "code" field; a missing field throws and
			// yields "999".
			if(datas.getString("status").equals("success"))
				s = "true";
			else
				s = datas.getString("code");
		} catch (Exception e) {
			e.printStackTrace();
			s = "999";
		}
		return s;
	}
	
	/**
	 * Reads until -1 and closes the caller's stream, the same way ActivityWelcome.readStream does.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) 
			outStream.write(buffer, 0, len);
		
		outStream.close();
		inputStream.close();
		return outStream.toByteArray();
	}
}
