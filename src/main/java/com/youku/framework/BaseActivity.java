/*
 * Runs subclass setup in onCreate by calling initView, optionally registers the activity with the
 * default EventBus, and answers typed view lookups. Each findXxxById call forwards to a nested
 * finder that searches the window's decor view and casts the hit to the requested widget class.
 * Registration depends on a flag that only enableEventListening sets. Because onCreate reads that
 * flag right after initView, calling enableEventListening from initView is early enough.
 */
package com.youku.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends Activity implements ViewFinder, ViewInitializer {

	/**
	 * Built during field initialization. Its constructor only stores the activity, so nothing
	 * touches the window until the first lookup.
	 */
	private final ViewFinder delegate = new ActivityViewFinder(this);
	/**
	 * Starts false and has no reset. Once set, it stays set for the activity's life.
	 */
	private boolean eventListening = false;

    @Override
    protected void onPause() {
        super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checks the same flag as onCreate, so the unregister call here pairs with the register call
		// there only while the flag stays unchanged.
		if (eventListening) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before the flag is read, so a subclass can call enableEventListening
		// inside it and still be registered here.
		initView();
		if (eventListening) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes effect only before the check in onCreate. If called afterwards, onDestroy would
     * unregister an object that was never registered.
     */
    public final void enableEventListening() {
        eventListening = true;
    }
    
	
	@Override
	public TextView findTextViewById(int id) {
		return delegate.findTextViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id) {
		return delegate.findImageViewById(id);
	}
	
	@Override
	public EditText findEditTextById(int id) {
		return delegate.findEditTextById(id);
	}
	
	@Override
	public RelativeLayout findRelativeLayoutById(int id) {
		return delegate.findRelativeLayoutById(id);
	}

	@Override
	public LinearLayout findLinearLayoutById(int id) {
		return delegate.findLinearLayoutById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id) {
		return delegate.findProgressBarById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id) {
		return delegate.findImageButtonById(id);
	}

	@Override
	public void finish() {
        super.finish();
	}
	
	@Override
	public Button findButtonById(int id) {
		return delegate.findButtonById(id);
	}
	
	@Override
	public View getContentView() {
		// Lookups search the whole decor view, which holds the window frame as well as the layout
		// set by setContentView.
		return getWindow().getDecorView();
	}

	/**
	 * 在活动的 getContentView() 里按 id 查找控件。
	 */
	static class ActivityViewFinder implements ViewFinder {

		private final BaseActivity mActivity;

		ActivityViewFinder(BaseActivity activity) {
			mActivity = activity;
		}

		@Override
		public View getContentView() {
			return mActivity.getContentView();
		}

		/**
		 * Every typed lookup goes through here. A missing id yields null, which passes through the
		 * caller's cast unchanged; a view of another class makes the cast throw
		 * ClassCastException.
		 */
		private View find(int id) {
			return getContentView().findViewById(id);
		}

		@Override
		public TextView findTextViewById(int id) {
			return (TextView) find(id);
		}

		@Override
		public ImageView findImageViewById(int id) {
			return (ImageView) find(id);
		}

		@Override
		public EditText findEditTextById(int id) {
			return (EditText) find(id);
		}

		@Override
		public RelativeLayout findRelativeLayoutById(int id) {
			return (RelativeLayout) find(id);
		}

		@Override
		public LinearLayout findLinearLayoutById(int id) {
			return (LinearLayout) find(id);
		}

		@Override
		public ProgressBar findProgressBarById(int id) {
			return (ProgressBar) find(id);
		}

		@Override
		public ImageButton findImageButtonById(int id) {
			return (ImageButton) find(id);
		}

		@Override
		public Button findButtonById(int id) {
			return (Button) find(id);
		}
	}

}
