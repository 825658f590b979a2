/*
 * A ViewPager that ignores touch entirely while disabled, so pages can't be swiped, and behaves as
 * usual when enabled.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{
	public CustomViewPager(Context context)
	{
		super(context);
	}

	public CustomViewPager(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (isEnabled())
			return super.onInterceptTouchEvent(event);
		return false;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false here also turns down the rest of the gesture, so nothing scrolls.
		if (isEnabled())
			return super.onTouchEvent(event);
		return false;
	}
}
