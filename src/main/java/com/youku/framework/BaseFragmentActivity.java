/*
 * Fragment-based counterpart of the plain base activity. onCreate runs initView and then registers
 * with the default EventBus if needListenEvent is set, and onDestroy unregisters under the same
 * flag. Typed lookups cast findViewById results from the window's decor view directly, and also
 * cover ListView and GridView. postEvent publishes to the same default bus the activity subscribes
 * to.
 */
package com.youku.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

public abstract class BaseFragmentActivity extends FragmentActivity implements
		ViewFinder, ViewInitializer {

	/**
	 * Read in both onCreate and onDestroy. Set it before onCreate reaches the check and leave it
	 * alone afterwards, or the register and unregister calls will not pair up.
	 */
	protected boolean needListenEvent = false;

    @Override
    protected void onPause() {
        super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the flag was turned off after onCreate, unregister is skipped even though register ran.
		if (needListenEvent) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before the flag is read, so a subclass may call setNeedListenEvent(true)
		// inside it.
		initView();
		if (needListenEvent) {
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
     * Unlike the plain base activity's one-way setter, this can also turn listening off. Like the
     * flag it writes, it must not be changed after onCreate's check.
     */
    public void setNeedListenEvent(boolean needListen) {
		needListenEvent = needListen;
	}
	
	/**
	 * Hands the event to the default EventBus, the one this activity registers with.
	 */
	public void postEvent(Object event){
		EventBus.getDefault().post(event);
	}


	@Override
	public TextView findTextViewById(int id) {
		// Each lookup casts the raw findViewById result. A missing id returns null, and a view of
		// another class throws ClassCastException.
		return (TextView) getContentView().findViewById(id);
	}

	@Override
	public ImageView findImageViewById(int id) {
		return (ImageView) getContentView().findViewById(id);
	}

	@Override
	public RelativeLayout findRelativeLayoutById(int id) {
		return (RelativeLayout) getContentView().findViewById(id);
	}

	@Override
	public LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) getContentView().findViewById(id);
	}

	@Override
	public ProgressBar findProgressBarById(int id) {
		return (ProgressBar) getContentView().findViewById(id);
	}

	@Override
	public ImageButton findImageButtonById(int id) {
		return (ImageButton) getContentView().findViewById(id);
	}

	@Override
	public Button findButtonById(int id) {
		return (Button) getContentView().findViewById(id);
	}

	public ListView findListViewById(int id) {
		return (ListView) getContentView().findViewById(id);
	}

	@Override
	public EditText findEditTextById(int id) {
		return (EditText) getContentView().findViewById(id);
	}

	@Override
	public void finish() {
	    super.finish();
	}

	public GridView findGridViewById(int id) {
		return (GridView) getContentView().findViewById(id);
	}
	
	@Override
	public View getContentView() {
		// Lookups therefore cover the whole window hierarchy, not only the layout passed to
		// setContentView.
		return getWindow().getDecorView();
	}

}
