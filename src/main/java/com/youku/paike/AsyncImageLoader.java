package com.youku.paike;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：按URL缓存（SoftReference），在线程池里下载，下载完成后在创建者线程回调ImageCallback.
 */
public class AsyncImageLoader {
	private static final int POOL_SIZE = 5;

	private final Map<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler mHandler = new Handler();
	private final ExecutorService mExecutorService = Executors.newFixedThreadPool(POOL_SIZE);

	/**
	 * 缓存里还有该图片时直接返回；否则返回null，下载成功后通过callback回调imageLoaded().
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0)
			return null;
		synchronized (mImageCache) {
			SoftReference<Drawable> softReference = mImageCache.get(imageUrl);
			if (softReference != null) {
				Drawable cached = softReference.get();
				if (cached != null)
					return cached;
				// 该Drawable已经被系统释放，需要重新加载
				mImageCache.remove(imageUrl);
			}
		}
		mExecutorService.submit(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// 下载失败的图片不缓存，也不回调
				if (drawable == null)
					return;
				synchronized (mImageCache) {
					mImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// 回到UI线程更新
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		});
		return null;
	}

	// 从网络读取并转化图片，出错时返回null
	private Drawable loadImageFromUrl(String imageUrl) {
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			return Drawable.createFromStream(is, "image.png");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public interface ImageCallback {

		void imageLoaded(Drawable imageDrawable, String imageUrl);

	}
}
