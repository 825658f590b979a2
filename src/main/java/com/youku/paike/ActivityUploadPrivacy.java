/*
 * Lets the user choose a privacy level for an upload (0, 1, or 4 for password) and whether to
 * share location, then returns the choice to the caller. The starting intent supplies the level
 * and password, which live in fields that the row click handlers and the password dialog rewrite.
 * Done always sets result code 1 with the level and password. When a video id was passed, Done
 * also saves the change to the server in a background task and closes only if that succeeds. The
 * location checkbox is refreshed from the stored share state in onResume, and checking it with GPS
 * off offers the system location settings.
 */
package com.youku.paike;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.paike.utils.YoukuUtil;

import java.net.URLEncoder;

public class ActivityUploadPrivacy extends Activity{
	private RelativeLayout layoutCheck1, layoutCheck2, layoutCheck3, lbslayout;
	private ImageView check1, check2;
	private Button done;
	private TextView psd;
	/**
	 * privacy is the current selection; privacy_cache keeps the level received at start so Done
	 * can tell whether the level changed.
	 */
	private int privacy, privacy_cache;
	private String password = "", vid = "";
	private ProgressBar progressBar;
	private CheckBox mSwitchButton_push;
	private LocationManager locationManager;
	/**
	 * Set when the user is sent to the location settings screen, so onResume copies the real GPS
	 * provider state into the share flag on return.
	 */
	boolean isGoSetting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_privacy);
		// "type" defaults to 0 when absent, while the password and vid extras may be null, which
		// the Done handler checks.
		privacy = getIntent().getIntExtra("type", 0);
		password = getIntent().getStringExtra("password");
		vid = getIntent().getStringExtra("vid");
		privacy_cache = privacy;
		
		layoutCheck1 = (RelativeLayout) findViewById(R.id.layoutCheck1);
		layoutCheck2 = (RelativeLayout) findViewById(R.id.layoutCheck2);
		layoutCheck3 = (RelativeLayout) findViewById(R.id.layoutCheck3);
		lbslayout = (RelativeLayout) findViewById(R.id.lbs_layout);
		check1 = (ImageView) findViewById(R.id.check1);
		check2 = (ImageView) findViewById(R.id.check2);
		done = (Button) findViewById(R.id.button1);
		psd = (TextView) findViewById(R.id.textView3);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Only levels 0 and 1 have a check mark; level 4 hides both and shows a masked placeholder
		// instead of the real password.
		check1.setVisibility(privacy == 0 ? View.VISIBLE : View.INVISIBLE);
		check2.setVisibility(privacy == 1 ? View.VISIBLE : View.INVISIBLE);
		
		psd.setText(privacy == 4 ? "***" : "");
		
		layoutCheck1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				check1.setVisibility(View.VISIBLE);
				check2.setVisibility(View.INVISIBLE);
				// Picking a non-password level clears the mask text but keeps the password field,
				// so it is still sent with Done.
				privacy = 0;
				psd.setText("");
			}
		});
		
		layoutCheck2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				check1.setVisibility(View.INVISIBLE);
				check2.setVisibility(View.VISIBLE);
				privacy = 1;
				psd.setText("");
			}
		});
		
		layoutCheck3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The password level is set only after the dialog confirms a non-blank password.
				showDialog();
			}
		});
		
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", privacy);
				intent.putExtra("password", password);
				// The result is set before any network save, so the caller receives the choice
				// even when the save fails and the screen stays open.
				setResult(1, intent);
				Youku.setLBShareState(mSwitchButton_push.isChecked());//保存LBS的勾选状态
				
				// Without a video id there is nothing to update remotely, so the screen just
				// closes with its result.
				if(vid == null || vid.equals("")){
					finish();
					return;
				}
				
				// The request is skipped only when the level is unchanged and the password is
				// null; any non-null password triggers a save, even an unchanged one.
				if(privacy_cache == privacy && password == null){
					finish();
				}else{
				
					progressBar.setVisibility(View.VISIBLE);
					new AsyncTask<Void, Void, Boolean>(){

						@Override
						protected Boolean doInBackground(Void... params) {
							// The level and URL-encoded password (null sent as empty) are appended
							// as query parameters to the privacy URL; the call yields whether the
							// save succeeded.
							return YoukuUtil.save(Youku.getUrlVideoPrivacy(vid) + "&limit=" + privacy + "&password=" + URLEncoder.encode(password == null ? "" : password));
						}
						@Override
						protected void onPostExecute(Boolean result) {
							progressBar.setVisibility(View.INVISIBLE);
							// On failure the screen stays open with a tip, so the user can press
							// Done again.
							if(result){
								finish();
							}else{
								Youku.showTips(R.string.save_failure);
							}
						}
						
					}.execute();
				}
				
			}
		});
		mSwitchButton_push = (CheckBox) findViewById(R.id.lbs);
		mSwitchButton_push.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSwitchButton_push.isChecked()){
					// Only checking the box triggers the GPS test; unchecking needs no dialog.
					if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
						showLBSetDialog();
					}
				}
			}
		});
		
		//编辑后只显示隐私设置，不显示地址设置
		if(vid != null && !vid.equals("")){
			// When editing an existing video the location row is hidden, and the location manager
			// is fetched only for new uploads, where the checkbox is shown.
			lbslayout.setVisibility(View.GONE);
		}else
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(isGoSetting){
			// After returning from settings the share flag follows whether GPS is now on, and the
			// next line redraws the checkbox from that stored flag.
			Youku.setLBShareState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
		}
		mSwitchButton_push.setChecked(Youku.getLBShareState());
	}
	private void showDialog(){
		final EditText text = new EditText(this);
		// Passwords are capped at 10 characters and typed masked; the field starts with the
		// current password.
		text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		text.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		text.setText(password);
		new AlertDialog.Builder(this).setMessage(R.string.upload_set_psd)
					.setView(text)
					.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Blank or whitespace-only input is ignored, so the previous level and
							// password stay as they were.
							if(text.getText().toString().trim().equals(""))
								return;
							
							password = text.getText().toString().trim();
							privacy = 4;
							check1.setVisibility(View.INVISIBLE);
							check2.setVisibility(View.INVISIBLE);
							psd.setText("***");
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.cancel,	new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					})
					.setCancelable(true)
					.create().show();
		
	}
	  /*
     * 显示未开启GPS的Dialog
     */
    private void showLBSetDialog(){
    	new AlertDialog.Builder(this)
		.setTitle(getString(R.string.upload_gps_off))
		.setMessage(getString(R.string.upload_gps_info))
		.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						isGoSetting = true;
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						dialog.dismiss();

					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Declining turns the checkbox back off, so sharing is not left checked
						// while GPS is disabled.
						mSwitchButton_push.setChecked(false);
						dialog.dismiss();
					}
				}).setCancelable(true).create().show();
    }
}
