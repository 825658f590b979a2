// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.core.app;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity whose screen is a controller tree. The content controller is attached when set,
 * active while the activity is resumed and detached when the activity is destroyed; back keys,
 * activity results and focus changes go through the tree.
 */
public class ManagedActivity extends Activity implements ManagedContextBase {

	private Controller mContentController;
	private boolean mIsResumed = false;

	public void setContentController(Controller controller) {
		if (mContentController != null) {
			mContentController.performDetach();
		}
		mContentController = controller;
		controller.mActivatedByParent = true;
		setContentView(controller.getContentView());
		controller.performAttach();
		if (mIsResumed) {
			controller.performActive();
		}
	}

	@Override
	public <T extends Feature> T queryFeature(Class<T> featureClass) {
		return featureClass.isInstance(this) ? featureClass.cast(this) : null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsResumed = true;
		if (mContentController != null) {
			mContentController.performActive();
		}
	}

	@Override
	protected void onPause() {
		mIsResumed = false;
		if (mContentController != null) {
			mContentController.performDeactive();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (mContentController != null) {
			mContentController.performDetach();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mContentController != null) {
			mContentController.performActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (mContentController != null) {
			mContentController.performWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onBackPressed() {
		if (mContentController != null && mContentController.performBack()) {
			return;
		}
		super.onBackPressed();
	}
}
