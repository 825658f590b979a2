/*
 * Displays a bitmap through a matrix built from two parts: a base part that fits and centres the
 * image, and a supplementary part for the user's zoom and pan. setImageBitmap resets the user part
 * and recomputes the base. onLayout recomputes the base once the view has a size, and both then
 * reapply the combined matrix. zoom, zoomTo, panBy and center change only the supplementary
 * matrix, and their explicit shifts go through translate so that overriding subclasses see them.
 * zoomTo animates by reposting itself on a main-thread Handler.
 */
package com.youku.paike.main.space;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放、平移的图片控件。显示矩阵 = 基础矩阵（把图片按比例放进控件并居中）× 附加矩阵（用户的
 * 缩放和平移）；getScale() 是附加矩阵的缩放，1 表示图片刚好放进控件。子类重写 translate/zoom
 * 以便跟着图片移动自己画的内容。
 */
public class ImageViewTouchBase extends ImageView {

	/** zoomTo 动画的时长（毫秒） */
	private static final float ZOOM_DURATION = 300F;
	/** 基础矩阵最多把图片放大这么多倍 */
	private static final float MAX_BASE_SCALE = 3F;

	/**
	 * Depends on the view size, so it is rebuilt on every layout.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Holds the user's zoom and pan. It is reset for each new bitmap, and getScale reads its x
	 * scale.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused on every call to avoid allocation, so getImageViewMatrix always returns this same
	 * object and overwrites its values each time.
	 */
	private final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array that getScale fills from the supplementary matrix.
	 */
	private final float[] mMatrixValues = new float[9];
	/**
	 * Bound to the main looper so the zoomTo steps run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays 1 until both a bitmap and a view size are known.
	 */
	private float mMaxZoom = 1F;

	/** 正在显示的图片 */
	protected final BitmapHolder bitmapHolder = new BitmapHolder();

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		// The holder must be updated before setBaseMatrix and maxZoom run, because both read the
		// bitmap from it.
		bitmapHolder.setBitmap(bitmap);
		// Reset before the base is rebuilt, so a new image starts at scale 1 with no pan.
		mSuppMatrix.reset();
		setBaseMatrix();
		mMaxZoom = maxZoom();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 控件大小定下来以后才能算出基础矩阵
		if (bitmapHolder.getBitmap() != null) {
			setBaseMatrix();
			mMaxZoom = maxZoom();
			setImageMatrix(getImageViewMatrix());
		}
	}

	/** 把图片按比例缩放（最多 3 倍）放进控件并居中 */
	private void setBaseMatrix() {
		mBaseMatrix.reset();
		Bitmap bitmap = bitmapHolder.getBitmap();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		// Before layout the width and height are 0, so the base stays identity until onLayout
		// calls this again.
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Example: a 1000×500 image in a 500×500 view gives min(0.5, 1) = 0.5, shown 500×250 at
		// offset (0, 125). A 100×100 image in a 500×400 view caps at 3, shown 300×300 at (100,
		// 50).
		float scale = Math.min(Math.min(viewWidth / w, MAX_BASE_SCALE), Math.min(viewHeight / h, MAX_BASE_SCALE));
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/** 最大缩放：图片放到控件四倍大，至少为 1 */
	private float maxZoom() {
		Bitmap bitmap = bitmapHolder.getBitmap();
		if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
			return 1F;
		}
		float fw = (float) bitmap.getWidth() / getWidth();
		float fh = (float) bitmap.getHeight() / getHeight();
		// Example: a 2000×1000 bitmap in a 500×500 view gives fw 4 and fh 2, so the limit is 16. A
		// 100×100 bitmap gives 0.8, which is raised to 1.
		return Math.max(1F, Math.max(fw, fh) * 4F);
	}

	/** 基础矩阵和附加矩阵合成的显示矩阵 */
	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// The base applies first and the supplementary part second, in view coordinates, so pan
		// offsets are screen pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/** 用户缩放的倍数，1 为不缩放 */
	protected float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// MSCALE_X equals the overall scale because only equal x and y scales and translations are
		// ever applied to this matrix.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	/** 平移附加矩阵（不刷新显示）；子类在这里跟着移动自己的内容 */
	protected void translate(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
	}

	/** 平移图片并刷新显示 */
	protected void panBy(float dx, float dy) {
		translate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/** 立即以 (centerX, centerY) 为中心缩放到 scale 倍（不超过最大缩放），然后居中 */
	protected void zoom(float scale, float centerX, float centerY) {
		// Only the upper limit is applied here. A scale below 1 shrinks the image, and center()
		// then recentres it.
		if (scale > mMaxZoom) {
			scale = mMaxZoom;
		}
		// Example: current scale 2 and target 3 give postScale(1.5) around the given point.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		// Recentring after each zoom closes gaps that zooming out would otherwise leave at the
		// edges.
		center();
	}

	/** 以 (centerX, centerY) 为中心在 300 毫秒内逐步缩放到 scale 倍 */
	protected void zoomTo(final float scale, final float centerX, final float centerY) {
		final float oldScale = getScale();
		// Example: from 1 to 2 the rate is 1/300 per ms, so at 150 ms the step zooms to 1.5.
		final float incrementPerMs = (scale - oldScale) / ZOOM_DURATION;
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is capped at 300, so the last step lands exactly on the target
				// scale and stops reposting.
				float currentMs = Math.min(ZOOM_DURATION, SystemClock.uptimeMillis() - startTime);
				zoom(oldScale + incrementPerMs * currentMs, centerX, centerY);
				if (currentMs < ZOOM_DURATION) {
					mHandler.post(this);
				}
			}
		});
	}

	/** 图片比控件小的方向上居中，比控件大的方向上不留空边 */
	protected void center() {
		Bitmap bitmap = bitmapHolder.getBitmap();
		if (bitmap == null) {
			return;
		}
		// Mapping the bitmap bounds through the display matrix gives the image's on-screen
		// rectangle.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = getHeight();
		if (rect.height() < viewHeight) {
			// Example: view height 800 and image height 400 with top at 100 give deltaY = 200 −
			// 100 = 100, which moves the top to 200.
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			// For an image taller than the view, a gap above pulls it up and a gap below pushes it
			// down.
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = getWidth();
		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		// The shift goes through translate so that subclass content moves with the image.
		translate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/** 控件正在显示的图片 */
	public static class BitmapHolder {

		/**
		 * Null until the first setImageBitmap.
		 */
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}

		void setBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
		}
	}
}
