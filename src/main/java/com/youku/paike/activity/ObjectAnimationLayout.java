/*
 * A vertical panel that slides between three positions, each given by a PanelPosition offset. On
 * API 11 and up it animates translationY. Below that it animates the "topMargin" property, which
 * the ObjectAnimator drives through getTopMargin and setTopMargin, and adds the 190dp expanded
 * margin to each target. Every slide takes 250 ms with ease-in-out. Its end listener calls
 * notifyAnimationFinished, which passes the news to the registered AnimationListener.
 */
package com.youku.paike.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.youku.paike.Youku;
import com.youku.paike.utils.DimenUtils;

public class ObjectAnimationLayout extends LinearLayout {

	/**
	 * Added only on the pre-11 path, where the target is a top margin rather than a translation.
	 */
	private final int expandedMarginPx = DimenUtils.dip2px(190f);

	/**
	 * This value is negative, so a visible first child moves the video-list target up by 140dp.
	 */
	private final int collapsedOffsetPx = -DimenUtils.dip2px(140f);

	private final long animationDuration = 250;

	AnimationListener animationListener;

	public ObjectAnimationLayout(Context context) {
		super(context);
	}

	public ObjectAnimationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObjectAnimationLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Serves as the getter for the animated "topMargin" property. Because the params are cast to
	 * RelativeLayout's, the panel must sit in a RelativeLayout. It returns 0 before any params
	 * exist.
	 */
	public int getTopMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		return (params == null) ? 0 : params.topMargin;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	/**
	 * Setting the params again makes the new margin take effect in layout. With no params, the
	 * call does nothing.
	 */
	public void setTopMargin(int topMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		if (params != null) {
			params.topMargin = topMargin;
			setLayoutParams(params);
		}
	}

	// Before API 11 there is no translationY, so the top margin is animated instead.
	public final void animateToVideoList() {
		ObjectAnimator anim;
		if (Youku.sdkVersion < 11) {
			// With a visible first child, the target is the offset + 190dp − 140dp; for example,
			// an offset of 0 gives a 50dp margin. With the first child hidden, the target is the
			// offset + 190dp.
			float translationY = PanelPosition.ALL_VIDEO_INFO.getOffset()
					+ expandedMarginPx
					+ (getChildAt(0).getVisibility() == VISIBLE ? collapsedOffsetPx
							: 0);
			// Only an end value is given, so the animator reads the start value through
			// getTopMargin.
			anim = ObjectAnimator
					.ofInt(
							this,
							"topMargin",
							new int[] { (int) translationY });
		} else {
			// The same target without the 190dp: the offset − 140dp when the first child is
			// visible, or just the offset when it is hidden.
			float translationY = PanelPosition.ALL_VIDEO_INFO.getOffset()
					+ (getChildAt(0).getVisibility() == VISIBLE ? collapsedOffsetPx
							: 0);
			anim = ObjectAnimator.ofFloat(this, "translationY", new float[] { translationY });
		}
		anim.setDuration(animationDuration);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addListener(new VideoAnimationEnd(this));
		anim.start();
	}

	/**
	 * Unlike animateToVideoList, this does not look at the first child's visibility.
	 */
	public final void animateToHalf() {
		ObjectAnimator anim = null;
		if (Youku.sdkVersion < 11) {
			float translationY = PanelPosition.HALF_ACTIVITY_INFO.getOffset()
					+ expandedMarginPx;
			anim = ObjectAnimator.ofInt(this, "topMargin", new int[] { (int) translationY });
		} else {
			float translationY = PanelPosition.HALF_ACTIVITY_INFO.getOffset();
			anim = ObjectAnimator.ofFloat(this, "translationY", new float[] { translationY });
		}

		anim.setDuration(animationDuration);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addListener(new HalfAnimationEnd(this));
		anim.start();
	}

	/**
	 * Like animateToHalf, this ignores the first child and adds the 190dp only below API 11.
	 */
	public final void animateToFull() {
		ObjectAnimator anim = null;
		if (Youku.sdkVersion < 11) {
			float translationY = PanelPosition.ALL_ACTIVITY_INFO.getOffset()
					+ expandedMarginPx;
			anim = ObjectAnimator.ofInt(this, "topMargin", new int[] { (int) translationY });
		} else {
			float translationY = PanelPosition.ALL_ACTIVITY_INFO.getOffset();
			anim = ObjectAnimator.ofFloat(this, "translationY", new float[] { translationY });
		}

		anim.setDuration(animationDuration);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.addListener(new FullAnimationEnd(this));
		anim.start();
	}

	/**
	 * Tells the listener that the panel has stopped moving.
	 */
	final void notifyAnimationFinished() {
		// When no listener is set, the end of the animation is simply ignored.
		if (animationListener != null) {
			animationListener.onAnimationFinished();
		}
	}

	/**
	 * The panel now covers the screen with the video list.
	 */
	static class VideoAnimationEnd extends AnimatorListenerAdapter {
		private final ObjectAnimationLayout mLayout;

		VideoAnimationEnd(ObjectAnimationLayout layout) {
			mLayout = layout;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mLayout.notifyAnimationFinished();
		}
	}

	/**
	 * The panel is back at its half position below the description.
	 */
	static class HalfAnimationEnd extends AnimatorListenerAdapter {
		private final ObjectAnimationLayout mLayout;

		HalfAnimationEnd(ObjectAnimationLayout layout) {
			mLayout = layout;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mLayout.notifyAnimationFinished();
		}
	}

	/**
	 * The panel has moved down so the whole description shows.
	 */
	static class FullAnimationEnd extends AnimatorListenerAdapter {
		private final ObjectAnimationLayout mLayout;

		FullAnimationEnd(ObjectAnimationLayout layout) {
			mLayout = layout;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			mLayout.notifyAnimationFinished();
		}
	}
}
