/*
 * Keeps a TextView acting as focused at all times, so focus-dependent behavior such as marquee
 * scrolling runs without real focus.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeText extends TextView{

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeText(Context context) {
		super(context);
	}
	@Override
    public boolean isFocused() {  
         return true;  
    }  
 
    @Override  
    protected void onFocusChanged(boolean focused, int direction,  
              Rect previouslyFocusedRect) {  
 
          // Because super is skipped, TextView never reacts to focus being gained or lost.
          return;  
    }  
}
