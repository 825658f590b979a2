package com.youku.paike.main.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.d.a.b.d_2;
import com.d.a.b.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * View that flips between multiple {@link ImageView} when
 * {@link #flipToNext()} is called.
 */
public class SquareImageView extends RelativeLayout {
    /**
     * Flip state: currentIndex is the shown image, and imageCount must not exceed
     * imageViews.size() or the get calls in flipToNext fail.
     */
    int currentIndex;
    int imageCount;
    private d_2 displayOptions;
    private Animation inAnimation;
    private com.d.a.b.a.l imageLoadListener;
    List<SquareItem> itemList;
    private boolean itemsLoaded;
    private Animation outAnimation;
    String headTitle;
    List<ImageView> imageViews;
    LoadCompleteListener loadCompleteListener;

    public SquareImageView(Context context) {
        super(context);
    	// The default pair is the same one setPosterAnimation picks for style 3.
    	inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968602);
        outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968601);
        imageViews = new ArrayList<ImageView>();
        displayOptions = new e_2().a().b()
				.a(Bitmap.Config.RGB_565).c();
        // The listener is given this view, so it lives as long as the view.
        imageLoadListener=new SquareImageLoadListener(this);
    }

    public SquareImageView(Context context, AttributeSet attrset) {
        super(context, attrset);
    	inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968602);
        outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968601);
        imageViews = new ArrayList<ImageView>();
        displayOptions = new e_2().a().b()
				.a(Bitmap.Config.RGB_565).c();
        imageLoadListener=new SquareImageLoadListener(this);
    }

    public SquareImageView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
    	inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968602);
        outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968601);
        imageViews = new ArrayList<ImageView>();
        displayOptions = new e_2().a().b()
				.a(Bitmap.Config.RGB_565).c();
        imageLoadListener=new SquareImageLoadListener(this);
    }

    public final void loadImages() {
		// A null list returns without setting the flag, so a later call can still load it. Once
		// loaded, nothing reloads until setItemList clears the flag.
		if (itemsLoaded || itemList == null) {
			return;
		}
		// The flag is set before any request, so a second call while loads are pending queues
		// nothing twice.
		itemsLoaded = true;
		for (SquareItem path : itemList) {
			com.d.a.b.f.a().a(path.imageUrl, displayOptions,imageLoadListener);
		}

	}
    /**
     * Animates the current image out and the next one in.
     */
    public final void flipToNext() {
        // This needs two or more images. It is skipped while inAnimation is still running, so a
        // flip is never restarted halfway.
        if((imageCount > 1) && (inAnimation.hasEnded() || !inAnimation.hasStarted())) {
            ImageView currentView = imageViews.get(currentIndex);
            // The index wraps around: with 3 images, index 2 flips to 0.
            ImageView nextView = imageViews.get((currentIndex + 1) % imageCount);
            // Earlier animations are dropped first so the new listeners are the only ones that
            // fire.
            currentView.clearAnimation();
            nextView.clearAnimation();
            inAnimation.setAnimationListener(new AnimationSwapListener(this, currentView, nextView));
            outAnimation.setAnimationListener(new AnimationSwapBackListener(this, nextView, currentView));
            // The current view gets inAnimation and the next view gets outAnimation.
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
     * This resets views, count and load flag together, so the next loadImages requests the new
     * list from scratch.
     */
    public void setItemList(List<SquareItem> list) {
        itemList = list;
        imageViews.clear();
        imageCount = 0;
		removeAllViews();
		itemsLoaded = false;
    }
    
    public void setOnLoadCompleteListener(LoadCompleteListener listener) {
        loadCompleteListener = listener;
    }
    
    /**
     * Style 1 and style 3 each have their own pair. Any other value, including 0, uses the third
     * pair.
     */
    public void setPosterAnimation(int poster_style) {
    	if (poster_style == 1) {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968600);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968599);
    	} else if (poster_style == 3) {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968602);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968601);
    	} else {
    		inAnimation = AnimationUtils.loadAnimation(getContext(), 2130968604);
        	outAnimation = AnimationUtils.loadAnimation(getContext(), 2130968603);
    	}
    }
}
