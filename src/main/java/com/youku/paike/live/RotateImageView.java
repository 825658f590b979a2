/*
 * Draws a translucent dark pie over the image that loses one sixtieth each second and disappears
 * after 58 ticks. A restart, requested by restartAnimation or set at construction, takes effect on
 * the next onDraw: it resets progress to 1, starts a new ProgressTimer thread and calls onStart.
 * The timer increments progress under the view's lock and calls postInvalidate, and onDraw uses
 * progress and the size from onLayout to draw the arc.
 */
package com.youku.paike.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
	private Canvas canvas = null;

	private Paint paint = null, borderPaint = null;

	volatile boolean running = true;

	private ProgressTimer currentTimer = null;

	private boolean restartPending = false;


	volatile int progress = 1;
	private Paint.Style paintStyle = Paint.Style.FILL;
	private int width;

	private int height;

	private float layoutLeft;

	private float layoutTop;

	private float layoutRight;

	private float layoutBottom;

	private DrawListener drawListener;

	private Context context;

	private Bitmap originalBitmap;

	public RotateImageView(Context context) {
		super(context);
		initialize(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(0x3f242424);
		paint.setStyle(paintStyle);
		paint.setStrokeWidth(3);
		// Set here so the first draw starts the countdown without a call to restartAnimation.
		restartPending = true;
	}

	/**
	 * Only sets the flag, so a view that is never redrawn does not restart.
	 */
	public final void restartAnimation() {
		restartPending = true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (restartPending) {
			// Resetting progress and replacing currentTimer under the lock the timer checks stops
			// an older timer from incrementing after the reset.
			synchronized (this) {
				running = true;
				progress = 1;
				currentTimer = new ProgressTimer(this);
				currentTimer.start();
			}
			if (drawListener!=null){
				drawListener.onStart();
			}
			restartPending = false;
		}

		RectF rectf = new RectF();
		rectf.left = 0;
		rectf.top = 0;
		rectf.right = width;
		rectf.bottom = height;
		// The sweep is negative, so the pie runs counterclockwise from the top; at progress 30 it
		// covers 360-180 = 180 degrees. From 59 on nothing is drawn, and onFinish runs on every
		// draw rather than once.
		if(progress>=59) {
			canvas.drawArc(rectf, 270, 0, true, paint);
			if (drawListener!=null) {
				drawListener.onFinish();
			}
		}else {
			canvas.drawArc(rectf, 270, -(360 - progress * 6), true, paint);
		}

	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutLeft = left;
		layoutTop = top;
		layoutRight = right;
		layoutBottom = bottom;
		width = getWidth();
		height = getHeight();
	}

	public void setDrawListener(DrawListener drawListener) {
		this.drawListener = drawListener;
	}

	public void setOriginalBitmap(Bitmap originalBitmap) {
		this.originalBitmap = originalBitmap;
	}

	/**
	 * 每秒把进度加一并重画，到 59 时停下（一圈 60 秒）；restartAnimation 之后的重画会开始新的一轮，
	 * 旧的一轮看到 progress 被重置后也停下。
	 */
	static class ProgressTimer extends Thread {
		private static final long STEP_MILLIS = 1000L;
		private final RotateImageView mView;

		ProgressTimer(RotateImageView view) {
			super("RotateImageView");
			mView = view;
			// 倒计时不阻止进程退出
			setDaemon(true);
		}

		@Override
		public void run() {
			int expected = mView.progress;
			while (mView.running && mView.progress < 59) {
				try {
					Thread.sleep(STEP_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
				// 进度被别的一轮改过时，这一轮结束
				synchronized (mView) {
					if (mView.currentTimer != this || mView.progress != expected) {
						return;
					}
					expected = ++mView.progress;
				}
				mView.postInvalidate();
			}
		}
	}
}
