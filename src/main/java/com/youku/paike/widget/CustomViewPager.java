package com.youku.paike.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager
{
	public CustomViewPager(Context paramContext)
	{
		super(paramContext);
	}

	public CustomViewPager(Context paramContext,
			AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	/**
	 * When disabled, the pager neither intercepts nor consumes touches, so swiping between pages
	 * is blocked.
	 */
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
	{
		if (isEnabled())
			return super.onInterceptTouchEvent(paramMotionEvent);
		return false;
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		if (isEnabled())
			return super.onTouchEvent(paramMotionEvent);
		return false;
	}
}
