package com.youku.paike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: it shows a few items of its adapter above and below the current one, which
 * sits on the highlighted middle row. Dragging it up or down moves the current item and tells
 * the changing listeners.
 */
public class WheelView extends View {

	/** The items of a wheel. */
	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);
	}

	/** Told each time the current item of a wheel changes. */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final TextPaint mCurrentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterPaint = new Paint();
	private final int mItemHeight;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	/** How far the finger has moved the wheel past the current item, in pixels. */
	private int mScrollOffset;
	private float mLastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (36 * density);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setColor(Color.GRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCurrentPaint.setTextSize(textSize);
		mCurrentPaint.setColor(Color.BLACK);
		mCurrentPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint.setColor(0x3300A0E9);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		// A new adapter may hold fewer items: the current one stays inside it.
		int count = getItemsCount();
		if (mCurrentItem >= count) {
			setCurrentItem(Math.max(0, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Moves to the item (ignored outside the adapter) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (index < 0 || (count > 0 && index >= count) || index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter != null ? mAdapter.getItemsCount() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		canvas.drawRect(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mCenterPaint);
		if (mAdapter == null) {
			return;
		}
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = mAdapter.getItem(mCurrentItem + i);
			if (text == null) {
				continue;
			}
			TextPaint paint = i == 0 && mScrollOffset == 0 ? mCurrentPaint : mTextPaint;
			float baseline = centerY + i * mItemHeight - mScrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || mAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				mScrollOffset += (int) (mLastY - event.getY());
				mLastY = event.getY();
				int count = getItemsCount();
				// Half an item past the middle row makes the next item the current one.
				while (mScrollOffset > mItemHeight / 2 && mCurrentItem < count - 1) {
					mScrollOffset -= mItemHeight;
					setCurrentItem(mCurrentItem + 1);
				}
				while (mScrollOffset < -mItemHeight / 2 && mCurrentItem > 0) {
					mScrollOffset += mItemHeight;
					setCurrentItem(mCurrentItem - 1);
				}
				// At either end the wheel moves no further than half an item.
				mScrollOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mScrollOffset));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mScrollOffset = 0;
				invalidate();
				return true;
			default:
				return false;
		}
	}
}
