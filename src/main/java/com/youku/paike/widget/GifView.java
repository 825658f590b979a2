/*
 * A transparent SurfaceView that plays an animation from a list of drawable resource ids, one
 * frame per resource. When the surface is created and autoStart is set, a GifDrawThread decodes
 * and draws each frame in turn; when the surface is destroyed the thread is dropped and joined.
 * The thread stops early once drawThread no longer points to it.
 */
package com.youku.paike.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GifView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder surfaceHolder;
	/**
	 * Volatile because the draw thread reads it to learn whether it is still the current thread.
	 */
	private volatile GifDrawThread drawThread = null;
	Canvas canvas = null;// 画布
	/**
	 * Written by the draw thread: the frame being drawn and the last one finished.
	 */
	private int frameIndex = -1;
	private int lastIndex = -1;
	Rect clipRect = null;
	private Drawable placeholder = null;
	Context context = null;
	private Resources resources;
	// gif auto play
	private boolean autoStart = true;
	Paint paint;
	GifPlayListener gifListener;

	// create bitmap options
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	// res id
	ArrayList<Integer> resIds = new ArrayList<Integer>();

	public void setOnGifPlayListener(GifPlayListener listener) {
		gifListener = listener;
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView(context);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// A transparent format with the surface placed on top lets cleared pixels show the window
		// content beneath.
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		this.setZOrderOnTop(true);
		this.context = context;
		resources = context.getResources();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With autoStart false no thread starts here.
		if (autoStart) {
			// A Thread can be started only once, so after surfaceDestroyed has cleared the field a
			// new one is built.
			if (drawThread == null) {
				drawThread = new GifDrawThread(this, surfaceHolder);
			}
			drawThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The reference is dropped and the thread is waited for, so the next surfaceCreated builds a new thread.
		GifDrawThread thread = this.drawThread;
		this.drawThread = null;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		System.gc();// recycle system memory.
	}

	public void setGifImage(InputStream inputStream) {
	}

	public void setGifImage(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			setGifImage(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	// set the decode res
	public void setResIdArray(int[] resids) {
		// Appends to the current list; ids already there stay, so duplicates repeat frames.
		int len = resids.length;
		for (int i = 0; i < len; i++) {
			resIds.add(resids[i]);
		}
	}

	// set the decode res
	public void setResIdList(ArrayList<Integer> resids) {
		// Keeps the caller's list itself, so later changes by the caller reach a running thread's
		// get calls.
		resIds = resids;
	}

	private void setGifDecoderImage(InputStream is) {
	}

	public void setThreadAutoStart(boolean autoStart) {
		// Takes effect at the next surfaceCreated.
		this.autoStart = autoStart;
	}

	/** Told when all frames have been shown. */
	public interface GifPlayListener {
		void onPlayFinished();
	}

	/**
	 * Draws the frames of resIds one after another (ten a second), each scaled to the surface,
	 * while its view still holds it; after the last frame the listener is told and the last
	 * frame stays.
	 */
	static final class GifDrawThread extends Thread {
		private static final long FRAME_DELAY = 100;

		private final GifView view;
		private final SurfaceHolder holder;

		GifDrawThread(GifView view, SurfaceHolder holder) {
			this.view = view;
			this.holder = holder;
		}

		@Override
		public void run() {
			// The frame count is read once; frames are drawn in list order.
			int count = view.resIds.size();
			// Stops when surfaceDestroyed has cleared or replaced drawThread.
			for (int i = 0; i < count && view.drawThread == this; i++) {
				view.frameIndex = i;
				android.graphics.Bitmap frame = BitmapFactory.decodeResource(view.resources, view.resIds.get(i),
						view.decodeOptions);
				// A resource that fails to decode is skipped, but still counts as a frame and
				// still waits its delay.
				if (frame != null) {
					drawFrame(frame);
					// Each bitmap is freed after drawing, so only one is held at a time.
					frame.recycle();
				}
				view.lastIndex = i;
				try {
					Thread.sleep(FRAME_DELAY);
				} catch (InterruptedException e) {
					// An interrupt ends the run without telling the listener.
					return;
				}
			}
			// The listener runs on this draw thread, not the UI thread, and only when playback was
			// not cut short.
			if (view.drawThread == this && view.gifListener != null) {
				view.gifListener.onPlayFinished();
			}
		}

		private void drawFrame(android.graphics.Bitmap frame) {
			Canvas canvas = holder.lockCanvas();
			// No canvas while the surface is unavailable; the frame is dropped.
			if (canvas == null) {
				return;
			}
			try {
				view.clipRect = holder.getSurfaceFrame();
				// Clears the previous frame so transparent parts don't show it.
				canvas.drawColor(android.graphics.Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
				// Scales the whole bitmap to the surface frame, ignoring its aspect ratio.
				canvas.drawBitmap(frame, null, view.clipRect, view.paint);
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
}
