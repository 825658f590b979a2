/*
 * A ViewGroup that draws a rotated background drawable with an icon and a label laid out near its
 * bottom. The background and rotation come from custom XML attributes; onMeasure sizes the group
 * to the drawable's intrinsic size, and dispatchDraw rotates the canvas, draws the background and
 * then the children.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.paike.R;

public class IconViewGroup extends ViewGroup {

	TextView label;
	ImageView icon;

	private Drawable background;
	private int backgroundResId;
	private float rotateDegrees;
	private Context context;

	// 记录背景的宽高（默认读取背景图片的原始宽高）
	private int drawableWidth;
	private int drawableHeight;

	// 对应xml文件里的根节点xmlns:app
	private final String namespace = "http://com.oppo.examples";

	public IconViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		label = new TextView(context);
		label.setTextSize(28);
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(R.string.app_name);
		label.setTextColor(0xF0FFFFFF);

		icon = new ImageView(context);
		icon.setBackgroundResource(R.drawable.roundcorner_app_icon);

		addView(label);
		addView(icon);
		
		this.context = context;
		
		// Reads the background resource and the rotation (default 30 degrees) from attributes in
		// the namespace above, using the fallbacks when they are missing.
		backgroundResId = attrs.getAttributeResourceValue(namespace, "background", R.drawable.something_greeter);

		background = context.getResources().getDrawable(backgroundResId);
		rotateDegrees = attrs.getAttributeFloatValue(namespace, "rotateDegrees", 30);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The rotation about the top-left corner applies to the background and the children alike.
		canvas.rotate(rotateDegrees);
		// Uses the size captured in onMeasure, so the bounds are empty before the first measure.
		background.setBounds(0, 0, drawableWidth, drawableHeight);
		background.draw(canvas);
		super.dispatchDraw(canvas);// 绘制子view
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both children are measured first, at most as large as the group.
		int widthSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.AT_MOST);
		label.measure(widthSpec, heightSpec);
		icon.measure(widthSpec, heightSpec);
		int iconWidth = icon.getMeasuredWidth();
		int iconHeight = icon.getMeasuredHeight();
		int labelWidth = label.getMeasuredWidth();
		int labelHeight = label.getMeasuredHeight();

		int marginLeft = 5;
		int marginTop = 5;
		int marginBottom = 5;

		// The label starts 15 px right of the icon's right edge and ends 5 px above the bottom.
		label.layout(iconWidth + marginLeft + 10, getHeight() - labelHeight - marginBottom,
				getWidth(), getHeight() - marginBottom);

		// With height 100 and a 40x40 icon the bounds are left 5, top 65, right 40, bottom 100.
		icon.layout(marginLeft, getHeight() + marginTop - iconHeight, iconWidth, getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);// 调用父类方法（子view在onLayout里measure）

		// The measure specs are set aside: the group takes the drawable's intrinsic size.
		drawableHeight = background.getIntrinsicHeight();
		drawableWidth = background.getIntrinsicWidth();

		// 旋转90度时，宽高要反过来
		if (rotateDegrees == 90) {
			// Only exactly 90 swaps the sides; other angles keep the unrotated size.
			setMeasuredDimension(drawableHeight, drawableWidth);
		} else {
			setMeasuredDimension(drawableWidth, drawableHeight);
		}
	}

}
