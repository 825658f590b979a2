/*
 * A horizontal strip of equal-width tabs. A tab click, or setSelectTab, marks only the chosen
 * child selected and reports the index to the listener. draw adds white 2-pixel separators between
 * tabs and 2-pixel lines along the top and bottom edges.
 */
package com.youku.paike.ui.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 一种横向的tab view<br/>
 * 使用时依次调用：<br/>
 * 1.setLinearTabChangedListener<br/>
 * 2.addTabView<br/>
 * 3.setSelectTab<br/>
 */
public class LinearTabView extends LinearLayout {

	//tab selection changed listener
	public interface LinearTabChangedListener{
		/**
		 * 当指定的索引的tab被选中时
		 * @param index 被选中索引
		 */
		public void onSelectTabChanged(int index);
	}
	
	private Paint mPaint=new Paint();
	private LinearTabChangedListener mListener;
	public LinearTabView(Context context) {
		this(context, null);
	}

	public LinearTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LinearTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setColor(0xffffffff);
		// Without clearing the will-not-draw flag, a layout without its own background may skip
		// draw, and the separator lines would not appear.
		setWillNotDraw(false);
		//初始化
		setOrientation(HORIZONTAL);
	}
	
	
	/**
	 * 设置tab标签改变的监听器,用来改变当前的显示页。
	 */
	public void setLinearTabChangedListener(LinearTabChangedListener l){
		mListener=l;
	}

	/**
	 * 添加子view
	 * 
	 * @param child 需要添加的子view
	 */
	public void addTabView(View child){
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it stays correct if tabs are later
				// added or removed.
				onTabItemClicked(indexOfChild(v));
			}
		});
		// A zero width with weight 1 gives every tab the same share of the strip's width, whatever
		// its content size.
		addView(child, getChildCount(),new LinearLayout.LayoutParams
				(0,LayoutParams.MATCH_PARENT,1));
	}

	
	/**
	 * 手动设置tab被选中
	 */
	public void setSelectTab(int position){
		// Goes through the same path as a click, so the listener fires even if the tab was already
		// selected. An out-of-range index clears every tab's selection and is still passed to the
		// listener.
		onTabItemClicked(position);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// 绘制tabview之间的分割线
		for (int i = 0; i < getChildCount() - 1; ++i) {
			// Each 2-pixel separator is centered on a tab's right edge, skipping the last tab;
			// three tabs get two separators.
			canvas.drawRect(getChildAt(i).getRight() - 1, 0,
					getChildAt(i).getRight() + 1, getHeight(), mPaint);
		}
		canvas.drawRect(0, 0, getWidth(), 2, mPaint);
		canvas.drawRect(0, getHeight() - 2, getWidth(), getHeight(), mPaint);
	}
	
	/**
	 * 当某个tab被点击,将会触发这个方法
	 * @param index 被点击tab的索引
	 */
	private void onTabItemClicked(int index){
		//set view selection
		for(int i=0;i<getChildCount();i++){
			// Exactly one child ends up selected when index is valid; all others are cleared.
			getChildAt(i).setSelected(i==index);
		}
		//call listener
		if(mListener!=null){
			mListener.onSelectTabChanged(index);
		}
	}
}
