/*
 * Shows images in ImageViews. loadImage serves a cached bitmap at once; otherwise it shows the
 * placeholder and queues a LoadTask on the shared AsyncTask pool. The task waits while pauseWork
 * is set, decodes a downsampled bitmap off the main thread and caches it. It then posts itself to
 * the main-thread handler, where the same run method sets the bitmap if the view's tag still holds
 * the key. initCache reads cacheParams, so addImageCache must come first.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads thumbnails of imageSize pixels into image views in the background, through a memory
 * cache. A key is an image file's path, or a number whose profile picture is in the cache folder.
 */
public final class ImageLoader {
	final Context context;
	final int imageSize;
	Bitmap loadingImage;
	ImageCacheParams cacheParams;
	/**
	 * Null until initCache runs; until then loadImage always starts a task and results are not
	 * cached.
	 */
	LruCache<String, Bitmap> memoryCache;
	final Handler handler = new Handler(Looper.getMainLooper());
	boolean pauseWork = false;
	/**
	 * Volatile because pool threads read it without taking the lock.
	 */
	volatile boolean exitTasksEarly = false;

	public ImageLoader(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(Bitmap bitmap) {
		this.loadingImage = bitmap;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		this.cacheParams = cacheParams;
	}

	public void initCache() {
		// Sizes are counted in kilobytes to match memCacheSize; e.g. a 100x100 ARGB_8888 bitmap is
		// 40000 bytes, counted as 39.
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/** The cache is kept in memory only, so there is nothing to write out. */
	public void flushCache() {
	}

	public void closeCache() {
		exitTasksEarly = true;
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	/** While set, loads not yet begun are dropped. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/** While set, loads wait before they begin. */
	public synchronized void setPauseWork(boolean pauseWork) {
		this.pauseWork = pauseWork;
		// Wakes the tasks blocked in LoadTask.run so they check pauseWork again.
		notifyAll();
	}

	/** reload skips the cached picture, for a picture that changed. */
	public void loadImage(String key, ImageView imageView, boolean reload) {
		Bitmap cached = reload || memoryCache == null ? null : memoryCache.get(key);
		// The tag records which key the view wants now; a later loadImage on the same view
		// replaces it, so an older task's result is dropped.
		imageView.setTag(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
		} else {
			imageView.setImageBitmap(loadingImage);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(new LoadTask(this, key, imageView));
		}
	}

	/** Decodes in the background, then shows the picture if the view still wants this key. */
	static final class LoadTask implements Runnable {
		final ImageLoader loader;
		final String key;
		final ImageView imageView;
		Bitmap bitmap;

		LoadTask(ImageLoader loader, String key, ImageView imageView) {
			this.loader = loader;
			this.key = key;
			this.imageView = imageView;
		}

		@Override
		public final void run() {
			// Second pass, on the main thread after handler.post; only the view update happens
			// here.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				if (bitmap != null && key.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
				return;
			}
			synchronized (loader) {
				while (loader.pauseWork) {
					try {
						loader.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			if (loader.exitTasksEarly) {
				return;
			}
			File file = new File(key);
			// A relative key is a number, read from profile_ plus that number in the app's cache
			// folder.
			if (!file.isAbsolute()) {
				file = new File(loader.context.getCacheDir(), "profile_" + key);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inJustDecodeBounds = false;
			// The first decode reads only the size. The sample size is the short side divided by
			// imageSize, at least 1; e.g. 800x600 with imageSize 100 gives 6.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / loader.imageSize);
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null && loader.memoryCache != null) {
				loader.memoryCache.put(key, bitmap);
			}
			loader.handler.post(this);
		}
	}
}
