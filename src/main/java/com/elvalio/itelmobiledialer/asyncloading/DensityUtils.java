/*
 * Converts density-independent pixels to whole pixels, rounded; e.g. 48 dp at density 1.5 gives
 * 72.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

public final class DensityUtils {

	public static int dpToPx(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
