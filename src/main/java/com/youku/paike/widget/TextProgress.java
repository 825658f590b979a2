/*
 * Draws a ProgressBar with its percentage centered on top of it. The part of the label the bar has
 * already passed is painted in a highlight color, and the rest in a base color. setProgress
 * rebuilds the label string before the bar updates. onDraw measures that string on each draw to
 * split it at the progress edge. The two colors, the text size and whether the label shows at all
 * come from styled attributes read in the constructors.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.youku.paike.R;

public class TextProgress extends ProgressBar {
	private int baseColor = Color.BLACK;
	private int highlightColor = Color.BLACK;
	private String text;
	private Rect textBounds = new Rect();
	private Rect partBounds = new Rect();
	private Paint paint;
	private boolean showTextPercent;

	private void initPaint() {
		paint = new Paint();
		// Both constructors replace this with the styled text size; 15 here is in pixels.
		paint.setTextSize(15); // default
	}
	
	private void setText(int progress) {
		// Integer percent of max, rounded down: progress 37 of max 200 gives 3700 / 200 = 18, so
		// the label is "18%".
		text = String.valueOf(progress*100/getMax()) + "%";
	}
	
	@Override  
	protected synchronized void onDraw(Canvas canvas)   
	{  
		super.onDraw(canvas);
		if (showTextPercent) {
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// Horizontal span for the label, worked out from its measured bounds around the view's
			// middle; the label itself is always drawn starting at left.
			int left = getWidth()/2 - textBounds.centerX();
			int right = getWidth()/2 + textBounds.centerX();
			// Pixel x reached by the bar: progress 30 of max 100 in a 400 px wide view gives 120.
			float pos = (getProgress() * getWidth() / getMax());
			int y = getHeight() / 2 - textBounds.centerY();
			if (pos > right) {
				paint.setColor(highlightColor);
				canvas.drawText(text, left, y, paint);
			} else if (pos < left) {
				paint.setColor(baseColor);
				canvas.drawText(text, left, y, paint);
			} else {
				// Draw the part of the text already covered by the progress in the highlight color
				char[] ps = text.toCharArray();
				// Finds the shortest prefix whose measured width reaches past pos. With left 100
				// and pos 112, if "4" measures 8 px and "40" measures 16 px, the loop stops at i =
				// 2, so "40" is highlighted and "%" starts at 116. If no prefix reaches pos, i
				// ends at the full length and the base-colored part is empty.
				int i = 1;
				for (; i < text.length(); i++) {
					paint.getTextBounds(ps, 0, i, partBounds);
					if (pos < partBounds.width() + left)
						break;
				}
				paint.setColor(highlightColor);
				canvas.drawText(ps, 0, i, left, y, paint);
				paint.setColor(baseColor);
				// partBounds still holds the width of the first i characters, so the tail starts
				// where the highlighted part ends.
				canvas.drawText(ps, i, text.length() - i, left + partBounds.width(), y, paint);
			}
		}
	}

	public TextProgress(Context context, AttributeSet attrs) {  
		super(context, attrs);
		initPaint();
		// Indices 0 to 3 of this styleable array are read as base color, highlight color, text
		// size and the show flag; any attribute left unset keeps the field default.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgress);
		float size = a.getDimension(2, 15);
		paint.setTextSize(size);
		baseColor = a.getColor(0, baseColor);
		highlightColor = a.getColor(1, highlightColor);
		showTextPercent = a.getBoolean(3, showTextPercent);
		a.recycle();
	}

	public TextProgress(Context context, AttributeSet attrs, int defStyle)   
	{  
		super(context, attrs, defStyle);   
		initPaint();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgress);
		float size = a.getDimension(2, 15);
		paint.setTextSize(size);
		baseColor = a.getColor(0, baseColor);
		highlightColor = a.getColor(1, highlightColor);
		showTextPercent = a.getBoolean(3, showTextPercent);
		a.recycle();
	}

	@Override
	public synchronized void setProgress(int progress) 
	{  
		// The label is rebuilt first, so any redraw the superclass triggers already shows the new
		// percent.
		setText(progress);  
		super.setProgress(progress);  
	}

	public void setShowTextPercent(boolean show) {
		showTextPercent = show;
	}
}
