/*
 * Keeps a RelativeLayout resting at one of two top offsets. When a vertical drag starts at one
 * offset, the layout is animated to the other by changing its top margin. onInterceptTouchEvent
 * watches child gestures and takes over once a drag toward the other offset passes the touch slop.
 * onTouchEvent then tracks the drag and, after 35 dp of travel from the down point, posts a
 * HeaderScroller that steps the margin on the handler. Both touch methods share dragging, the down
 * and last Y values and scrollDirection, which are set on a down at an offset.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.youku.paike.utils.DimenUtils;

public class VideoInfoScrollContainer extends RelativeLayout {
    /**
     * Top offsets in pixels where the layout rests; a drag is considered only when getTop() equals
     * one of them exactly.
     */
    private int topPosition = DimenUtils.dp(134);
    private int bottomPosition = DimenUtils.dp(224);
    private boolean dragging = false;
    private float downY;
    private float downX;
    private int touchSlop;
    private float lastY;
    /**
     * 0 before any drag, 1 for an upward drag from the lower offset, 2 for a downward drag from
     * the upper offset.
     */
    private int scrollDirection = 0;
    private final Handler handler = new Handler();
    /**
     * Travel from the down point, in pixels, that turns a drag into an animated move.
     */
    private static final int dragThreshold = DimenUtils.dp(35);
    private HeaderScroller headerScroller;
    

    public VideoInfoScrollContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum vertical travel before a move counts as a drag.
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    public VideoInfoScrollContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    private boolean isAtEdge() {
        return getTop() == topPosition || getTop() == bottomPosition;
    }

    private boolean isAtTop() {
        return getTop() == topPosition;
    }

    private boolean isAtBottom() {
        return getTop() == bottomPosition;
    }

    final void setHeaderScroll(int value) {
        LayoutParams lp = (LayoutParams) this.getLayoutParams();
        // Negated because HeaderScroller works with negative offsets: a value of -224 dp gives a
        // top margin of 224 dp, which moves the layout down.
        lp.topMargin = -value;
        this.setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children still get the event, but returning true keeps this view receiving the rest of
        // every gesture even when nothing consumes it.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            /*
             * Release the drag.
             */
            dragging = false;
            return false;
        }

        // Once a drag has started, every later event in the gesture goes to onTouchEvent instead
        // of the children.
        if (action != MotionEvent.ACTION_DOWN && dragging) {
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE: {
            /*
             * dragging == false, otherwise the shortcut would have caught it. Check whether the user has moved far
             * enough from his original down touch.
             */

            /*
             * Locally do absolute value. lastY is set to the y value of the down event.
             */
            if (isAtEdge() && !dragging) {
                // Raw screen coordinates are used so that the layout's own movement does not
                // change the measured travel.
                final float y = ev.getRawY();
                final float yDiff = Math.abs(y - lastY);
                final float x = ev.getRawX();
                final float xDiff = Math.abs(x - downX);
                // Only a mostly vertical move beyond the slop counts. Downward travel from the
                // upper offset, or upward travel from the lower one, starts a drag; the other two
                // cases are ignored.
                if (yDiff > touchSlop && yDiff > xDiff) {
                    if (y - lastY >= 0.0001F && this.isAtTop()) {
                        lastY = y;
                        dragging = true;
                        scrollDirection = 2;
                    } else if (y - lastY <= 0.0001F && this.isAtBottom()) {
                        lastY = y;
                        dragging = true;
                        scrollDirection = 1;
                    }
                }
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            /*
             * Remember location of down touch.
             */
            if (isAtEdge()) {
                // Only a down at an offset starts tracking; a down while the layout sits between
                // offsets leaves the earlier values in place.
                lastY = downY = ev.getRawY();
                downX = ev.getRawX();
                dragging = false;
            }

            break;
        }
        }

        /*
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down flagged at a screen edge is refused, so the rest of that gesture is not delivered
        // here.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        boolean retVal = false;

        switch (ev.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            if (dragging) {
                dragging = false;
                retVal = true;
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (dragging) {
                lastY = ev.getRawY();
                // Measured from the down point, not from where the drag began: at one pixel per
                // dp, a down at 400 and a finger now at 364 gives 36, which is past the threshold.
                final boolean canDrag = Math.abs(downY - lastY) >= dragThreshold;

                if (canDrag) {
                    // Moved far enough: animate to the opposite edge
                    dragging = false;
                    if (scrollDirection == 1) {
                        // The animation starts only if the layout is still exactly at the offset
                        // the drag began from. from and to are negated offsets, which
                        // setHeaderScroll turns back into top margins.
                        if (-this.getTop() == -bottomPosition) {
                            headerScroller = new HeaderScroller(this, handler, -bottomPosition, -topPosition);
                            handler.post(headerScroller);
                        }
                    } else {
                        if (-this.getTop() == -topPosition) {
                            headerScroller = new HeaderScroller(this, handler, -topPosition, -bottomPosition);
                            handler.post(headerScroller);
                        }
                    }
                }
                retVal = true;
            } else if (isAtEdge()) {
                final float y = ev.getRawY();
                final float yDiff = Math.abs(y - lastY);
                final float x = ev.getRawX();
                final float xDiff = Math.abs(x - downX);
                if (yDiff > touchSlop && yDiff > xDiff) {
                    if (y - lastY >= 0.0001F && this.isAtTop()) {
                        lastY = y;
                        dragging = true;
                        scrollDirection = 2;
                    } else if (y - lastY <= 0.0001F && this.isAtBottom()) {
                        lastY = y;
                        dragging = true;
                        scrollDirection = 1;
                    }
                }
            }
            break;
        }

        case MotionEvent.ACTION_DOWN: {
            if (isAtEdge()) {
                // Returning true on a down at an offset keeps the following moves coming here.
                lastY = downY = ev.getRawY();
                retVal = true;
            } else {
                retVal = false;
            }
            break;
        }
        }

        return retVal;
    }
    
    public void setBottomMagin(int magin) {
        // Also moves the layout to the new lower offset at once.
        bottomPosition = magin;
        LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.topMargin = bottomPosition;
        setLayoutParams(lp);
    }
    
    public void setTopMagin(int magin) {
        // Only records the offset; the layout is not moved.
        topPosition = magin;
    }

    /**
     * Moves the layout from one scroll value to another in a quarter second, slowing down at the
     * end, one step per frame on the handler.
     */
    static final class HeaderScroller implements Runnable {
        /**
         * Length of the animation in milliseconds.
         */
        private static final int DURATION = 250;
        /**
         * Milliseconds between steps, about one step per frame at 60 frames per second.
         */
        private static final int FRAME_DELAY = 16;

        private final VideoInfoScrollContainer container;
        private final Handler handler;
        private final int from;
        private final int to;
        private final Interpolator interpolator = new DecelerateInterpolator();
        /**
         * -1 until the first run, which takes its own time as the start.
         */
        private long startTime = -1;

        HeaderScroller(VideoInfoScrollContainer container, Handler handler, int from, int to) {
            this.container = container;
            this.handler = handler;
            this.from = from;
            this.to = to;
        }

        @Override
        public void run() {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (startTime == -1) {
                startTime = now;
            }
            // Elapsed time as a fraction from 0 to 1, clamped so that a late frame ends exactly at
            // to.
            float fraction = Math.min(1f, (now - startTime) / (float) DURATION);
            // DecelerateInterpolator gives 1 - (1 - f)^2. From -300 to -200 at 125 ms, f is 0.5,
            // the curve gives 0.75, and the value is -300 + 75 = -225, a top margin of 225.
            int value = from + Math.round((to - from) * interpolator.getInterpolation(fraction));
            container.setHeaderScroll(value);
            if (fraction < 1f) {
                // Keeps reposting itself on the same handler until the duration has passed.
                handler.postDelayed(this, FRAME_DELAY);
            }
        }
    }
}
