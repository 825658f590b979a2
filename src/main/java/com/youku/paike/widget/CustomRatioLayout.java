/*
 * A RelativeLayout that sizes itself to a width-to-height ratio, choosing on each measure whether
 * to keep its available width or its height, and then measures its children at that exact size.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.youku.paike.R;

public class CustomRatioLayout extends RelativeLayout
{

	/**
	 * Default ratio 16:9; XML attributes may replace it, and fitByWidth is recomputed on every
	 * measure whatever the attribute said.
	 */
	private int ratioWidth = 16;
	private int ratioHeight = 9;
	private boolean fitByWidth = true;

	public CustomRatioLayout(Context context, AttributeSet attributeset)
	{
		super(context, attributeset);
		loadAttributes(context, attributeset);
	}

	public CustomRatioLayout(Context context, AttributeSet attributeset, int i)
	{
		super(context, attributeset, i);
		loadAttributes(context, attributeset);
	}

	public CustomRatioLayout(Context context)
	{
		super(context);
	}

	private void loadAttributes(Context context, AttributeSet attributeset)
	{
		TypedArray a = context.obtainStyledAttributes(attributeset,
				R.styleable.CustomRatioLayout);
		ratioWidth = a.getInt(0, ratioWidth);
		ratioHeight = a.getInt(1, ratioHeight);
		fitByWidth = a.getBoolean(2, true);
		a.recycle();
	}

	protected void onMeasure(int i, int j)
	{
		// The first pass takes the full space the specs offer, which the ratio below then trims.
		setMeasuredDimension(getDefaultSize(0, i), getDefaultSize(0, j));
		View view = (View) getParent();
		// Compares ratios by cross-multiplying: a 1000x500 parent gives 16*500=8000 < 9*1000=9000,
		// so the parent is wider than 16:9 and the height is kept.
		if (ratioWidth * view.getHeight() < ratioHeight * view.getWidth())
			fitByWidth = false;
		else
			fitByWidth = true;
		int k;
		int l;
		if (fitByWidth)
		{
			k = getMeasuredWidth();
			l = ratioHeight * getMeasuredWidth() / ratioWidth;
		} else
		{
			// With height 450 and 16:9 this gives 16*450/9 = 800 wide.
			k = ratioWidth * getMeasuredHeight() / ratioHeight;
			l = getMeasuredHeight();
		}
		super.onMeasure(
				android.view.View.MeasureSpec.makeMeasureSpec(k,
						android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(l,
						android.view.View.MeasureSpec.EXACTLY));
	}
}
