/*
 * Lets a user write a share comment on a video and post it to a server. onCreate reads the video
 * id from the intent, shows an error tip and finishes when it is absent or empty, and otherwise
 * wires a remaining-character counter and a submit button. Submit checks for blank text, network
 * and login, then runs an AsyncTask whose background step calls addcomment. addcomment posts form
 * data and maps the JSON reply to "true", a server code, or "999" on any exception, and
 * onPostExecute shows a tip for each case and then finishes. The back key asks for confirmation
 * while text is present.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.paike.utils.YoukuUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Activity_Addcomment_Share extends Activity {
	EditText comment_content_share = null;
	Button submit_btn_share = null;
	RelativeLayout child_layout_share = null;
	TextView word_stat_share = null;
	/**
	 * Stays 0 until the end of onCreate parses it from a string resource; the counter shows this
	 * limit minus the current length.
	 */
	int word_limit_share = 0;
	String videoId_share = null;
	String videoTitle_share = "";
	ProgressBar progressBar_share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment_share);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //screen orientation
		videoId_share = getIntent().getStringExtra("videoId");
		// On the error branch the view fields are never looked up, so they stay null.
		if(videoId_share!=null && !videoId_share.equals("")){
			word_stat_share = (TextView)findViewById(R.id.comment_word_stat_share);
			comment_content_share = (EditText)findViewById(R.id.addcomment_content_share);
			comment_content_share.setGravity(Gravity.TOP);
			comment_content_share.setFocusable(true);  
			comment_content_share.addTextChangedListener(mTextWatcher);
			
			// ProgressBar
			progressBar_share = (ProgressBar)findViewById(R.id.progressBar_addcomment_share);
			submit_btn_share = (Button)findViewById(R.id.comment_submit_btn_share);
			submit_btn_share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Trimming makes whitespace-only text count as empty.
					if(comment_content_share.getText().toString().trim().length()==0){
						alert(getString(R.string.comment_add_alert_empty));
					}else{
						if(YoukuUtil.hasInternet(Activity_Addcomment_Share.this)){
							// When not logged in, only the login screen opens and the text stays,
							// so the user must tap submit again after returning.
							if(!Youku.isLogined){
								Intent intent = new Intent();
								intent.setClass(Activity_Addcomment_Share.this, Activity_Login.class);
								startActivity(intent);
							}else{
								new AsyncTask<Void, Void, String>(){
									@Override
									protected void onPreExecute(){
										progressBar_share.setVisibility(View.VISIBLE);
									}
									@Override
									protected String doInBackground(Void... paras){
										// Runs off the UI thread, so the network call does not
										// block the screen.
										return addcomment(videoId_share,comment_content_share.getText().toString());
									}
									@Override
									protected void onPostExecute(String result){
										progressBar_share.setVisibility(View.GONE);
										// result cannot be null: addcomment starts from "999" and
										// only replaces it with "true" or a code read from the
										// reply. Every branch finishes the activity.
										if(result.equals("true")){
											Youku.showTips(getString(R.string.share_success_tips));
											finish();
										}else if(result.equals("-1")){
											Youku.showTips(getString(R.string.share_notbind_tips));
											finish();
										}else{
											Youku.showTips(getString(R.string.share_fail_tips));
											finish();
										}
									}
								}.execute();
							}
						}else{
							alert(getString(R.string.none_network));
						}
					}
				}
			});
			// Parsed after the listener is attached; a non-numeric resource throws
			// NumberFormatException here.
			word_limit_share = Integer.parseInt(getString(R.string.comment_word_limit_share));
		}else{
			alert(getString(R.string.comment_add_error_999));
			finish();
		}
	}
	
	public void alert(String msg){
		Youku.showTips(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press is handled here. With text it opens the
		// confirmation dialog, and without text it finishes. Repeat events from a held key fall
		// through and are consumed by the true return below.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(comment_content_share.getText().toString().length()>0){
				showTips();
				return false;
			}else{
				finish();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Confirming finishes and drops the text; cancelling only closes the dialog and keeps the
	 * text.
	 */
	private void showTips() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.comment_add_alert_title));
		alertDialog.setMessage(getString(R.string.comment_add_alert));
		alertDialog.setPositiveButton(getString(R.string.comment_add_alert_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setNegativeButton(getString(R.string.comment_add_alert_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.create();
		alertDialog.show();
	}

	/**
	 * The counter may go negative. For example, a limit of 140 with 150 characters shows -10. Over
	 * the limit, a tip with "#" replaced by the limit appears and the cursor moves to the end, but
	 * the text is not cut.
	 */
	TextWatcher mTextWatcher = new TextWatcher(){
		private CharSequence temp;
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		
		public void onTextChanged(CharSequence s, int start, int before,  int count) {
			word_stat_share.setText(String.valueOf((word_limit_share-s.length())));
		}
		public void afterTextChanged(Editable s) {
			if(temp.length()> word_limit_share){
				alert(getString(R.string.comment_alert_word_stat).replace("#", String.valueOf(word_limit_share)));
			    comment_content_share.setSelection(s.length());
			}else{
				word_stat_share.setText(String.valueOf((word_limit_share-s.length())));
			}
		}
	};
	

	public static String addcomment(String videoId_share, String content_share){
		String status_share = "999";
		try{
			URL url = new URL(Youku.getUrlAddComment_share());
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Only msg is URL-encoded, using the platform default charset of the one-argument
			// URLEncoder.encode; vid is inserted as given.
			String data_share ="pid=YOUR_PID"+"&vid="+videoId_share+"&msg="+URLEncoder.encode(content_share)+"&type=1"+"&guid="+Youku.GUID + Youku.StatisticsParameter;
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestProperty("User-agent", Youku.User_Agent);
			conn.setRequestMethod("POST");
			// Connect and read each time out after 20 seconds; a timeout throws, so "999" is
			// returned.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream out_share = new DataOutputStream(conn.getOutputStream());
			out_share.writeBytes(data_share);
			out_share.flush();
			out_share.close();
			
			byte[] datas = null;
			// Any non-200 reply is read from the error stream, so a JSON error body is still
			// parsed.
			if(conn.getResponseCode() == 200){
				datas = readStream(conn.getInputStream());
			}else{
				datas = readStream(conn.getErrorStream());
			}
			F.out(new String(datas));
			// json
			String temp= new String(datas);
			// For example, {"status":"fail","code":"-1"} returns "-1". A reply that is not JSON,
			// or that lacks "status" or "code", throws and leaves "999".
			JSONObject json=new JSONObject(temp);
			String d=json.getString("status");
			if(d.equals("success")){
				status_share = "true";
			}else{
				status_share = json.getString("code");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return status_share;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. A
	 * null stream throws, and addcomment catches that.
	 */
	public static byte[] readStream(InputStream in) throws Exception{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len=0;
		while((len=in.read(buffer)) !=-1){
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		in.close();
		return  outStream.toByteArray();
	}
}
