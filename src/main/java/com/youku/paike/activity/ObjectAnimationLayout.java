package com.youku.paike.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.c.a.s;
import com.youku.paike.Youku;
import com.youku.paike.utils.DimenUtils;

public class ObjectAnimationLayout extends LinearLayout {

	private final int expandedMarginPx = DimenUtils.dip2px(190f);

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

	public int getTopMargin() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		return (params == null) ? 0 : params.topMargin;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public void setTopMargin(int topMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		if (params != null) {
			params.topMargin = topMargin;
			setLayoutParams(params);
		}
	}

	// Before API 11 there is no translationY, so the top margin is animated instead.
	public final void animateToVideoList() {
		s anim;
		if (Youku.sdkVersion < 11) {
			float translationY = PanelPosition.ALL_VIDEO_INFO.getOffset()
					+ expandedMarginPx
					+ (getChildAt(0).getVisibility() == VISIBLE ? collapsedOffsetPx
							: 0);
			anim = s
					.a(
							this,
							"topMargin",
							new int[] { (int) translationY });
		} else {
			float translationY = PanelPosition.ALL_VIDEO_INFO.getOffset()
					+ (getChildAt(0).getVisibility() == VISIBLE ? collapsedOffsetPx
							: 0);
			anim = s.a(this, "translationY", new float[] { translationY });
		}
		anim.b(animationDuration);
		anim.a(new AccelerateDecelerateInterpolator());
		anim.a(new VideoAnimationEnd(this));
		anim.a();
	}

	public final void animateToHalf() {
		s anim = null;
		if (Youku.sdkVersion < 11) {
			float translationY = PanelPosition.HALF_ACTIVITY_INFO.getOffset()
					+ expandedMarginPx;
			anim = s.a(this, "topMargin", new int[] { (int) translationY });
		} else {
			float translationY = PanelPosition.HALF_ACTIVITY_INFO.getOffset();
			anim = s.a(this, "translationY", new float[] { translationY });
		}

		anim.b(animationDuration);
		anim.a(new AccelerateDecelerateInterpolator());
		anim.a(new HalfAnimationEnd(this));
		anim.a();
	}

	public final void animateToFull() {
		s anim = null;
		if (Youku.sdkVersion < 11) {
			float translationY = PanelPosition.ALL_ACTIVITY_INFO.getOffset()
					+ expandedMarginPx;
			anim = s.a(this, "topMargin", new int[] { (int) translationY });
		} else {
			float translationY = PanelPosition.ALL_ACTIVITY_INFO.getOffset();
			anim = s.a(this, "translationY", new float[] { translationY });
		}

		anim.b(animationDuration);
		anim.a(new AccelerateDecelerateInterpolator());
		anim.a(new FullAnimationEnd(this));
		anim.a();
	}
}
