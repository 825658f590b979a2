/*
 * Lets the user change two sharing switches for a linked Sina account, one for uploads and one for
 * comments, and unlink that account. The switches start from Youku.share, a code from 0 to 3.
 * Their starting values are kept so that Save can skip the network when nothing changed. Save and
 * unlink each run an AsyncTask that POSTs to a server URL and counts the call as done only for
 * HTTP 200 with a JSON status of "success". On success the task updates local state and closes the
 * screen; otherwise it shows a failure dialog. Each task's progress dialog is held in a field so
 * that the task, or its failure dialog, can dismiss it later.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class UC_Setting_Sina_Activity extends Activity
{
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they only need to differ from each
	 * other.
	 */
	private final int PUSH_SET_FAILURE_DIALOG_ID=0;
	private final int LOGOUT_SINA_FAILURE_DIALOG_ID=1;

	private CheckBox uploadPush,commentPush;
	private Button logout,save;
	/**
	 * Switch states as loaded from Youku.share; Save compares the boxes against these to decide
	 * whether a request is needed at all.
	 */
	private boolean init_upload_push,init_comment_push;

	/**
	 * Shown while a request runs; assigned in the click handlers and dismissed either in
	 * onPostExecute on success or by the failure dialog's button.
	 */
	private ProgressDialog progressDialog_push,progressDialog_logout;

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.uc_setting_sina);
			initViews();
		}

	private void initViews()
	{
		uploadPush=(CheckBox)findViewById(R.id.uploadPush);
		commentPush=(CheckBox)findViewById(R.id.commentPush);
		// Must run after both CheckBoxes are found, because it sets their checked state as well as
		// the init_ flags.
		checkPushState();

		save=(Button)findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Nothing changed, e.g. share was 1 and upload is still checked and comment
				// unchecked: the screen closes without contacting the server or touching
				// Youku.share.
				if((init_upload_push==uploadPush.isChecked())&&(init_comment_push==commentPush.isChecked()))
				{
					finish();                      
				}               
				else if(!Youku.isConnectInternet())
					Youku.showTips(R.string.none_network);
				else
				{
					// The dialog is assigned after execute, yet always before onPostExecute reads
					// it, because onPostExecute runs on the UI thread only after this click
					// handler returns.
					new Set_Push_AsyncTask().execute();
					progressDialog_push=new ProgressDialog(UC_Setting_Sina_Activity.this);
					progressDialog_push.setMessage(getString(R.string.uc_setting_push_commiting));
					progressDialog_push.show();
				}
				
			}
		});

		logout=(Button)findViewById(R.id.mSinaLoginButton);
		logout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(!Youku.isConnectInternet())
					Youku.showTips(R.string.none_network);
				else
				{
					// Same ordering as Save: the dialog field is set before the task's
					// onPostExecute can run.
					new Unbind_Connection_AsyncTask().execute();
					progressDialog_logout=new ProgressDialog(UC_Setting_Sina_Activity.this);
					progressDialog_logout.setMessage(getString(R.string.uc_setting_sina_logout));
					progressDialog_logout.show();
				}
			}
		});
	}

	//check the code of current sina push state
	private void checkPushState()
	{
		// Decodes the code as two bits, upload in bit 0 and comment in bit 1, e.g. 3 checks both
		// boxes; any value outside 0 to 3 falls to default and unchecks both.
		switch(Youku.share)
		{
			case 0:
				uploadPush.setChecked(false);
				commentPush.setChecked(false);
				init_upload_push=false;
				init_comment_push=false;
				break;

			case 1:
				uploadPush.setChecked(true);
				commentPush.setChecked(false);
				init_upload_push=true;
				init_comment_push=false;
				break;

			case 2:
				uploadPush.setChecked(false);
				commentPush.setChecked(true);
				init_upload_push=false;
				init_comment_push=true;
				break;

			case 3:
				uploadPush.setChecked(true);
				commentPush.setChecked(true);
				init_upload_push=true;
				init_comment_push=true;
				break;

			default:
				uploadPush.setChecked(false);
				commentPush.setChecked(false);
				init_upload_push=false;
				init_comment_push=false;
				break;
		}
	}

	//store the local sina push state
	private void setLocalShare()
	{
		// Inverse of checkPushState, e.g. upload checked and comment unchecked stores 1; the four
		// branches cover every pair of states, so share is always set.
		if((!uploadPush.isChecked())&&(!commentPush.isChecked()))
		{
			//00
			Youku.share=0;
		}
		else if((uploadPush.isChecked())&&(!commentPush.isChecked()))
		{
			//10
			Youku.share=1;
		}
		else if((!uploadPush.isChecked())&&(commentPush.isChecked()))
		{
			//01
			Youku.share=2;
		}
		else if((uploadPush.isChecked())&&(commentPush.isChecked()))
		{
			//11
			Youku.share=3;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity calls this the first time each id is shown and reuses the dialog afterwards; an
		// unknown id returns null.
		Dialog dialog=null;
		switch (id)
		{
			case PUSH_SET_FAILURE_DIALOG_ID:
				// Not cancelable, so the button is the only way out; it also dismisses the
				// progress dialog that the failed task left open, and closes the screen without
				// changing Youku.share.
				dialog=new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.tips)
					.setMessage(R.string.uc_setting_push_error_msg)
					.setPositiveButton(R.string.uc_setting_sure, new DialogInterface.OnClickListener(){
							@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									progressDialog_push.dismiss();
									finish();
								}
						}).create();
				break;

			case LOGOUT_SINA_FAILURE_DIALOG_ID:
				// Same pattern for a failed unlink; on this path Youku.logout_sina() is not
				// called.
				dialog=new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.tips)
					.setMessage(R.string.uc_setting_logout_error_msg)
					.setPositiveButton(R.string.uc_setting_sure, new DialogInterface.OnClickListener(){
							@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									progressDialog_logout.dismiss();
									finish();
								}
						}).create();
				break;

			default:
				break;
		}
		return dialog;
	}

	/**
	 * Sends the checkbox states; isSuccess is written in doInBackground and read in onPostExecute,
	 * and AsyncTask makes that background write visible on the UI thread.
	 */
	class Set_Push_AsyncTask extends AsyncTask<Void, Void, Void>
	{
		private boolean isSuccess;

		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The local code is updated only here, so a failed request leaves Youku.share at its
			// old value.
			if(isSuccess)
			{
				setLocalShare();
				progressDialog_push.dismiss();
				Youku.showTips(R.string.uc_setting_save_success);				
				finish();
			}
			else
			{
				showDialog(PUSH_SET_FAILURE_DIALOG_ID);
			}
		}

		private void connectAPI()
		{
			HttpURLConnection conn=null;
			try
			{
				// Appends each switch as 1 or 0, e.g. upload on and comment off adds
				// &onupload=1&oncomment=0 to the config URL.
				String strUrl=Youku.getUrlConfigConnection(1)+
					"&onupload="+(uploadPush.isChecked()?1:0)+
					"&oncomment="+(commentPush.isChecked()?1:0);

				URL url=new URL(strUrl);
				conn=(HttpURLConnection)url.openConnection();
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setRequestProperty("Cookie", Youku.cookieString);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				
				
				
				// properties
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// connection
				conn.connect();
				// Success needs both HTTP 200 and a status value of "success"; any other code or
				// status leaves isSuccess false, and any exception, including one from JSON
				// parsing, is caught below and also counts as failure.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String jsonString = F.convertStreamToString(conn.getInputStream());
					JSONObject object=new JSONObject(jsonString);
					if (!F.getJsonValue(object, "status").equals("success"))
					{
						isSuccess=false;
					}
					else
					{
						isSuccess=true;
					}
				}
				else
				{
					isSuccess=false;
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				isSuccess=false;
			}
			catch (IOException e)
			{
				isSuccess=false;
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				isSuccess=false;
			}
			finally
			{
				// Runs on every path, so the connection is released whether or not the request
				// worked.
				if(conn!=null)
					conn.disconnect();
			}
		}
	}

	/**
	 * Asks the server to unbind the Sina account; it uses the same success rule as
	 * Set_Push_AsyncTask, but its URL carries no switch values.
	 */
	class Unbind_Connection_AsyncTask extends AsyncTask<Void, Void, Void>
	{
		private boolean isSuccess;

		@Override
		protected Void doInBackground(Void... params) {
			connectAPI();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(isSuccess)
			{
				// Local logout runs only after the server confirms the unbind.
				Youku.logout_sina();
				progressDialog_logout.dismiss();
				finish();//after sucessfully setting,close the activity
			}
			else
			{
				showDialog(LOGOUT_SINA_FAILURE_DIALOG_ID);
			}
		}
		
		private void connectAPI()
		{
			HttpURLConnection conn=null;
			try
			{
				String strUrl=Youku.getUrlUnbindConnection(1);
				URL url=new URL(strUrl);
				conn=(HttpURLConnection)url.openConnection();
				conn.setRequestProperty("Cookie",Youku.cookieString);
				conn.setRequestProperty("User-agent", Youku.User_Agent);
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);

				// properties
				conn.setAllowUserInteraction(false);
				conn.setInstanceFollowRedirects(true);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				// connection
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					String jsonString = F.convertStreamToString(conn.getInputStream());
					JSONObject object=new JSONObject(jsonString);
					if (!F.getJsonValue(object, "status").equals("success"))
					{
						isSuccess=false;
					}
					else
					{
						isSuccess=true;
					}
				}
				else
				{
					isSuccess=false;
				}

			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				isSuccess=false;
			}
			catch (IOException e)
			{
				isSuccess=false;
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				isSuccess=false;
			}
			finally
			{
				if(conn!=null)
					conn.disconnect();
			}
		}
	}
}
