/*
 * Shows the local video list in a FragmentSpaceLocale declared in the layout, with a title-bar
 * button that reloads that list; pressing back starts the main tab screen first when it is not
 * already alive.
 */
package com.youku.paike.camera;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseFragmentActivity;
import com.youku.paike.R;
import com.youku.paike.main.ActivityTabMain;
import com.youku.paike.main.space.FragmentSpaceLocale;

public class CameraLocalVideo extends BaseFragmentActivity implements View.OnClickListener{

	private FragmentSpaceLocale spaceLocale;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_camera_local);
		((TextView)findViewById(R.id.title)).setText(R.string.camera_local_video);
		((TextView)findViewById(R.id.titleRight)).setText(R.string.reload);
		findViewById(R.id.titleRightContainer).setOnClickListener(this);
		
		// Looked up by id from the layout; onClick checks for null before calling reload.
		spaceLocale =  (FragmentSpaceLocale) getSupportFragmentManager().findFragmentById(R.id.fragment_space_locale);
	}

	@Override
	public void onBackPressed() {
		
		// When the main tab screen is not alive, it is started before this screen closes, so back
		// ends on the main tabs.
		if(!ActivityTabMain.isAlive){
			Intent intent=new Intent(this, ActivityTabMain.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRightContainer:
			if(spaceLocale!=null)
				spaceLocale.reload();
			break;

		default:
			break;
		}
	}
	
}
