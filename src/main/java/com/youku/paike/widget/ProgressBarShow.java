/*
 * Shows progress as a light blue strip: a child layout pinned to the left and as tall as this
 * view, whose width is set to a percentage of this view's measured width.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ProgressBarShow extends RelativeLayout {

	private int width;
	
	private RelativeLayout progressView;

	public ProgressBarShow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ProgressBarShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		progressView = new RelativeLayout(context);
		LayoutParams params = new LayoutParams(0, LayoutParams.FILL_PARENT);
		params.addRule(ALIGN_PARENT_LEFT);
		progressView.setLayoutParams(params);
		progressView.setBackgroundColor(Color.parseColor("#7edfff"));
		addView(progressView);
	}
	
	public void setProgress(int progress){
		if(progress >= 0 && progress <= 100 && null != progressView){
			LayoutParams params = (LayoutParams) progressView.getLayoutParams();
			// For example, progress 25 on a 400-pixel view gives 100 pixels; before the first
			// measure the width is 0, so the strip stays empty. Values outside 0 to 100 are
			// ignored.
			params.width = progress * getMeasuredWidth() / 100;
			progressView.setLayoutParams(params);
		}
	}
	
	public void setWidth(int width){
		this.width = width;
	}
}
