/*
 * Lets the user pick items to upload. The intent is marked MULTISELECTABLE before the layout
 * holding the space fragment is set, and the title-bar right button asks that fragment to upload
 * the selection; on success the screen finishes and posts a SpaceSwitchEvent for the personal tab.
 */
package com.youku.paike.main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.youku.framework.BaseFragmentActivity;
import com.youku.paike.R;
import com.youku.paike.main.space.FragmentSpaceLocale;

import de.greenrobot.event.EventBus;

public class ActivityQuickUpload extends BaseFragmentActivity implements View.OnClickListener {
	private FragmentSpaceLocale spaceFragment;

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (intent == null) {
			intent = new Intent();
		}
		// The extra is set and the intent put back before setContentView, so it is already there
		// when the layout's fragment is created.
		intent.putExtra("MULTISELECTABLE", true);
		this.setIntent(intent);
		setContentView(R.layout.activity_quickupload);
		TextView title = (TextView) findViewById(R.id.titlebar_back_text);
		title.setText(R.string.quick_upload_title);
		TextView right = (TextView) findViewById(R.id.right_text);
		right.setText(R.string.upload_select);
		findViewById(R.id.right_layout).setOnClickListener(this);
		spaceFragment = (FragmentSpaceLocale) getSupportFragmentManager()
				.findFragmentById(R.id.space_fragment);
	}
	@Override
	public void onBackPressed() {
		// Back first reopens the main tab screen when it is not alive.
		if(!ActivityTabMain.isAlive){
			Intent intent=new Intent(this,ActivityTabMain.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_layout:
			if(spaceFragment !=null && spaceFragment.uploadSelected()){
				this.finish();
				SpaceSwitchEvent event=new SpaceSwitchEvent(TabType.PERSONAL);
				EventBus.getDefault().post(event);
			}
			break;

		default:
			break;
		}
	}
}
