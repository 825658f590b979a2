/*
 * Typed lookup helpers over a single root view. Each find method searches the view from
 * getContentView() by id and returns the widget as that type.
 */
package com.youku.framework;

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
 * 按 id 查找指定类型的控件。查找范围是 getContentView() 返回的视图；找不到时返回 null，
 * 类型不符时抛出 ClassCastException。
 */
public interface ViewFinder {

	/**
	 * Root view for every find method.
	 */
	View getContentView();

	TextView findTextViewById(int id);

	ImageView findImageViewById(int id);

	EditText findEditTextById(int id);

	RelativeLayout findRelativeLayoutById(int id);

	LinearLayout findLinearLayoutById(int id);

	ProgressBar findProgressBarById(int id);

	ImageButton findImageButtonById(int id);

	Button findButtonById(int id);
}
