/*
 * A horizontally scrolling tab strip kept in step with a PagesTabContext that holds the pages.
 * Each added view is wrapped in a centered frame, and a click on it asks the context to show that
 * page. The context's scroll callbacks redraw the bar. When scrolling settles, the bar moves the
 * selection to the page now showing, scrolls that tab into view and notifies the listener with the
 * new and previous index. draw paints gray top and bottom bands and an indicator whose center and
 * width are interpolated from the pages visible in the context. setPagesTabContext must be called
 * before clicks, setSelectedTab or drawing, because all of them use the context.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;
import com.app.ui.view.LinearScrollView;

import java.util.List;

/**
 * 标签套页面切换,包括tab及其容器PagesTabBar,catalogView
 * 使用限制:
 * 1).需要设置OnSelectedTabChangeListener为catalogView以保证滑动时
 *      标签栏的位置和catalogView的位置对应
 * 2).需要设置catalogView的初始页
 * 2).需要设置catalogView.setOnSelectedTabChangeListener(this)以保证标签切换时,
 *      catalogView滑到对应的页
 */
public class PagesTabBar extends LinearScrollView implements Scrollable.OnScrollListener,OnPageGoingToListener{
	
	//注意,PagesTabView中的contentView需要在初始化第一页时被设成可见,
	//其余的设成gone,主要是为了保证catalogView对每页的第一次坐标计算应用于所有页
	private class PagesTabView extends FrameLayout{
		/**
		 * Measures the wrapped content, not the frame, so the indicator matches the label's width.
		 */
		private int getTabWidth(){
			return mContentView.getWidth();
		}
		
		/**
		 * Returned in the frame's own coordinates; callers add the frame's getLeft. For example, a
		 * frame at 100 with content at left 10 and width 40 gives 30, or 130 on the bar.
		 */
		private int getTabCenter(){
			//由于tab最内部是居中布局的,因此center直接返回内容的center
			return mContentView.getLeft()+mContentView.getWidth()/2;
		}
		
		private View mContentView;
		private PagesTabView(Context context,View contentView) {
			super(context);
			mContentView=contentView;
			addView(mContentView,new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER));
		}
	}
	
	/**
	 * onSelectedTabChanged fires once scrolling settles; onSelectedTabGoingTo fires on every
	 * page-going-to callback, even for tiny scrolls.
	 */
	public static interface onSelectedTabChangeListener{
		void onSelectedTabChanged(int index,int preIndex);
		void onSelectedTabGoingTo(int index);
	}
	//paint used to draw the indicator and borders
	private Paint mPaint=new Paint();
	//indicator's height
	private int mIndicatorHeight;
	//change listener
	private onSelectedTabChangeListener mListener;
    //tabs'catalogView
    private PagesTabContext mPagesTabContext;
    //上一次设为可见的tab索引
    private int mOldTabIndex=0;
    //tab bar's selected index
    private int mSelectedTabIndex;
	public PagesTabBar(Context context, AttributeSet attrs) {
		super(context,attrs);
		//调用onDraw函数
		setWillNotDraw(false);
		//init
		setOrientation(LinearLayout.HORIZONTAL);
		
		setStaticTransformationsEnabled(true);
		
	}

	public PagesTabBar(Context context) {
		this(context, null);
	}
	
	/**
	 * 让PagesTabBar主动选中标签，将会发生catalogView滑动到对应页，在滑动完成后将会触发onSelectedTabChanged函数
	 */
	public void setSelectedTab(int index){
		// index must be a valid child index, since getChildAt is used directly. The old tab stays
		// selected until the context's scroll reaches IDLE.
		mPagesTabContext.showPage(index);
		getChildAt(index).setSelected(true);
		makeTabVisiable(index);
	}
	
	/**
	 * 设置PagesTabBar的catalogView
	 * @param pagesTabContext
	 */
	public void setPagesTabContext(PagesTabContext pagesTabContext){
		mPagesTabContext = pagesTabContext;
		// Both listeners are registered on each call, and none is removed, so calling this again
		// with the same context registers them twice.
		mPagesTabContext.addOnScrollListener(this);
		mPagesTabContext.addOnPageGoingToListener(this);
	}
	
	/**
	 * 设置标签的指示器属性
	 */
	public void setIndicatorAttr(int color,int height){
		mPaint.setColor(color);
		mIndicatorHeight=height;
	}
	
	/**
	 * 添加view
	 */
	public void addPagesTabView(View childview){
		PagesTabView v = new PagesTabView(getContext(), childview);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is resolved at click time; the selection changes only later, when the
				// context's scroll settles.
				mPagesTabContext.showPage(indexOfChild(v));
			}
		});
		addView(v, getChildCount(),new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * 监听tab选中的选项发生改变
	 */
	public void setOnSelectedTabChangeListener(onSelectedTabChangeListener l){
		mListener=l;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		
		int drawWidth = calcIndicatorDrawingWidth();
		int drawCenter = calcIndicatorDrawingCenter();
		// The indicator fills the bottom mIndicatorHeight pixels, between drawCenter ±
		// drawWidth/2.
		int paintTop = getHeight()-mIndicatorHeight,paintBottom = getHeight();
		//backup
		int color = mPaint.getColor();
		
		//paint top && bottom
		mPaint.setColor(Color.parseColor("#eeeeee"));
		// The bands span this view's viewport bounds, so they stay fixed while the tabs scroll
		// underneath them.
		canvas.drawRect(getViewportBounds().left, 0, getViewportBounds().right, mIndicatorHeight, mPaint);
		canvas.drawRect(getViewportBounds().left, paintTop, getViewportBounds().right, paintBottom, mPaint);
		
		//restore
		mPaint.setColor(color);
		
		//绘制指示器
		canvas.drawRect(drawCenter-(drawWidth>>1), paintTop,  
				(drawWidth>>1)+drawCenter, paintBottom, mPaint);
	}
	
	/**
	 * catalogView主动滚动时
	 */
    @Override
    public void onPageGoingTo(int index) {
		if(mListener!=null){
			mListener.onSelectedTabGoingTo(index);
		}
    }

	@Override
	public void onScrollStateChanged(Scrollable view, Scrollable.ScrollState oldState,
			Scrollable.ScrollState newState) {
		// Redrawn on every callback so the indicator follows the context even when the state does
		// not change.
		invalidate();
		if (newState != oldState) {
			switch (newState) {
			case IDLE:
				//目的View处于可视位置
				int preIndex=mSelectedTabIndex;
				// Both branches clear the previous selection; a non-positive index clears tab 0.
				if(preIndex>0){
					getChildAt(preIndex).setSelected(false);
				}else{
					getChildAt(0).setSelected(false);
				}
				mSelectedTabIndex = mPagesTabContext.getShowingPageIndex();
				// mSelectedTabIndex is updated even when no tab exists at that index, but then
				// nothing is selected and the listener is not called.
				if(getChildAt(mSelectedTabIndex)!=null){
					getChildAt(mSelectedTabIndex).setSelected(true);
					//默认滑动到可见的位置
					makeTabVisiable(mSelectedTabIndex);
					if(mListener!=null){
						// Also fires when scrolling settles back on the same page, with index
						// equal to preIndex.
						mListener.onSelectedTabChanged(mSelectedTabIndex,preIndex);
					}
				}
					break;
				default:
					break;
			}
		}
	}
	
    //重绘指示器
	@Override
	public void onScroll(Scrollable view, boolean scrollContent) {
		 invalidate();
	}
	
    //计算指示器位移
	private int calcIndicatorDrawingCenter(){
        // Two visible pages give an interpolated center, one page gives that tab's center, and any
        // other count gives 0.
        List<Integer> visiablePages = mPagesTabContext.getVisiableViewIndex();
        int offX = 0;
        if(visiablePages.size() == 2){
            // The two indices are ordered because the context may return them in either order.
            int leftPageIndex = Math.min(visiablePages.get(0),visiablePages.get(1));
            int rightPageIndex = Math.max(visiablePages.get(0),visiablePages.get(1));
            Rect catalogViewInfo = mPagesTabContext.getViewportBounds();
            PagesTabView leftView = (PagesTabView)getChildAt(leftPageIndex);
            PagesTabView rightView = (PagesTabView)getChildAt(rightPageIndex);
            
            //计算线段的起点和终点坐标
            int startLineX = leftView.getLeft()+leftView.getTabCenter();
            // The fraction of the way from the left page to the right page is taken from the
            // viewport left, assuming pages one viewport wide. For example, width 1000, left 1250
            // and left index 1 give 0.25; tab centers 100 and 300 give an offset of 50, so the
            // center is 150.
            int endLineX = rightView.getLeft()+rightView.getTabCenter();
            
            //计算线段总长度
            int totalLineLength = endLineX - startLineX;
            
            //计算出相对于线段起点，需要偏移的量
            offX = Math.round(totalLineLength*(catalogViewInfo.left*1.0f-leftPageIndex*catalogViewInfo.width())/catalogViewInfo.width());
            
            offX = startLineX + offX;
        }else if(visiablePages.size() == 1){
            PagesTabView visiableTabView = (PagesTabView)getChildAt(visiablePages.get(0));
            offX = visiableTabView.getLeft()+visiableTabView.getTabCenter();
        }
	    return offX;
	}
	
    //计算指示器宽度
    private int calcIndicatorDrawingWidth(){
    	Rect catalogViewInfo = mPagesTabContext.getViewportBounds();
    	List<Integer> visiablePages = mPagesTabContext.getVisiableViewIndex();
    	int width = 0;
    	// Equal tab widths are used as they are; otherwise the width grows from the narrower to
    	// the wider tab as the wider tab's page comes into view.
    	if(visiablePages.size()==2){
    		int startWidth = ((PagesTabView)getChildAt(visiablePages.get(0))).getTabWidth();
    		int endwidth = ((PagesTabView)getChildAt(visiablePages.get(1))).getTabWidth();
    		width = startWidth;
    		if(startWidth!=endwidth){
    			int index = startWidth<endwidth?visiablePages.get(1):visiablePages.get(0);
    			Rect visiblePageInfo = mPagesTabContext.getViewBounds(index);
    			boolean isMoveingToLeft = visiblePageInfo.left<catalogViewInfo.left;
    			// The fraction is how much of that page lies inside the viewport. For example, a
    			// page left of 600 in a viewport from 300 to 1300 gives 0.7, so tabs of 40 and 80
    			// give 40 + 40 × 0.7 = 68.
    			float percent = 1.0f*(isMoveingToLeft?visiblePageInfo.right-catalogViewInfo.left:catalogViewInfo.right-visiblePageInfo.left)/catalogViewInfo.width();
    			width = Math.round(Math.min(startWidth, endwidth)+Math.abs(startWidth-endwidth)*percent);
    		}
    	}else if(visiablePages.size()==1){
    		width = ((PagesTabView)getChildAt(visiablePages.get(0))).getTabWidth();
    	}
    	return width;
    }
	
	//slide the target tab into visiable position with animation
	private void makeTabVisiable(int target){
		// Out-of-range targets are ignored, and mOldTabIndex is left unchanged.
		if(target<0 || target>=getChildCount()){
			return;
		}
		
		Rect viewportRect = getViewportBounds();
		//确定要可视化的tab
		int desTab = target + (mOldTabIndex>target ? -1 : 1);
		desTab = Math.max(desTab, 0);
		desTab = Math.min(desTab, getChildCount()-1);
		int indicatorLeft = getChildAt(desTab).getLeft();
		int indicatorRight = getChildAt(desTab).getRight();
		// Scrolls just far enough to bring that tab's edge inside the viewport, with a duration
		// argument of 200; a tab that is already fully visible causes no scroll.
		if(indicatorLeft<viewportRect.left){
			scrollSmoothlyBy(indicatorLeft-viewportRect.left, 0, 200, null, null);
		}else if(indicatorRight>viewportRect.right){
			scrollSmoothlyBy(indicatorRight-viewportRect.right, 0, 200, null, null);
		}
		mOldTabIndex=target;
	}
}
