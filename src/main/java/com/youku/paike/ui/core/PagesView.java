/*
 * Shows pages side by side in a horizontally scrolling view and settles each gesture so the
 * viewport lands on one whole page. Its Scroller snaps a released drag or fling to a chosen child.
 * Once scrolling goes idle, it records the first viewable child and reports any change through
 * OnFlipListener. Separately, the listener set in the constructor keeps the view disabled after
 * each move into IDLE until onShowingChildChanged runs its callback, which updates mCurrentIndex
 * and passes the state change to every added OnScrollListener. showPage and showNext tell the
 * page-going-to listener before they scroll.
 */
package com.youku.paike.ui.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.ui.gesture.Scrollable;
import com.app.ui.utils.UiUtils;
import com.app.ui.view.LinearScrollView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PagesView extends LinearScrollView implements PagesTabContext {

	/**
	 * Duration given both to the smooth scroll in smoothShowChild and to the snap slide in
	 * Scroller.slide.
	 */
	private final static int ANIM_DURATION = 500;
	/**
	 * Thresholds used by slide, in dip and converted through UiUtils.dip2px: a fling at least
	 * MIN_FLIP_VELOCITY fast picks a page by direction alone, and a page center at least
	 * MIN_FLIP_DIST from the viewport center moves on to the first or last viewable child.
	 */
	private final static int MIN_FLIP_DIST = 30; // in dip
	private final static int MIN_FLIP_VELOCITY = 30; // in dip
	
	/**
	 * Index last settled on by the Scroller or set by showChild; -1 until then. OnFlipListener is
	 * called only when setShowingChild changes it.
	 */
	private int mShowingIndex = -1;
	/**
	 * Passed as the old index to onShowingChildChanged, and updated only inside that hook's
	 * callback after scrolling is idle.
	 */
	protected int mCurrentIndex = 0;
	
	private OnFlipListener mOnFlipListener = null;
	/**
	 * Holds a single listener; addOnPageGoingToListener replaces it.
	 */
	private OnPageGoingToListener mOnPageGoingToListener = null;
	/**
	 * Called in the order added; a listener added twice is called twice.
	 */
	private List<OnScrollListener> mOnScrollListeners = new LinkedList<Scrollable.OnScrollListener>();
	
	public PagesView(Context context) {
		this(context, null);
	}
	
	public PagesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.HORIZONTAL);
        setThumbEnabled(false);
        setHorizontalOverScrollMode((OverScrollMode.NEVER));
        
        setOnScrollListener(new Scrollable.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(final Scrollable scrollable,
					ScrollState oldState, final ScrollState newState) {
				// Only a move into IDLE is held back: the view stays disabled, and listeners hear
				// of it only after the hook's callback runs, so mCurrentIndex is already updated
				// when they do. Every other state change is forwarded at once.
				if ((newState != oldState) && (newState == Scrollable.ScrollState.IDLE)) {
					setEnabled(false);
					onShowingChildChanged(mCurrentIndex, getShowingPageIndex(), new Runnable() {
						
						@Override
						public void run() {
							setEnabled(true);
							mCurrentIndex = getShowingPageIndex();
							notifyOnScrollStateChange(scrollable, oldState, newState);
						}
					});
				} else {
					notifyOnScrollStateChange(scrollable, oldState, newState);
				}
			}
			
			@Override
			public void onScroll(Scrollable scrollable, boolean viewportChanged) {
				notifyOnScroll(scrollable, viewportChanged);
			}
		});
    }

	/**
	 * Returns the child whose bounds equal the viewport exactly, or -1 when none does, as during a
	 * scroll or when a page's size differs from the viewport's.
	 */
	@Override
	public int getShowingPageIndex() {
		int index = -1;
		final int count = getChildCount();
		Rect bounds = getViewportBounds();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			Rect cRect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (bounds.equals(cRect)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * 设置子页改变的监听器
	 * 
	 * @param listener
	 */
	public void setOnFlipListener(OnFlipListener listener) {
		mOnFlipListener = listener;
	}
	
	public void showNext() {
		// When no page fills the viewport the index is -1, so next is 0 and the first page is
		// shown; on the last page nothing happens.
		final int next = getShowingPageIndex() + 1;
		final int count = getChildCount();
		if (next < count) {
			showPage(next);
		}
	}

	/**
	 * Sets mShowingIndex directly, so OnFlipListener is not called for this jump; index must name
	 * an existing child.
	 */
	public void showChild(final int index) {
		mShowingIndex = index;
		View child = getChildAt(index);
		int delta = child.getLeft() - getViewportBounds().left;
		scrollTo(delta, 0);
	}
	

	/**
	 * Appends at the end, so page indexes follow insertion order; by default each page fills the
	 * view.
	 */
	public void addPageView(View child) {
		addView(child, getChildCount(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	public void addPageView(View child, LinearLayout.LayoutParams layoutParams) {
		addView(child, getChildCount(), layoutParams);
	}
	
	@Override
	public void addOnScrollListener(OnScrollListener listener) {
		mOnScrollListeners.add(listener);
	}
	
	/**
	 * 平滑滚动到index对应的child
	 * 
	 * @param index
	 * @param onFinish
	 * @param onCancel
	 */
	public void smoothShowChild(final int index, Runnable onFinish, Runnable onCancel) {
		View child = getChildAt(index);
		// Passes the child's left edge itself, whereas showChild and slide first subtract the
		// viewport's left edge.
		int delta = child.getLeft();
		scrollSmoothlyTo(delta, 0, ANIM_DURATION, onFinish, onCancel);
	}
	/**
	 * Returns the indexes, in ascending order, of children that overlap the viewport;
	 * Rect.intersects needs a real overlap, so a child that only touches an edge is left out.
	 */
	@Override
	public List<Integer> getVisiableViewIndex() {
		List<Integer> visiables = new ArrayList<Integer>();
		final int count = getChildCount();
		Rect bounds = getViewportBounds();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (bounds.intersects(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())) {
				visiables.add(i);
			}
		}
		return visiables;
	}
	
	@Override
	public void showPage(int index) {
		// The listener learns the target before the animation starts.
		if (mOnPageGoingToListener != null) {
			mOnPageGoingToListener.onPageGoingTo(index);
		}
		smoothShowChild(index, null, null);
	}

	@Override
	public Rect getViewBounds(int viewIndex) {
		View view = getChildAt(viewIndex);
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Override
	protected PagesView.Scroller newScroller() {
		return new PagesView.Scroller();
	}

	protected class Scroller extends LinearScrollView.Scroller {
	     
	     @Override
	     protected void onScrollStateChanged(ScrollState oldState,
	           ScrollState newState) {
	        // The index is taken now, at idle, and applied on a later pass of the message loop,
	        // where setShowingChild calls OnFlipListener only if the index differs from
	        // mShowingIndex.
	        if (newState == Scrollable.ScrollState.IDLE) {
	        	final int showingIndex = getFirstViewableChildIndex();
	        	PagesView.this.post(new Runnable() {
					@Override
					public void run() {
						 setShowingChild(showingIndex);
					}
				});
	        }
	     }
	     
	     @Override
	     protected void onScroll(boolean viewportChanged) {
	    	// 保证绘制效果
	    	for (int i = 0; i < getChildCount(); ++i) {
	    		View child = getChildAt(i);
	    		child.invalidate();
	    	}
	     }
	     
	     @Override
	     protected int getScrollSlop() {
	    	// Multiplies the touch slop by round(3 × density): at density 2.0 the factor is 6, so
	    	// a slop of 16 px becomes 96 px.
	    	return UiUtils.getScaledTouchSlop(getContext())
	    			* Math.round(3 * getResources().getDisplayMetrics().density);
	    }
	     
	     @Override
	     protected void slide(float velocityX, float velocityY,
	        Runnable onFinish,
	        Runnable onCancel) {
	    	 // With no pages there is nothing to snap to, so the base behaviour runs.
	    	 if (getChildCount() < 1) {
	    		 super.slide(velocityX, velocityY, onFinish, onCancel);
	    		 return;
	    	 }
	        // The starting guess is the last settled page, capped at the last child; it stays -1
	        // if nothing has settled yet.
	        int viewableChildIndex = Math.min(mShowingIndex, getChildCount() - 1);
	        
	        // A fast enough fling ignores position: positive velocity picks the last viewable
	        // child, negative the first.
	        if (Float.compare(Math.abs(velocityX), UiUtils.dip2px(getContext(), MIN_FLIP_VELOCITY)) >= 0) {
	           if (velocityX > 0) {
	              viewableChildIndex = getLastViewableChildIndex();
	           } else {
	              viewableChildIndex = getFirstViewableChildIndex();
	           }
	        } else if (viewableChildIndex >= 0) {
	             // If the settled page has scrolled fully out of view, snap to whichever of the
	             // first and last viewable children has its center nearer the viewport center, and
	             // a tie goes to the first. For example, centers of 100 and 500 with a viewport
	             // center of 300 are both 200 away, so the first wins.
	             if (!isChildViewable(mShowingIndex)) {
	                  final int firstViewableChildIndex = getFirstViewableChildIndex();
	                  int firstViewableCentrolX = (getChildAt(firstViewableChildIndex).getLeft() + getChildAt(firstViewableChildIndex).getRight()) / 2;
	                  final int lastViewableChildIndex = getLastViewableChildIndex();
	                  int lastViewableCentrolX = (getChildAt(lastViewableChildIndex).getLeft() + getChildAt(lastViewableChildIndex).getRight()) / 2;
	                  if (Math.abs(firstViewableCentrolX - getViewportBounds().centerX()) <= Math.abs(lastViewableCentrolX - getViewportBounds().centerX())) {
	                       viewableChildIndex = firstViewableChildIndex;
	                  } else {
	                        viewableChildIndex = lastViewableChildIndex;
	                  }
	             } else {
	                  int viewableChildCentrolX = (getChildAt(viewableChildIndex).getLeft() + getChildAt(viewableChildIndex).getRight()) / 2;
	                  // The settled page is still viewable, so it stays unless its center is at
	                  // least MIN_FLIP_DIST from the viewport center. A positive offset, with the
	                  // child center right of the viewport center, picks the first viewable child;
	                  // a negative one picks the last.
	                  if (Math.abs(viewableChildCentrolX - getViewportBounds().centerX()) >= UiUtils.dip2px(getContext(),MIN_FLIP_DIST)) {
	                      if (viewableChildCentrolX - getViewportBounds().centerX() > 0) {
	                        viewableChildIndex = getFirstViewableChildIndex();
	                      } else {
	                        viewableChildIndex = getLastViewableChildIndex();
	                      }
	                 }
	             }
	        }
	        View view = getChildAt(viewableChildIndex);
	        // An index of -1 gives no child, so no slide is started.
	        if (view != null) {
	        	// Slides by the gap between the target's left edge and the viewport's left edge,
	        	// so that page lines up with the viewport.
	        	super.slide(view.getLeft() - getViewportBounds().left, 0, ANIM_DURATION, false, onFinish, onCancel);
	        }
	        // The listener is told the chosen index whether or not a slide was started.
	        if (mOnPageGoingToListener != null) {
				mOnPageGoingToListener.onPageGoingTo(viewableChildIndex);
			}
	     }
	     
	 }
	
	@Override
	public void addOnPageGoingToListener(OnPageGoingToListener listener) {
		mOnPageGoingToListener = listener;
	}
	
	/**
	 * Hook run when scrolling goes idle; by default it posts callback to run later. An override
	 * must run callback at some point, since the callback re-enables the view, updates
	 * mCurrentIndex and passes the idle state to the scroll listeners.
	 */
	protected void onShowingChildChanged(int oldIndex, int newIndex, Runnable callback) {
		post(callback);
	}
	
	private void setShowingChild(int index) {
		if (mShowingIndex != index) {
	        final int oldIndex = mShowingIndex;
	        mShowingIndex = index;
	        if (mOnFlipListener != null) {
	        	mOnFlipListener.onFlip(oldIndex, mShowingIndex);
	        }
		}
	}

	/**
	 * Returns the lowest index for which isChildViewable holds, or -1 if there is none.
	 */
	private int getFirstViewableChildIndex() {
	     int ans = -1;
	     for (int i = 0; i < getChildCount(); i++) {
	        if (isChildViewable(i)) {
	           ans = i;
	           break;
	        }
	     }
	     return ans;
	}
	
	/**
	 * Returns the highest index for which isChildViewable holds, or -1 if there is none.
	 */
	private int getLastViewableChildIndex() {
	     int ans = -1;
	     for (int i = getChildCount() - 1; i >= 0; i--) {
	        if (isChildViewable(i)) {
	           ans = i;
	           break;
	        }
	     }
	     return ans;
	}
	
	/**
	 * 通知观察者
	 * 
	 * @param viewportChanged
	 */
	private void notifyOnScroll(Scrollable scrollable, boolean viewportChanged) {
		for (OnScrollListener listener : mOnScrollListeners) {
			listener.onScroll(scrollable, viewportChanged);
		}
	}
	
	/**
	 * 通知观察者
	 * 
	 * @param oldState
	 * @param newState
	 */
	private void notifyOnScrollStateChange(Scrollable scrollable, ScrollState oldState, ScrollState newState) {
		for (OnScrollListener listener : mOnScrollListeners) {
			listener.onScrollStateChanged(scrollable, oldState, newState);
		}
	}
	
	/**
	 * Receives the previous and new settled index; the previous one is -1 if nothing had settled
	 * before.
	 */
	public interface OnFlipListener {
		void onFlip(int oldIndex, int newIndex);
	}
}
