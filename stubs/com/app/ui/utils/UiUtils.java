// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

public final class UiUtils {

	private UiUtils() {
	}

	public static int dip2px(Context context, float dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}

	public static int getScaledTouchSlop(Context context) {
		return ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void doShowSystemBar(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void doHideSystemBar(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Runs once after the view's next layout pass; if it is laid out with no layout pending, the
	 * runnable is posted. The window's layout passes that leave the view out (a hidden page) don't
	 * count: it waits until the view itself is laid out.
	 */
	public static void runAfterLayout(final View view, final Runnable runnable) {
		if (view.isLaidOut() && !view.isLayoutRequested()) {
			view.post(runnable);
			return;
		}
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!view.isLaidOut()) {
					return;
				}
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}

	/**
	 * Fades the view's drawing from one alpha to another, then runs onFinish. An animating view is
	 * drawn by its parent even while INVISIBLE.
	 */
	public static void fadeView(final View view, float fromAlpha, float toAlpha, int durationMs,
			final boolean fillAfter, Interpolator interpolator, final Runnable onFinish) {
		AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(durationMs);
		animation.setFillAfter(fillAfter);
		animation.setInterpolator(interpolator);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// As Android's drawing does before it reports the end: an ended animation that
				// does not fill after is cleared, so a view removed in onFinish is not kept
				// drawing as a disappearing child.
				if (!fillAfter) {
					view.clearAnimation();
				}
				if (onFinish != null) {
					onFinish.run();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(animation);
	}
}
