// Stand-in for the missing app framework com.app.* (written from its callers in this project).
package com.app.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.app.core.app.ManagedContextBase;

/**
 * Pages slide in from the right and leave to the right.
 */
public class LinearPagesController extends PagesController {

	private static final int SLIDE_DURATION = 300;

	public LinearPagesController(ManagedContextBase context) {
		super(context);
	}

	@Override
	protected void animatePage(View pageView, boolean in, final Runnable onEnd) {
		final int width = getContentView().getWidth();
		if (width <= 0) {
			onEnd.run();
			return;
		}
		pageView.animate().cancel();
		pageView.setTranslationX(in ? width : 0);
		pageView.animate().translationX(in ? 0 : width).setDuration(SLIDE_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					private boolean mDone = false;

					@Override
					public void onAnimationEnd(Animator animation) {
						if (!mDone) {
							mDone = true;
							onEnd.run();
						}
					}
				});
	}
}
