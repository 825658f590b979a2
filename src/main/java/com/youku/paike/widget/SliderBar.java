package com.youku.paike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youku.paike.R;
import com.youku.paike.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sliders live in a child layout and the list is kept sorted by leftMargin. Each slider's tag
 * holds its index in that list. The bar is not ready while sliderBarWidth or pointerViewWidth is 0
 * or less.
 */
public class SliderBar extends RelativeLayout {
	
	List<Slider> sliders = new ArrayList<Slider>();
	
	int sliderBarWidth, pointerViewWidth;
	
	private RelativeLayout sliderLayout = null;
	
	ImageView pointerView = null;
	
	private volatile boolean touchable = true;
	
	private volatile boolean dragging = false;
	
	private SliderAutoDragListener autoDragListener;
	
	private Context context;

	public SliderBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public SliderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
    /**
     * This constructor skips initViews, so sliderLayout and pointerView stay null.
     */
    public SliderBar(Context context) { 
    	super(context); 
    	this.context = context;
    }
	
	private void initViews() {
		sliderLayout = new RelativeLayout(context);
		addView(sliderLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		pointerView = new ImageView(context);
		pointerView.setBackgroundResource(R.drawable.tad_filter_value_selected_highlight);
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		lp.leftMargin = 0;
		lp.topMargin = DimenUtils.dpToPx(4);
		pointerView.setPadding(DimenUtils.dpToPx(5), 0, DimenUtils.dpToPx(5), 0);
		addView(pointerView, lp);
		// Posted so it runs later on the UI thread, after construction has finished.
		post(new SliderInitRunnable(this));
	}

	public final void removeSlider(int index) {
		if (index < 0 || index >= sliders.size()) {
			return;
		}
		
		// The list is re-sorted and retagged so tags keep matching the list positions that
		// dragSlider reads.
		Slider slider = sliders.remove(index);
		Collections.sort(sliders);
		int size = sliders.size();
		
		for (int i = 0; i < size; i++) {
			sliders.get(i).setTag(Integer.valueOf(i));
		}
		
		sliderLayout.removeView(slider);
		sliderLayout.invalidate();
	}
	
	/**
	 * newRightMargin is the slider's right end in bar pixels, not a layout right margin. With left
	 * 100 and right 180, the width is 80. The last slider is clamped to the bar width minus the
	 * pointer width, and any other to the next slider's left edge. If the next left is 150, the
	 * width becomes 50 and the listener gets that slider; at the bar end it gets null.
	 */
	public final void dragSlider(final Slider slider, int newRightMargin) {
		if (sliderBarWidth <= 0 || pointerViewWidth <= 0) {
			// not ready
			return;
		}

		if (slider == null || newRightMargin < 0) {
			return;
		}
		
		int maxRightMargin = sliderBarWidth - pointerViewWidth;
		
		// A slider without an index tag from addSlider throws here.
		final int index = (Integer) slider.getTag();
		int newLeftMargin = slider.getParams().leftMargin;
		int newWidth = newRightMargin - newLeftMargin;
		
		if (newWidth < 0) {
			return;
		}
		
		boolean pushed = false;
		Slider trigger = null;

		// the width is clamped to the bar end or to the next slider
		if (index == sliders.size() - 1) {
			if (newRightMargin > maxRightMargin) {
				pushed = true;
				newWidth = maxRightMargin - newLeftMargin;
			}
		} else {
			Slider nextSlider = sliders.get(index + 1);
			int nextLeftMargin = ((LayoutParams) nextSlider.getLayoutParams()).leftMargin;
			if (newRightMargin > nextLeftMargin) {
				trigger = nextSlider;
				pushed = true;
				newWidth = nextLeftMargin - newLeftMargin;
			}
		}
	
		slider.getParams().width = newWidth;
		slider.setLayoutParams(slider.getParams());
		if (pushed && autoDragListener != null) {
			autoDragListener.onAutoDrag(trigger);
		}
	}
	
	public final boolean isTouchable() {
		return touchable;
	}

	public final boolean addSlider(Slider newSlider) {
		
		if (newSlider == null) {
			return false;
		}
		
		// A negative width is clamped before the overlap check.
		if (newSlider.getParams().width < 0) {
			newSlider.getParams().width = 0;
		}
		
		// overlapsAny returns true while the bar is not ready, so every add fails until the widths
		// are known.
		if (!overlapsAny(newSlider)) {
			sliders.add(newSlider);
			Collections.sort(sliders);
			int size = sliders.size();
			for (int i = 0; i < size; i++) {
				sliders.get(i).setTag(Integer.valueOf(i));
			}
			
			newSlider.setOnTouchListener(new SliderTouchListener(this));
			sliderLayout.addView(newSlider, newSlider.getParams());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * use the x value mapped on the SliderBar
	 */
	public final Slider getSliderAt(int x) {
		for (Slider slider : sliders) {
			int leftMargin = slider.getParams().leftMargin;
			int rightMargin = slider.getParams().leftMargin + slider.getParams().width;
			
			// The bounds are strict, so an x exactly on an edge matches no slider.
			if (x > leftMargin && x < rightMargin) {
				return slider;
			}
		}
		
		return null;
	}

	/**
	 * check if a slider is out of the bar or overlaps with one of the sliders in the collection
	 */
	public final boolean overlapsAny(Slider slider) {

		int x1 = slider.getParams().leftMargin;
		int x2 = x1 + (slider.getParams().width < 0 ? 0 : slider.getParams().width);

		if (sliderBarWidth <= 0) {
			// not ready, assumes overlaps
			return true;
		}

		// x1 may equal the bar width, but x2 must be less than it.
		if (x1 < 0 || x1 > sliderBarWidth) {
			return true;
		}
		
		if (x2 < 0 || x2 >= sliderBarWidth) {
			return true;
		}
		
		for (Slider existing : sliders) {
			int existingX1 = existing.getParams().leftMargin;
			int existingX2 = existingX1 + existing.getParams().width;
			
			// Touching edges do not count, so [0,50] and [50,100] can both exist.
			if (x2 > existingX1 && x2 < existingX2) {
				// overlaps on the left side of the slider
				return true;
			}
			if (x1 > existingX1 && x1 < existingX2) {
				// overlaps on the right side of the slider
				return true;
			}
			if (x1 < existingX1 && x2 > existingX2) {
				// slider contains existing from both ends
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * returns the slider from the collection that the given slider overlaps, or null
	 */
	public final Slider findOverlap(Slider slider) {

		int x1 = slider.getParams().leftMargin;
		int x2 = x1 + (slider.getParams().width < 0 ? 0 : slider.getParams().width);

		if (sliderBarWidth <= 0) {
			// not ready, overlap unknown
			return null;
		}

		if (x1 < 0 || x1 > sliderBarWidth) {
			return null;
		}
		
		if (x2 < 0 || x2 >= sliderBarWidth) {
			return null;
		}
		
		for (Slider existing : sliders) {
			int existingX1 = existing.getParams().leftMargin;
			int existingX2 = existingX1 + existing.getParams().width;
			
			if (x2 > existingX1 && x2 < existingX2) {
				// overlaps on the left side of the slider
				return existing;
			}
			if (x1 > existingX1 && x1 < existingX2) {
				// overlaps on the right side of the slider
				return existing;
			}
			if (x1 < existingX1 && x2 > existingX2) {
				// slider contains existing from both ends
				return existing;
			}
		}
		
		return null;
	}
	
	/**
	 * Negative values are ignored. Larger values are clamped; a bar of 600, a pointer of 40 and a
	 * value of 700 give 560.
	 */
	public final void setPointerPosition(int newPos) {
		if (sliderBarWidth <= 0 || pointerViewWidth <= 0) {
			return;
		}
		if (newPos < 0) {
			return;
		}
		int maxPos = sliderBarWidth - pointerViewWidth;
		if (newPos > maxPos) {
			newPos = maxPos;
		}
		LayoutParams lp = (LayoutParams) pointerView.getLayoutParams();
		lp.leftMargin = newPos;
		pointerView.setLayoutParams(lp);
	}
	
	/**
	 * returns the pointer's left margin within the SliderBar, 
	 * or -1 when the bar is not ready
	 */
	public int getPointerPosition() {
		if (sliderBarWidth <= 0 || pointerViewWidth <= 0) {
			return -1;
		}
		
		LayoutParams lp = (LayoutParams) pointerView.getLayoutParams();
		return lp.leftMargin;
	}

	public void setSliderAutoDragListener(SliderAutoDragListener autoDragListener) {
		this.autoDragListener = autoDragListener;
	}
	
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}
	
	public ImageView getPointerView() {
		return pointerView;
	}

	public int getPointerViewWidth() {
		return pointerViewWidth;
	}

	public int getSliderBarWidth() {
		return sliderBarWidth;
	}

	public List<Slider> getSliders() {
		return sliders;
	}

	public void setPointerVisibility(int visibility) {
		this.pointerView.setVisibility(visibility);
	}

	/** Told when a drag pushes a slider against the next one (given) or the bar end (null). */
	public interface SliderAutoDragListener {
		void onAutoDrag(Slider trigger);
	}

	/**
	 * Runs once the bar is in its window: reads the bar and pointer widths, and reads them again
	 * after each layout, so that the bar is ready once it has a size.
	 */
	static final class SliderInitRunnable implements Runnable {
		private final SliderBar bar;

		SliderInitRunnable(SliderBar bar) {
			this.bar = bar;
		}

		@Override
		public void run() {
			readWidths();
			bar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					readWidths();
				}
			});
		}

		private void readWidths() {
			bar.sliderBarWidth = bar.getWidth();
			bar.pointerViewWidth = bar.pointerView.getWidth();
		}
	}

	/**
	 * Drags a slider's right end with the finger while the bar is touchable and the slider's
	 * right end may move; a touch that does not move is a tap for the slider's click listener.
	 */
	static final class SliderTouchListener implements OnTouchListener {
		private final SliderBar bar;
		private float downX;
		private int startRight;
		private boolean moved;

		SliderTouchListener(SliderBar bar) {
			this.bar = bar;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!bar.isTouchable()) {
				return false;
			}
			Slider slider = (Slider) v;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					startRight = slider.getParams().leftMargin + slider.getParams().width;
					moved = false;
					bar.dragging = true;
					return true;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getRawX() - downX);
					if (Math.abs(dx) > ViewConfiguration.get(bar.getContext()).getScaledTouchSlop()) {
						moved = true;
					}
					if (moved && slider.isRightDraggable()) {
						bar.dragSlider(slider, startRight + dx);
					}
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					bar.dragging = false;
					if (!moved && event.getAction() == MotionEvent.ACTION_UP
							&& slider.getSliderClickListener() != null) {
						slider.getSliderClickListener().onSliderClick(slider);
					}
					return true;
				default:
					return false;
			}
		}
	}

	/** Same as removeSlider(index); the later-edit screen's name for it. */
	public final void removeSliderAt(int index) {
		removeSlider(index);
	}
}
