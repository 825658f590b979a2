/*
 * Builds the image loader's shared DisplayImageOptions and loading listener, and sets up the
 * global ImageLoader with the plain options as its default. Each getter creates its object on the
 * first call under the class lock and returns that same instance afterwards. initImageLoader must
 * run before the loader is used, and it passes getDefault() into the configuration. The listener
 * keeps a set of URIs already shown, so only the first completed load of each URI fades in.
 */
package com.youku.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片加载（Universal Image Loader）的共用选项。图片都缓存在内存和磁盘上，按 RGB_565 解码。
 */
public final class ImageOptions {

	/**
	 * Fade length in milliseconds for FirstDisplayListener.
	 */
	private static final int FADE_IN_MILLIS = 300;

	private static DisplayImageOptions sDefault;
	private static DisplayImageOptions sDisplay;
	private static ImageLoadingListener sLoadingListener;

	private ImageOptions() {
	}

	/**
	 * 初始化全局的 ImageLoader（用之前必须初始化一次，否则它抛出异常）；已经初始化过时什么也不做。
	 * 应用的 onCreate 里调用。
	 */
	public static void initImageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// The guard makes repeated calls harmless, so the first call's options stay in effect.
		if (!loader.isInited()) {
			// The application context is used so the singleton loader does not keep the caller's
			// Activity alive. denyCacheImageMultipleSizesInMemory keeps a single decoded size per
			// URI in the memory cache.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(getDefault())
					.denyCacheImageMultipleSizesInMemory()
					.build();
			loader.init(config);
		}
	}

	/** 只加载（loadImage）用的选项：缓存，不带占位图 */
	public static synchronized DisplayImageOptions getDefault() {
		// synchronized stops two threads from each building their own instance.
		if (sDefault == null) {
			sDefault = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sDefault;
	}

	/** 显示到 ImageView 用的选项：加载中、地址为空和加载失败时显示灰色占位，加载完淡入 */
	public static synchronized DisplayImageOptions getDisplayOptions() {
		if (sDisplay == null) {
			// EXACTLY scales the image to the target view's size. The loading and empty-URI
			// placeholders are light gray, while the failure placeholder is a darker gray, so the
			// two states look different.
			sDisplay = new DisplayImageOptions.Builder()
					.showImageOnLoading(new ColorDrawable(Color.LTGRAY))
					.showImageForEmptyUri(new ColorDrawable(Color.LTGRAY))
					.showImageOnFail(new ColorDrawable(Color.GRAY))
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sDisplay;
	}

	/** 同 getDisplayOptions() */
	public static DisplayImageOptions displayOptions() {
		return getDisplayOptions();
	}

	/** 加载监听：一张图第一次显示时淡入，以后从缓存显示时直接出现 */
	public static synchronized ImageLoadingListener loadingOptions() {
		if (sLoadingListener == null) {
			sLoadingListener = new FirstDisplayListener();
		}
		return sLoadingListener;
	}

	private static final class FirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * URIs that have already faded in, held in a synchronized set. The set only grows for as
		 * long as this singleton listener lives.
		 */
		private final Set<String> mDisplayed = Collections.synchronizedSet(new HashSet<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// add() returns false for a URI already in the set, so a later completion for the same
			// URI shows without animation. Loads with a null bitmap and targets that are not an
			// ImageView are not recorded, so they can still fade in later.
			if (loadedImage != null && view instanceof ImageView && mDisplayed.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
			}
		}
	}
}
