package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView
{
	public CustomListView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
	}

	public CustomListView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
	}

	/**
	 * A disabled list never intercepts, so touches still reach its rows.
	 */
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
	{
		if (isEnabled())
			return super.onInterceptTouchEvent(paramMotionEvent);
		return false;
	}
}
