/*
 * Holds platform-version checks about storage, answered from Build.VERSION.SDK_INT at run time.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class StorageUtils {

	/**
	 * Whether Environment.getExternalStoragePublicDirectory exists (API 8 on).
	 */
	public static boolean hasPublicDirectories() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
