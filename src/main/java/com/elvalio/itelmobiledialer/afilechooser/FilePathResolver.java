package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.net.Uri;

public final class FilePathResolver {

	public static String getPath(Context context, Uri uri) {
		return null; // GAP: ims
	}

	public static boolean isLocal(String path) {
		return false; // GAP: ims
	}
}
