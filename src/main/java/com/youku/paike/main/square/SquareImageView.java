/*
 * Shows a poster of several remote images stacked in one RelativeLayout and flips between them
 * with paired animations. setItemList supplies the URLs and resets the view. loadImages starts one
 * Universal Image Loader request per item, and SquareImageLoadListener adds each returned bitmap
 * as a full-size ImageView in the order the loads finish, then tells the LoadCompleteListener once
 * all have arrived. flipToNext runs inAnimation on the current image and outAnimation on the next,
 * and the two animation listeners set visibility, stacking order and currentIndex when those
 * animations start and end. currentIndex, imageCount and imageViews are package fields shared with
 * the nested listeners.
 */
package com.youku.paike.main.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.youku.paike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View that flips between multiple {@link ImageView} when
 * {@link #flipToNext()} is called.
 */
public class SquareImageView extends RelativeLayout {
    /**
     * Position in imageViews of the visible image; it changes only when a flip's leave animation
     * ends.
     */
    int currentIndex;
    /**
     * Number of bitmaps added so far, equal to imageViews.size(); it decides whether flipping is
     * allowed and when the completion callback fires.
     */
    int imageCount;
    private DisplayImageOptions displayOptions;
    /**
     * Runs on the image being replaced; the constructors load the leave-left resource into it and
     * setPosterAnimation may replace it.
     */
    private Animation inAnimation;
    private ImageLoadingListener imageLoadListener;
    List<SquareItem> itemList;
    /**
     * Set by loadImages and cleared by setItemList, so each list is requested at most once.
     */
    private boolean itemsLoaded;
    /**
     * Runs on the incoming image; the constructors load the enter-left resource into it.
     */
    private Animation outAnimation;
    String headTitle;
    List<ImageView> imageViews;
    LoadCompleteListener loadCompleteListener;

    public SquareImageView(Context context) {
        super(context);
    	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_left);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_left);
        imageViews = new ArrayList<ImageView>();
        // RGB_565 stores two bytes per pixel instead of four, halving bitmap memory; results are
        // cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        // One listener instance serves every request this view makes.
        imageLoadListener=new SquareImageLoadListener(this);
    }

    /**
     * Same setup as the one-argument constructor; Android calls this form when the view is
     * inflated from XML.
     */
    public SquareImageView(Context context, AttributeSet attrset) {
        super(context, attrset);
    	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_left);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_left);
        imageViews = new ArrayList<ImageView>();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoadListener=new SquareImageLoadListener(this);
    }

    /**
     * Same setup again, with a default style attribute passed to the layout.
     */
    public SquareImageView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
    	inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_left);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_left);
        imageViews = new ArrayList<ImageView>();
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoadListener=new SquareImageLoadListener(this);
    }

    public final void loadImages() {
		// Returns at once when no list is set or this list was already requested, so repeated
		// calls do not add duplicate images.
		if (itemsLoaded || itemList == null) {
			return;
		}
		itemsLoaded = true;
		// Requests are asynchronous and bitmaps arrive in the order they finish, so imageViews may
		// be ordered differently from itemList.
		for (SquareItem path : itemList) {
			ImageLoader.getInstance().loadImage(path.imageUrl, displayOptions,imageLoadListener);
		}

	}
    /**
     * Animates the current image out and the next one in.
     */
    public final void flipToNext() {
        // Does nothing when there is no second image or the previous leave animation is still
        // running, so two flips never overlap on the same Animation objects.
        if((imageCount > 1) && (inAnimation.hasEnded() || !inAnimation.hasStarted())) {
            ImageView currentView = imageViews.get(currentIndex);
            // Wraps around: with 3 images and currentIndex 2, (2 + 1) % 3 selects index 0.
            ImageView nextView = imageViews.get((currentIndex + 1) % imageCount);
            // Removes leftover animations from both views so each starts from its initial state.
            currentView.clearAnimation();
            nextView.clearAnimation();
            // Listeners are rebuilt on every flip because the current and next pair changes each
            // time.
            inAnimation.setAnimationListener(new AnimationSwapListener(this, currentView, nextView));
            outAnimation.setAnimationListener(new AnimationSwapBackListener(this, nextView, currentView));
            currentView.startAnimation(inAnimation);
            nextView.startAnimation(outAnimation);
        }
    }
    
    public final boolean hasMultipleImages() {
        return imageCount > 1;
    }
    
    public void setHeadTitle(String title) {
        headTitle = title;
    }

    /**
     * Resets all per-list state and removes the old child views, so loadImages will run again for
     * the new list.
     */
    public void setItemList(List<SquareItem> list) {
        itemList = list;
        imageViews.clear();
        imageCount = 0;
        currentIndex = 0;
		removeAllViews();
		itemsLoaded = false;
    }
    
    public void setOnLoadCompleteListener(LoadCompleteListener listener) {
        loadCompleteListener = listener;
    }
    
    public void setPosterAnimation(int poster_style) {
    	// Style 1 selects the top resources, style 3 the left resources that the constructors also
    	// use, and any other value the fade resources; the next flipToNext uses the new pair.
    	if (poster_style == 1) {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_top);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_top);
    	} else if (poster_style == 3) {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_left);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_left);
    	} else {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_leave_fade);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.space_square_enter_fade);
    	}
    }

    /** 海报里的一张图 */
    public static class SquareItem {
        /**
         * Passed unchanged to ImageLoader.loadImage.
         */
        public String imageUrl;
    }

    /** 海报的图全部加载完时调用 */
    public interface LoadCompleteListener {
        void onLoadComplete(SquareImageView view);
    }

    /**
     * 一张图加载完：加进视图（第一张显示，其余先隐藏）；全部加载完时通知 LoadCompleteListener。
     */
    static class SquareImageLoadListener extends SimpleImageLoadingListener {
        private final SquareImageView mView;

        SquareImageLoadListener(SquareImageView view) {
            mView = view;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Drops null bitmaps and callbacks with no list; a dropped image is never counted, so
            // the completion callback does not fire for that list.
            if (loadedImage == null || mView.itemList == null) {
                return;
            }
            ImageView imageView = new ImageView(mView.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(loadedImage);
            // Only the first bitmap to arrive is visible; later ones are added hidden until a flip
            // shows them.
            imageView.setVisibility(mView.imageCount == 0 ? View.VISIBLE : View.INVISIBLE);
            mView.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mView.imageViews.add(imageView);
            mView.imageCount++;
            // Fires when the count reaches the list size, for example on the third of three
            // bitmaps.
            if (mView.imageCount == mView.itemList.size() && mView.loadCompleteListener != null) {
                mView.loadCompleteListener.onLoadComplete(mView);
            }
        }
    }

    /** 当前图的退场动画：开始时下一张已显示，结束时隐藏当前图并把下一张记为当前 */
    static class AnimationSwapListener implements Animation.AnimationListener {
        private final SquareImageView mView;
        private final ImageView mCurrent;
        private final ImageView mNext;

        AnimationSwapListener(SquareImageView view, ImageView current, ImageView next) {
            mView = view;
            mCurrent = current;
            mNext = next;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Shows the next image as soon as the leave animation begins, so both images are
            // visible during the transition.
            mNext.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mCurrent.setVisibility(View.INVISIBLE);
            // Looks up the next view's position rather than adding 1, so the index stays correct
            // after a wraparound.
            mView.currentIndex = mView.imageViews.indexOf(mNext);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 下一张的入场动画：开始时显示并放到最上层，结束时保持显示 */
    static class AnimationSwapBackListener implements Animation.AnimationListener {
        private final SquareImageView mView;
        private final ImageView mShown;
        private final ImageView mHidden;

        AnimationSwapBackListener(SquareImageView view, ImageView shown, ImageView hidden) {
            mView = view;
            mShown = shown;
            mHidden = hidden;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mShown.setVisibility(View.VISIBLE);
            // Raises the incoming image above the leaving one so it draws on top during the
            // transition.
            mShown.bringToFront();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mShown.setVisibility(View.VISIBLE);
            // Hides the outgoing image unless it is the same view as the shown one.
            if (mHidden != mShown) {
                mHidden.setVisibility(View.INVISIBLE);
            }
            // Requests a redraw so the final visibility is drawn.
            mView.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
