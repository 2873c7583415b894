/*
 * Carries settings that ImageLoader reads; callers set memCacheSize after construction, and it
 * becomes the LruCache capacity.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * Settings of an image cache: its folder name and its memory size in kilobytes.
 */
public final class ImageCacheParams {
	final Context context;
	final String uniqueName;
	public int memCacheSize;

	public ImageCacheParams(Context context, String uniqueName) {
		this.context = context;
		this.uniqueName = uniqueName;
	}
}
