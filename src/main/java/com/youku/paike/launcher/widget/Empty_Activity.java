/*
 * Viewless activity that finishes right after it is created; the widget service starts it while
 * the main tab screen is alive.
 */
package com.youku.paike.launcher.widget;

import android.os.Bundle;

import com.youku.framework.BaseActivity;

public class Empty_Activity extends BaseActivity
{
	@Override
	public void initView()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		finish();
	}
}
