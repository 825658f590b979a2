/*
 * Loads images from URLs on a fixed thread pool and keeps them in a map of soft references keyed
 * by URL, so memory pressure can reclaim them. A cache hit is returned at once. A miss returns
 * null and later hands the image to the callback through a Handler that posts to the thread that
 * created the loader.
 */
package com.youku.paike;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader_Single {
	public int pool_size = 1;
	public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	private final Handler handler = new Handler();
	private ExecutorService executorService;

	public AsyncImageLoader_Single() {
		executorService = Executors.newFixedThreadPool(pool_size);
	}

	/**
	 * Negative sizes keep the default of 1; Executors.newFixedThreadPool throws
	 * IllegalArgumentException for zero.
	 */
	public AsyncImageLoader_Single(int pool_size) {
		if (pool_size >= 0)
			this.pool_size = pool_size;
		executorService = Executors.newFixedThreadPool(this.pool_size);
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			// A collected image leaves an entry with an empty reference, so that entry is removed
			// and the image is fetched again.
			if (softReference.get() != null)
				return softReference.get();
			// 如果该Drawable已经被系统释放，需要重新加载
			else {
				imageCache.remove(imageUrl);
			}
		}
		executorService.submit(new Runnable() {

			// 该方法运行在非UI线程中，完成从网络取图片的任务，
			// 完毕后更新缓存默认采用SoftReference,再通过callback回调imageLoaded()
			public void run() {
				try {
					final Drawable drawable = loadImageFromUrl(imageUrl);
					Log.i("xx", "net : " + drawable);
					// A failed download is neither cached nor reported, so the callback never runs
					// for it.
					if (drawable != null) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(
								drawable));
						// 必须使用异步更新到UI线程
						handler.post(new Runnable() {
							public void run() {
								callback.imageLoaded(drawable, imageUrl);
							}
						});
					}
				} catch (Exception e) {
					// submit holds this exception in the returned Future, which is not kept.
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}

	// 负责从网络读取并转化图片
	protected Drawable loadImageFromUrl(String imageUrl) {
		Drawable d = null;
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			d = Drawable.createFromStream(is, "image.png");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}

	public void clearCache() {
		// Iterating a synchronized map's values requires holding its lock; live drawables are
		// detached from their callbacks before the references are cleared.
		synchronized (imageCache) {
			for (SoftReference<Drawable> ref : imageCache.values()) {
				Drawable dr = ref.get();
				if (dr != null)
					dr.setCallback(null);
				ref.clear();
			}
			imageCache.clear();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		clearCache();
		super.finalize();
	}

	public interface ImageCallback {

		void imageLoaded(Drawable imageDrawable, String imageUrl);

	}
}
