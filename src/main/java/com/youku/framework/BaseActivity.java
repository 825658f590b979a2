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

/**
 * Base activity whose typed view lookups go to an ActivityViewFinder. Subclasses supply
 * initView(), which runs inside onCreate.
 */
public abstract class BaseActivity extends Activity implements ViewFinder, ViewInitializer {

	/**
	 * Built during field initialisation, so the finder exists before onCreate and initView() can
	 * use it.
	 */
	private final ViewFinder delegate = new ActivityViewFinder(this);
	private boolean eventListening = false;

    @Override
    protected void onPause() {
        // 读取共享的 PrivacyTypes 实例，结果未使用
        PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
        super.onPause();
    }
    
	@Override
	protected void onDestroy() {
		PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
		super.onDestroy();
		// Checks the same flag as onCreate, so the b(this) call here pairs with the a(this) call
		// there only while the flag stays unchanged.
		if (eventListening) {
			a.a.a.c.a().b(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
		super.onCreate(savedInstanceState);
		// initView() runs after super.onCreate and before the flag is read. Calling
		// enableEventListening() inside initView() or before super.onCreate is still in time.
		initView();
		if (eventListening) {
			a.a.a.c.a().a(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
		super.onResume();
	}
    
    @Override
    public void onBackPressed() {
        PrivacyTypes privacyTypes = BaseActivity.privacyTypes;
        super.onBackPressed();
    }

    /**
     * There is no way to clear the flag. It only takes effect if called before onCreate reads it.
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
		// Lookups search the whole window decor view, not just the layout passed to
		// setContentView.
		return getWindow().getDecorView();
	}

}
