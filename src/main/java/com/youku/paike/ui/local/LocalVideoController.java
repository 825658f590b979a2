/*
 * Shows the local video list as this controller's content, and backs out of this screen once the
 * upload screen opened from that list reports success.
 */
package com.youku.paike.ui.local;

import android.content.Intent;

import com.app.core.app.Controller;
import com.app.core.app.ManagedContextBase;
import com.yk.heplus.core.MainThread;
import com.youku.paike.PaiKeActivity;

public class LocalVideoController extends Controller {

	public LocalVideoController(ManagedContextBase mumContext) {
		super(mumContext);
		setContentView(new LocalVideoListView(getContext()));
	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		// Only the upload request counts; a null intent or a missing or false "result" extra
		// leaves the screen open.
		if (requestCode == PaiKeActivity.REQUEST_CODE_UPLOAD && null != data){
			if(data.getBooleanExtra("result", false)){
				MainThread.runLater(new Runnable() {
					@Override
					public void run() {
						requestBack();
					}
				});
			}
		}
	}
}
