/*
 * Shows a choice between uploading over any network or only over Wi-Fi, with an indicator image
 * marking the current mode. The mode is read once from Youku.getUploadModeState() and saved as a
 * preference when the user picks a different one. It is handed back to the caller as the
 * "modeCode" extra with RESULT_OK, both when the user picks an option and when Back is pressed.
 */
package com.youku.paike;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class UC_Setting_Upload_Activity extends Activity
{
	private ImageView mAnyNetImageView,mWifiImageView;
	private View mAnyNetCheck,mWifiCheck;
	/**
	 * Read when the activity object is built, before onCreate runs; any value other than
	 * UPLOAD_WIFI is shown as any network.
	 */
	private int currentMode=Youku.getUploadModeState();

	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.uc_setting_upload);
			initViews();
		}
	private void initViews()
	{
		mAnyNetImageView=(ImageView)findViewById(R.id.mAnyNetImageView);
		mWifiImageView=(ImageView)findViewById(R.id.mWifiImageView);
		mAnyNetCheck=(View)findViewById(R.id.mAnyNetCheck);
		mWifiCheck=(View)findViewById(R.id.mWifiCheck);

		if(currentMode==UC_Store.UPLOAD_WIFI)
			mWifiImageView.setVisibility(View.VISIBLE);
		else
			mAnyNetImageView.setVisibility(View.VISIBLE);

		ClickListener listener=new ClickListener();
		mAnyNetCheck.setOnClickListener(listener);
		mWifiCheck.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current mode and is consumed; other keys keep their default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent intent=new Intent();
			intent.putExtra("modeCode", currentMode);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared exit for clicks; builds the same result that the Back key returns.
	 */
	public void selectMode()
	{
		Intent intent=new Intent();
		intent.putExtra("modeCode", currentMode);
		setResult(RESULT_OK, intent);
		finish();
	}

	class ClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			int id=v.getId();
			if(id==mAnyNetCheck.getId())
			{
				// Tapping the mode already chosen skips the save but still returns, so the caller
				// always gets a result.
				if(currentMode!=UC_Store.UPLOAD_ANY)
				{
					mAnyNetImageView.setVisibility(View.VISIBLE);
					mWifiImageView.setVisibility(View.INVISIBLE);
					currentMode=UC_Store.UPLOAD_ANY;
					Youku.savePreference("uploadModeState", Integer.valueOf(currentMode));
				}
				selectMode();
			}
			else
			if(id==mWifiCheck.getId())
			{
				if(currentMode!=UC_Store.UPLOAD_WIFI)
				{
					mWifiImageView.setVisibility(View.VISIBLE);
					mAnyNetImageView.setVisibility(View.INVISIBLE);
					currentMode=UC_Store.UPLOAD_WIFI;
					Youku.savePreference("uploadModeState", Integer.valueOf(currentMode));
				}
				selectMode();
			}
		}
	}
}
