/*
 * Keeps a WebView's on-screen zoom buttons hidden. When Youku.sdkVersion is 11 or higher, built-in
 * pinch zoom stays on while the buttons are switched off through WebSettings; below that, the zoom
 * buttons controller is fetched by reflection at construction and hidden again after every touch.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.youku.paike.Youku;

import java.lang.reflect.InvocationTargetException;

public class NoZoomControllWebView extends WebView
{

	private ZoomButtonsController zoomButtonsController = null;
	
	public NoZoomControllWebView(Context context)
	{
		super(context);
		initZoom();
	}

	public NoZoomControllWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initZoom();
	}

	public NoZoomControllWebView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initZoom();
	}

	private void initZoom()
	{
		if (Youku.sdkVersion >= 11)
		{
			getSettings().setBuiltInZoomControls(true);
			getSettings().setDisplayZoomControls(false);
		}
		else
		{
			getControlls();
		}
	}

	private void getControlls()
	{
		try
		{
			// Any reflection failure is printed and leaves the controller null, and touches are
			// then passed on without hiding anything.
			zoomButtonsController = (ZoomButtonsController) Class.forName(
					"android.webkit.WebView").getMethod("getZoomButtonsController")
					.invoke(this);
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		super.onTouchEvent(event);
		if (zoomButtonsController != null) // 隐藏zoombtn.
		{
			zoomButtonsController.setVisible(false);
		}
		// Every touch is reported as handled, whatever the WebView itself returned.
		return true;
	}

}
