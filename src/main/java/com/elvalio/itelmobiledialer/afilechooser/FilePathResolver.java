/*
 * Turns a Uri into a filesystem path: file Uris carry the path themselves, and other Uris are
 * asked for their provider's DATA column.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FilePathResolver {

	/**
	 * The file's path: a file URI's own, else the DATA column its provider gives, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// Only the first row is read, and the cursor is closed on every path, including a result
		// with no rows.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * False for a web address.
	 */
	public static boolean isLocal(String path) {
		// A null path also counts as not local.
		return path != null && !path.startsWith("http://") && !path.startsWith("https://");
	}
}
