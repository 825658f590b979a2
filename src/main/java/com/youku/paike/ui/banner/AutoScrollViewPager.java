package com.youku.paike.ui.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves on to the next page every interval while auto scroll is on; its page
 * slides take the duration factor times their usual time.
 */
public class AutoScrollViewPager extends ViewPager {
	private long mInterval = 1500;
	private double mScrollDurationFactor = 1.0;

	private final Runnable mScrollNext = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setFactorScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactorScroller();
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setScrollDurationFactor(double factor) {
		mScrollDurationFactor = factor;
	}

	public void startAutoScroll() {
		stopAutoScroll();
		postDelayed(mScrollNext, mInterval);
	}

	public void stopAutoScroll() {
		removeCallbacks(mScrollNext);
	}

	/**
	 * ViewPager keeps its Scroller private; the slide duration is only reachable by replacing it.
	 */
	private void setFactorScroller() {
		try {
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller.set(this, new Scroller(getContext(), (Interpolator) interpolator.get(null)) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollDurationFactor));
				}
			});
		} catch (Exception e) {
			// the pager keeps its own scroller and slides at its usual speed
		}
	}
}
