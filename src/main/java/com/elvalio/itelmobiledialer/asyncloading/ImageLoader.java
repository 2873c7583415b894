package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

/**
 * Loads thumbnails of imageSize pixels into image views in the background, through a memory and
 * disk cache.
 */
public final class ImageLoader {
	final Context context;
	final int imageSize;
	Bitmap loadingImage;

	public ImageLoader(Context context, int imageSize) {
		this.context = context;
		this.imageSize = imageSize;
	}

	public void setLoadingImage(Bitmap bitmap) {
		this.loadingImage = bitmap;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
		// GAP: chat
	}

	public void initCache() {
		// GAP: chat
	}

	public void flushCache() {
		// GAP: chat
	}

	public void closeCache() {
		// GAP: chat
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		// GAP: chat
	}

	public void setPauseWork(boolean pauseWork) {
		// GAP: chat
	}

	public void loadImage(String key, ImageView imageView, boolean reload) {
		// GAP: chat
	}
}
