package com.youku.paike.ui.search;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height and its top and bottom margins from the values it has when the
 * animation starts to the given targets.
 */
public class ChangeYSizeAnimation extends Animation {

    /**
     * Animates the height to a pixel value, which stays as the height at the end.
     */
    public static class HeightSpec {
        final int mTargetHeight;

        public HeightSpec(int targetHeight) {
            mTargetHeight = targetHeight;
        }

        /**
         * The layout height to keep once the animation has ended.
         */
        int getFinalHeight() {
            return mTargetHeight;
        }
    }

    /**
     * Animates to the measured height, then gives the view MATCH_PARENT back.
     */
    public static class MatchParentHeightSpec extends HeightSpec {
        public MatchParentHeightSpec(int targetHeight) {
            super(targetHeight);
        }

        @Override
        int getFinalHeight() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Animates to the measured height, then gives the view WRAP_CONTENT back.
     */
    public static class WrapContentHeightSpec extends HeightSpec {
        public WrapContentHeightSpec(int targetHeight) {
            super(targetHeight);
        }

        @Override
        int getFinalHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public static class MarginSpec {
        final int mTopMargin;
        final int mBottomMargin;

        public MarginSpec(int topMargin, int bottomMargin) {
            mTopMargin = topMargin;
            mBottomMargin = bottomMargin;
        }
    }

    private final View mView;
    private final HeightSpec mHeightSpec;
    private final MarginSpec mMarginSpec;
    private int mStartHeight;
    private int mStartTopMargin;
    private int mStartBottomMargin;

    public ChangeYSizeAnimation(View view, HeightSpec heightSpec, MarginSpec marginSpec) {
        mView = view;
        mHeightSpec = heightSpec;
        mMarginSpec = marginSpec;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        mStartHeight = lp.height >= 0 ? lp.height : mView.getHeight();
        mStartTopMargin = lp.topMargin;
        mStartBottomMargin = lp.bottomMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
        if (interpolatedTime >= 1) {
            lp.height = mHeightSpec.getFinalHeight();
        } else {
            lp.height = mStartHeight + Math.round((mHeightSpec.mTargetHeight - mStartHeight) * interpolatedTime);
        }
        lp.topMargin = mStartTopMargin + Math.round((mMarginSpec.mTopMargin - mStartTopMargin) * interpolatedTime);
        lp.bottomMargin = mStartBottomMargin + Math.round((mMarginSpec.mBottomMargin - mStartBottomMargin) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
