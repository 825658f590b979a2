/*
 * A ListView that, while disabled, never claims a touch gesture from its children.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class CustomListView extends ListView
{
	public CustomListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// A disabled list returns false, leaving every event with the child it reached.
		if (isEnabled())
			return super.onInterceptTouchEvent(event);
		return false;
	}
}
