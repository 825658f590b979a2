/*
 * Bundles the widgets of one person row: avatar, name, three follow-state buttons and a progress
 * bar.
 */
package com.youku.paike.po;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PeopleHolder {
	public ImageView head;
	public TextView name;
	public Button btn_add_att;
	public Button btn_cancel_att;
	public Button btn_cancel_double;
	public ProgressBar progressbar;
}
